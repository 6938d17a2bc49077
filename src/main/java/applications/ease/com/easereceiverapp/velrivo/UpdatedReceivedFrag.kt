/*
 * Shows one received update passed in as a NewUpdate argument: its time, text, an optional photo
 * or video preview and a patient-name prompt, plus three reaction toggles. A CountdownSwitcher
 * drives an on-screen countdown whose remaining value is saved to CountdownStore under the message
 * id on pause and view teardown, and read back in onViewCreated when the arguments carry no
 * countdown. The fragment arguments also carry state forward: tapping the media writes the
 * countdown and reaction flags into them before navigating to the image or video viewer.
 * leaveUpdate is reached from the back button, a system back press, the countdown finishing and
 * one onResume case. It queues the update, posts the reactions in the background and navigates to
 * the updates screen.
 */
package applications.ease.com.easereceiverapp.velrivo

import android.app.Activity
import android.content.pm.ActivityInfo
import android.graphics.Color
import android.graphics.Point
import android.media.ThumbnailUtils
import android.os.Bundle
import android.provider.MediaStore
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.widget.ImageSwitcher
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.fragment.app.Fragment
import androidx.navigation.NavController
import androidx.navigation.NavOptions
import androidx.navigation.Navigation

import app.errorui.BackgroundCallbackTask
import app.velrivo.async.BackPressListener
import app.velrivo.async.CountdownListener
import app.velrivo.async.CountdownSwitcher
import app.velrivo.async.ImageViewFactory
import app.velrivo.async.UpdateType
import app.velrivo.async.CountdownStore
import app.velrivo.async.NewUpdate
import app.velrivo.async.PatientNameTouchListener
import app.velrivo.async.postReactionCoroutine
import app.updates.UpdatesManager

import applications.ease.com.easereceiverapp.utilsclasses.MyApplication

import notifications.NotificationHelper
import preferences.AppPrefs
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.Glide
import com.bumptech.glide.Priority
import com.bumptech.glide.request.RequestOptions
import com.cyrilin.receiver.R
import com.google.gson.JsonObject
import app.device.DeviceInfo
import network.ApiClient

import java.io.File
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone

import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

/**
 * The fragment handles clicks for all five interactive views, receives the countdown's finish
 * callback and answers back presses itself.
 */
class UpdatedReceivedFrag : Fragment(), View.OnClickListener, CountdownListener,
        BackPressListener {
    /**
     * Used as the CountdownStore key, with "" when null, so every update without a message id
     * reads and writes the same stored countdown.
     */
    private var messageId: String? = ""
    /**
     * Created in onViewCreated and null before that, which is why every lifecycle method reaches
     * it through safe calls.
     */
    private var countDownTimer: CountdownSwitcher? = null
    private lateinit var countDownTimerSwitcher: ImageSwitcher
    private var navController: NavController? = null
    /**
     * The three reaction flags are restored from arguments, toggled by clicks and sent as
     * "true"/"false" strings in leaveUpdate.
     */
    private var heartReacted: Boolean = false
    private var thumbReacted: Boolean = false
    private var handReacted: Boolean = false
    private lateinit var timeTextView: TextView
    private lateinit var msgTextView: TextView
    private lateinit var sourceTextView: TextView
    private lateinit var mediaImageView: ImageView
    private var procedureId: String? = null
    private var identityId: String = ""
    lateinit var patientNameTextView: TextView
    private lateinit var backButton: TextView
    private lateinit var playVideoImage: ImageView
    /**
     * Replaced by the update's own type when it has one, and chooses the text override at the end
     * of onViewCreated.
     */
    private var messageType: UpdateType = UpdateType.Message
    private lateinit var mediaContainer: RelativeLayout
    /**
     * Set when the update shows a survey and either ends surgery or has a nonORCount of 1. It
     * keeps leaveUpdate from queuing the update and makes onResume set
     * MyApplication.isCaptureBlocked.
     */
    private var concluded = false
    /**
     * Set to 1 for a photo and 2 for a video; onClick only navigates for those two, so the default
     * 3 makes a media tap do nothing.
     */
    private var mediaKind: Int = 3

    companion object {
        /**
         * Both the fallback for a missing timer and the marker for "no countdown passed in
         * arguments".
         */
        const val defaultValue = 0
    }

    /**
     * When a custom transition animation is given, the window is made not touchable while it runs
     * so taps cannot land mid-transition. The flag is cleared when the animation ends.
     */
    override fun onCreateAnimation(transit: Int, enter: Boolean, nextAnim: Int): Animation? =
            if (nextAnim == 0) {
                super.onCreateAnimation(transit, enter, nextAnim)
            } else {
                AnimationUtils
                        .loadAnimation(activity, nextAnim)
                        ?.apply {
                            setAnimationListener(object : Animation.AnimationListener {
                                override fun onAnimationRepeat(animation: Animation?) {
                                }

                                override fun onAnimationEnd(animation: Animation?) {
                                    activity?.window?.clearFlags(WindowManager.LayoutParams
                                            .FLAG_NOT_TOUCHABLE)
                                }

                                override fun onAnimationStart(animation: Animation?) {
                                    activity?.window?.setFlags(WindowManager.LayoutParams
                                            .FLAG_NOT_TOUCHABLE, WindowManager.LayoutParams
                                            .FLAG_NOT_TOUCHABLE)
                                }
                            })
                        }
            }

    override fun onCreateView(
            inflater: LayoutInflater,
            container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View? {

        return inflater.inflate(R.layout.fragment_updated_received, container, false)

    }

    /**
     * Stops the timer, saves its remaining value and detaches the listener, so a stopped timer
     * cannot call back into a torn-down view. onPause does the same and runs first, so a second
     * save here writes the value the stopped timer still holds.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        countDownTimer?.stop()
        CountdownStore.save(countDownTimer?.remaining ?: defaultValue, messageId ?: "")
        countDownTimer?.listener = null
    }

    override fun onPause() {
        super.onPause()
        countDownTimer?.stop()
        CountdownStore.save(countDownTimer?.remaining ?: defaultValue, messageId ?: "")
        countDownTimer?.listener = null
    }

    override fun onResume() {
        super.onResume()

        // Forces portrait each time the fragment resumes, whatever orientation the activity was
        // left in.
        activity?.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT

        // Resets system UI visibility to 0, clearing any fullscreen or hidden-bar flags left on
        // the window.
        if (activity?.window?.decorView?.systemUiVisibility != 0) {
            activity?.window?.decorView?.systemUiVisibility = 0
        }

        // Re-attaches the listener removed in onPause and restarts the timer from its current
        // remaining value.
        countDownTimer?.apply {
            listener = this@UpdatedReceivedFrag
            start()
        }
        if (concluded) {
            // Only ever set to true here; nothing in this fragment resets it.
            MyApplication.isCaptureBlocked = true
        }
        MyApplication.isLocked = false
        // A remaining value of exactly 60 makes the fragment leave as soon as it resumes, after
        // the timer has already been restarted.
        if(countDownTimer?.remaining==60)
            leaveUpdate()
    }

    /**
     * Binds the views, sizes the media area and reads the update. It then restores the countdown
     * and reactions, fills in the time, text and media, wires the listeners and applies any text
     * override for the update type.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        countDownTimerSwitcher = view.findViewById(R.id.countDownTimerSwitcher)
        timeTextView = view.findViewById(R.id.timeTextViewReceivedUpdateFrag)
        sourceTextView = view.findViewById(R.id.sourceTextViewReceivedUpdateFrag)
        msgTextView = view.findViewById(R.id.msgTextViewReceivedUpdateFrag)
        playVideoImage = view.findViewById(R.id.playVideoImageReceivedUpdateFrag)
        mediaImageView = view.findViewById(R.id.imageViewReceivedUpdateFrag)
        mediaContainer = view.findViewById(R.id.mediaContainer)
        handImageView = view.findViewById(R.id.handImageViewReceivedUpdateFrag)
        heartImageView = view.findViewById(R.id.heartImageViewReceivedUpdateFrag)
        thumbsImageView = view.findViewById(R.id.thumbsImageViewReceivedUpdateFrag)
        patientNameTextView = view.findViewById(R.id.patientNameTextView)
        val linearLayout: LinearLayout = view.findViewById(R.id.updateContainer)

        backButton = view.findViewById(R.id.backBtnUpdatesReceivedFrag)

        // The cast throws if the fragment is not attached, so this must run while an activity is
        // present.
        navController = Navigation.findNavController(activity as Activity, R.id.nav_screen_updates)

        // ImageView height needs to be set in pixels,
        // but we'd also like to avoid hard-coding dimensions
        val size = Point()
        // For example, a 1920-pixel-tall screen gives a media container height of (0.27 *
        // 1920).toInt() = 518 px.
        activity?.windowManager?.defaultDisplay?.getSize(size)
        val screenHeight = size.y

        val params = mediaContainer.layoutParams as? LinearLayout.LayoutParams
        params?.apply {
            // Image should occupy ~1/4 of the screen)
            height = (0.27 * screenHeight).toInt()
        }
        mediaContainer.layoutParams = params

        // The update may be absent; every later read goes through safe calls, so a missing update
        // leaves the views mostly empty.
        val newUpdate = arguments?.getParcelable<NewUpdate>("update")
        messageId = newUpdate?.message?.id
        identityId = newUpdate?.identityId ?: ""
        procedureId = newUpdate?.procedureId
        newUpdate?.type?.also { messageType = it }

        // The timer must exist before the factory is set, because ImageViewFactory is built from
        // it.
        countDownTimer = CountdownSwitcher(activity as Activity, countDownTimerSwitcher)
        countDownTimerSwitcher.setFactory(ImageViewFactory(countDownTimer!!))

        messageId = arguments?.getParcelable<NewUpdate>("update")?.message?.id
        // Bundle.getInt returns 0 for a missing key, so "not passed" and an explicit 0 both fall
        // through to the stored value. If the store has nothing either, 0 is saved and used.
        var countdown = arguments?.getInt(COUNT_DOWN_TIMER)
        if (countdown == null || countdown == defaultValue) {
            // User was here last and back pressed wihout entering thumb, heart or hand
            // Countdown could be at some value other than 24 hours from time of message
            // .. for example if it is set to 11:52 then when user comes back, it should stay
            // .. at this value, since user has just previously seen it, just going back w/o
            // ..entering reaction
            countdown = CountdownStore.load(messageId ?: "")
            if (countdown == null) {
                countdown = defaultValue
                CountdownStore.save(countdown, messageId ?: "")
            }
        }

        // For example, arguments from a viewer carrying 45 skip the store and start the timer at
        // 45.
        countDownTimer?.remaining = countdown

        // getBoolean defaults to false, so a first visit starts with all three reactions off.
        thumbReacted = arguments?.getBoolean(REACTIONS_THUMB_ARG)?:false
        heartReacted = arguments?.getBoolean(REACTIONS_HEART_ARG)?:false
        handReacted = arguments?.getBoolean(REACTIONS_HAND_ARG)?:false

        // Passing false only redraws the icons from the restored flags without toggling them.
        updateThumbIcon(false)
        updateHandIcon(false)
        updateHeartIcon(false)

        val mediaType = newUpdate?.message?.mediaType
        val createTime = newUpdate?.message?.createTime

        // createTime is parsed as UTC with milliseconds and a literal Z, then shown in the device
        // zone as "h:mm a". For example, "…T14:05:00.000Z" shows as "2:05 PM" on a device set to
        // GMT.
        if (createTime == null || createTime.isEmpty()) {
            timeTextView.visibility = View.INVISIBLE
        } else {
            var readableTimeString = ""
            try {
                val simpleDateFormat =
                        SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US)
                simpleDateFormat.timeZone = TimeZone.getTimeZone("GMT")
                val date: Date? = simpleDateFormat.parse(createTime)
                val format = SimpleDateFormat("h:mm a", Locale.getDefault())
                readableTimeString = format.format(date)
            } catch (e: ParseException) {
            } catch (e: IllegalArgumentException) {
            } catch (e: NullPointerException) {
            }
            // Any parse failure leaves the string empty, so the view stays visible but shows
            // nothing.
            timeTextView.text = readableTimeString
        }

        msgTextView.text = newUpdate?.message?.text

        if ((newUpdate?.showSurvey == true)) {
            if (newUpdate.type == UpdateType.SurgeryEnded) {
                concluded = true
            } else if (newUpdate.message?.nonORCount == 1) {
                concluded = true
            }
        }

        when (mediaType) {
            "photo" -> {
                mediaKind = 1
                context?.apply {
                    // The photo is read from a fixed file name in the app files directory rather
                    // than a per-message path.
                    val localUri = File(filesDir, "ease_download_src.png").toString()

                    sourceTextView.text =
                            this@UpdatedReceivedFrag.getString(R.string.source_photo_updated_received)
                    val options = RequestOptions()
                    options.diskCacheStrategy(DiskCacheStrategy.ALL)
                    options.dontAnimate()
                    options.priority(Priority.HIGH)
                    // Cached on disk, loaded without a fade and at high priority so the preview
                    // appears quickly.
                    Glide.with(activity as Activity)
                            .asDrawable()
                            .load(localUri)
                            .apply(options)
                            .into(mediaImageView)
                }
            }
            "video" -> {
                mediaKind = 2
                sourceTextView.text =
                        getString(R.string.tap_play_to_view_video_update_received)
                playVideoImage.visibility = View.VISIBLE
                mediaImageView.visibility = View.VISIBLE
                context?.apply {
                    // The thumbnail is built before the existence check; the checks below choose
                    // what to show.
                    val file = File(filesDir, "ease_download_src.mp4")

                    val bitmap =
                            ThumbnailUtils.createVideoThumbnail(
                                    file.toString(), MediaStore.Video.Thumbnails.MINI_KIND
                            )

                    // Handle possible edge cases:
                    // 1 (Least probabable)
                    // No video downloaded by now
                    if (!file.exists()) {
                        // Clearing the image leaves the drawable null, so a later tap on the media
                        // is ignored in onClick.
                        mediaImageView.setImageResource(0)
                    } // 2
                    else if (bitmap == null) {
                        // Only the background turns black and the drawable stays null, so tapping
                        // does not open the player in this case either.
                        mediaImageView.setBackgroundColor(Color.BLACK)
                    } // Most probable
                    else {
                        mediaImageView.setImageBitmap(bitmap)
                    }
                }

            }
            else -> {
                // Any other media type, including none, hides the whole media area and its
                // caption.
                mediaContainer.visibility = View.GONE
                sourceTextView.visibility = View.GONE
            }
        }

        backButton.setOnClickListener(this)
        mediaImageView.setOnClickListener(this)
        handImageView.setOnClickListener(this)
        heartImageView.setOnClickListener(this)
        thumbsImageView.setOnClickListener(this)

        // Runs on every view creation, so coming back to this screen for the same update adds one
        // again.
        val messagesCount = AppPrefs.getInt("messagesCount")
        AppPrefs.putString(((messagesCount ?: 0) + 1).toString(), "messagesCount")

        val firstName = newUpdate?.firstName
        if (firstName == null || firstName.isEmpty()) {
            patientNameTextView.visibility = View.GONE
        } else {
            showPatientNamePrompt()
            // The name is not shown here; it is handed to the touch listener while the view
            // displays the prompt.
            patientNameTextView.setOnTouchListener(PatientNameTouchListener(this, firstName))
        }

        // These types replace the message text with fixed wording. The discharge types also record
        // the procedure id under "discharged".
        when (messageType) {
            UpdateType.SurgeryEnded ->
                msgTextView.text =
                        "Updates from this procedure have concluded. Please keep the EASE app active for additional messages should the clinical provider need to reach you."
            UpdateType.Discharge, UpdateType.ORFacilityDischarge -> {
                msgTextView.text = "The medical professional has ended updates."
                procedureId?.also {
                    AppPrefs.putString("discharged", it)
                }
            }// Do nothing
            else -> {
            }
        }
    }

    /**
     * Countdown expiry leaves the update exactly as the back button does.
     */
    override fun onCountdownFinished() {
        leaveUpdate()
    }

    override fun onClick(view: View?) {
        when (view?.id) {
            R.id.backBtnUpdatesReceivedFrag -> leaveUpdate()
            R.id.imageViewReceivedUpdateFrag -> {
                // The countdown and reaction state go into the arguments handed to the viewer.
                // Because popUpTo removes this fragment inclusively, the state travels only in
                // that bundle.
                arguments?.putInt(COUNT_DOWN_TIMER, countDownTimer?.remaining?: defaultValue)
                arguments?.putBoolean(REACTIONS_THUMB_ARG, thumbReacted)
                arguments?.putBoolean(REACTIONS_HAND_ARG, handReacted)
                arguments?.putBoolean(REACTIONS_HEART_ARG, heartReacted)

                try {
                    // A missing preview (no file, or no thumbnail) makes the tap a no-op.
                    if (mediaImageView.drawable == null)
                        return
                    when (mediaKind) {
                        1 -> navController?.navigate(R.id.action_updatedReceivedFrag_to_viewImageFrag,
                                                     arguments,
                                                     NavOptions.Builder().setPopUpTo(R.id.updatedReceivedFrag, true).build()
                        )
                        2 -> navController?.navigate(R.id.action_updatedReceivedFrag_to_playVideoFrag,
                                                     arguments,
                                                     NavOptions.Builder().setPopUpTo(R.id.updatedReceivedFrag, true).build()
                        )
                    }
                } catch (ignored: Exception) {
                }
            }
            // A tap flips the flag and redraws; a second tap on the same icon undoes it.
            R.id.thumbsImageViewReceivedUpdateFrag -> updateThumbIcon(true)
            R.id.heartImageViewReceivedUpdateFrag -> updateHeartIcon(true)
            R.id.handImageViewReceivedUpdateFrag -> updateHandIcon(true)
        }
    }

    /**
     * Returning true marks the back press as handled, so the host does not also pop the screen.
     */
    override fun onBackPressed(): Boolean {
        leaveUpdate()
        return true
    }

    /**
     * Queues the update unless it is concluded, posts the reactions, navigates to the updates
     * screen while removing this fragment, and clears notifications in the background.
     */
    private fun leaveUpdate() {
        val newUpdate = arguments?.getParcelable<NewUpdate>("update")
        if (newUpdate != null && !concluded) {
            UpdatesManager.pendingUpdates.add(newUpdate)
        }
        // The cast throws if the fragment is already detached, before anything is posted.
        val hostActivity = activity as Activity
        // The local copies are what the coroutine captures, fixing the values at the moment of
        // leaving.
        val messageId = messageId
        val identityId = identityId
        val api = ApiClient.procedureApi()
        val deviceId = DeviceInfo.deviceId(hostActivity)
        val reaction = JsonObject().apply {
            addProperty("messageId", messageId.toString())
            addProperty("thumb", thumbReacted.toString())
            addProperty("heart", heartReacted.toString())
            // The hand reaction is sent under the key "prayer".
            addProperty("prayer", handReacted.toString())
            addProperty("receivingIdentityId", identityId)
        }

        try {
            // GlobalScope is not tied to this fragment, so the post keeps running after navigation
            // removes it. The try only covers launching, not errors inside the coroutine.
            GlobalScope.launch {
                postReactionCoroutine(api, deviceId, reaction, messageId)
            }
        } catch (e: Exception) {
        }
        try {
            navController?.navigate(
                    R.id.action_updatedReceivedFrag_to_updatesScreenFrag,
                    null,
                    NavOptions.Builder().setPopUpTo(R.id.updatedReceivedFrag, true).build()
            )
        } catch (e: Exception) {
            // in case of null pointer exception etc
        }

        // context is read when the task body runs, and any error from clearing notifications is
        // discarded.
        BackgroundCallbackTask {
            try{NotificationHelper.clear(context)}catch (ex:Exception){
            }
        }
    }

    private lateinit var heartImageView: ImageView
    private lateinit var handImageView: ImageView
    private lateinit var thumbsImageView: ImageView

    /**
     * Sets a leading icon and the prompt text in place of the name; public so code outside the
     * fragment can call it.
     */
    fun showPatientNamePrompt() {
        patientNameTextView.setCompoundDrawablesWithIntrinsicBounds(
                context?.getDrawable(R.drawable.cursor_tint_blue),
                null,
                null,
                null
        )
        patientNameTextView.text = getString(R.string.tap_to_show_name)
    }

    /**
     * Each of the three icon updaters follows the same rule. It toggles only on user interaction,
     * loads the unreacted icon first as a fallback and, if that cannot be loaded, leaves the view
     * unchanged.
     */
    private fun updateHandIcon(isUserInteraction: Boolean = false) {
        if (isUserInteraction) handReacted = !handReacted

        context?.apply {
            var icon = (getDrawable(R.drawable.hands_final))
            if (icon != null) {
                if (handReacted) icon = getDrawable(R.drawable.hands) ?: icon
                handImageView.setImageDrawable(icon)
            }
        }
    }

    private fun updateHeartIcon(isUserInteraction: Boolean = false) {
        if (isUserInteraction) heartReacted = !heartReacted

        context?.apply {
            var icon = (getDrawable(R.drawable.heart_unclicked))
            if (icon != null) {
                if (heartReacted) icon = (getDrawable(R.drawable.heart_clicked)) ?: icon
                heartImageView.setImageDrawable(icon)
            }
        }
    }

    private fun updateThumbIcon(isUserInteraction: Boolean = false) {
        if (isUserInteraction)
            thumbReacted = !thumbReacted

        context?.apply {
            var icon =
                    (getDrawable(R.drawable.thumb_gray_final))
            if (icon != null) {
                if (thumbReacted)
                    icon = (getDrawable(R.drawable.thumb)) ?: icon
                thumbsImageView.setImageDrawable(icon)
            }
        }
    }
}

/**
 * Argument keys used to carry reaction flags and the countdown through the fragment arguments,
 * both to the viewers and back here.
 */
const val REACTIONS_THUMB_ARG = "com.easereceiverapp.velrivo.REACTIONS_THUMB_ARG"
const val REACTIONS_HAND_ARG = "com.easereceiverapp.velrivo.REACTIONS_HAND_ARG"
const val REACTIONS_HEART_ARG = "com.easereceiverapp.velrivo.REACTIONS_HEART_ARG"
const val COUNT_DOWN_TIMER = "com.easereceiverapp.velrivo.COUNT_DOWN_TIMER"
