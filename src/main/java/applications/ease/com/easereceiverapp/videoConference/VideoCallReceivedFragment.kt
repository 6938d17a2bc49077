/*
 * Shows an incoming video call, loops a connecting sound and lets the user accept or decline it
 * with a single API request. The buttons lead to acceptCall, which sends the request on a
 * GlobalScope coroutine and posts the result to the host activity's UI thread through
 * AcceptCallResultRunnable. Failures go to showRetryDialog, and status-check failures go to
 * showErrorDialog. The companion functions take the fragment as a parameter and either load
 * meeting info, return to the update screen or report that the call is unavailable. State shared
 * across these paths is the global SoundHolder.player, the progressHud spinner and
 * MyApplication.isLocked.
 */
package applications.ease.com.easereceiverapp.videoConference

import android.app.Activity
import android.media.MediaPlayer
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import androidx.fragment.app.Fragment
import app.sound.SoundHolder
import androidx.navigation.NavController
import androidx.navigation.Navigation
import applications.ease.com.easereceiverapp.utilsclasses.MyApplication
import com.cyrilin.receiver.R
import com.kaopiz.kprogresshud.KProgressHUD
import java.io.IOException
import java.io.InterruptedIOException
import java.net.SocketTimeoutException
import java.util.concurrent.TimeoutException
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import network.ApiClient
import app.errorui.PlaySoundOnUiThread
import app.errorui.PlaybackCompletionListener
import app.velrivo.async.CountdownListener
import app.velrivo.async.NewUpdate
import session.SessionStore
import shared.ApiException
import org.jetbrains.anko.runOnUiThread
import app.lannenex.tasks.ScreenUpdateRunnable
import app.updates.UpdatesManager
import videocall.AcceptCallResultRunnable
import app.videocall.ui.GetMeetingInfoCoroutine
import app.videocall.ui.NavigateToUpdateScreenRunnable
import app.videocall.ui.ShowErrorWithRetryRunnable
import app.videocall.ui.ShowOkDialogRunnable
import app.videocall.ui.ShowRetryDialogRunnable
import videocall.StatusResultRunnable

class VideoCallReceivedFragment : Fragment(), CountdownListener {

    lateinit var joinVideoButton : Button
    lateinit var cancelVideoButton: Button
    var progressHud : KProgressHUD? = null
    lateinit var navController: NavController

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.fragment_video_call_received, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        cancelVideoButton = view.findViewById(R.id.cancelVideoButton)
        joinVideoButton = view.findViewById(R.id.joinVideoButton)

        // Sound setup failures are swallowed, so the screen still works silently if the player
        // cannot be created or started.
        try {
            // The player lives in the global SoundHolder, not in this fragment, so every path that
            // leaves the ringing state stops it through SoundHolder.player.
            SoundHolder.player = MediaPlayer.create(MyApplication.instance.applicationContext, R.raw.connecting)
            SoundHolder.player?.isLooping = true
            SoundHolder.player?.setOnCompletionListener(PlaybackCompletionListener())
            MyApplication.instance.applicationContext.runOnUiThread(PlaySoundOnUiThread)
        } catch (e: Exception) {
        }


        // The controller is looked up on the host activity's nav_screen_updates host, so this
        // fragment must sit inside that navigation graph.
        navController = Navigation.findNavController(activity as Activity, R.id.nav_screen_updates)
        // The spinner is only configured here; acceptCall shows it and dismissProgress hides it.
        val hud = KProgressHUD.create(requireActivity())
        hud.setAnimationSpeed(2)
        hud.setDimAmount(0.5f)
        hud.setStyle(KProgressHUD.Style.SPIN_INDETERMINATE)
        progressHud = hud

        joinVideoButton.setOnClickListener {
            acceptCall(true)
        }

        cancelVideoButton.setOnClickListener {
            acceptCall(false)
        }
    }

    /**
     * Returns true whatever the state of the call.
     */
    override fun onBackPressed(): Boolean {
        return true
    }

    fun dismissProgress()
    {
        // The hide itself is left to ScreenUpdateRunnable on the UI thread, and nothing is posted
        // when the spinner was never created or the fragment has no activity.
        if (progressHud != null) activity?.runOnUiThread(ScreenUpdateRunnable(this, 1))
    }

    companion object
    {
        fun loadMeetingInfo(videoCallReceivedFragment: VideoCallReceivedFragment)
        {
            val procedureApi = ApiClient.procedureApi()

            // The catch only covers a failure to launch; an error thrown inside the coroutine does
            // not reach the status-check fallback.
            try {
                GlobalScope.launch { GetMeetingInfoCoroutine(videoCallReceivedFragment, procedureApi)() }
            } catch (e: Exception) {
                videoCallReceivedFragment.checkVideoConferenceStatus()
            }
        }

        fun returnToUpdateScreen(videoCallReceivedFragment: VideoCallReceivedFragment)
        {
            videoCallReceivedFragment.dismissProgress()

            // This can be null when the fragment has no arguments or the key is absent, and the
            // null is passed on to removeUpdate unchanged.
            val update = videoCallReceivedFragment.arguments?.getParcelable<NewUpdate>("UPDATE_DETAILS_ARG")

            /**
             * The Update has been taken care of here. We can remove it from the
             * ones that should be displayed to the customers.
             */

            MyApplication.isLocked = false

            UpdatesManager.UpdateRemover.removeUpdate(update)

            (videoCallReceivedFragment.activity)?.runOnUiThread(NavigateToUpdateScreenRunnable(videoCallReceivedFragment))
        }

        fun showCallUnavailable(videoCallReceivedFragment: VideoCallReceivedFragment)
        {

            videoCallReceivedFragment.dismissProgress()

            // Stopped first so the connecting loop does not keep playing behind the dialog.
            if (SoundHolder.player?.isPlaying == true) SoundHolder.player?.stop()

            val message = videoCallReceivedFragment.resources.getString(R.string.video_call_unavailable_msg)
            val title = videoCallReceivedFragment.resources.getString(R.string.video_call_unavailable_title)
            // The dialog button uses the retry label, not an OK label.
            val btnText = videoCallReceivedFragment.resources.getString(R.string.retry_string_terms_fragment)

            val hostActivity = videoCallReceivedFragment.activity

            hostActivity?.runOnUiThread(ShowOkDialogRunnable(hostActivity, message, btnText, title, videoCallReceivedFragment))
        }

        const val DEFAULT_VALUE = 0
    }

    /**
     * Set a loader screen, update particular events upon completion
     */

    fun acceptCall(flagCallAccepted: Boolean)
    {
        // Stopping the loop before the request means the sound ends as soon as either button is
        // pressed.
        if (SoundHolder.player?.isPlaying == true) SoundHolder.player?.stop()

        /**
         * Start the progress bar and make a call to the API to accept or decline the
         * video conference.
         */

        progressHud?.show()
        // The API client and token are read on the calling thread before the coroutine starts, so
        // the request uses the session token as it was at the moment of the tap.
        val procedureApi = ApiClient.procedureApi()
        val token = SessionStore.getToken()
        try {
            // Errors from the request itself, such as a lost connection, are caught inside the
            // coroutine; the outer catch only sees failures raised while launching.
            GlobalScope.launch {
                try {
                    // The update carries no call id, so the procedure's ringing call is answered.
                    // Passing true accepts the call and false declines it; the same request serves
                    // both buttons, and the result runnable receives the flag to tell them apart.
                    val response = procedureApi.acceptVideoCall(token, flagCallAccepted, callId = null)?.await()
                    // If acceptVideoCall returns null, the safe call makes response null, and
                    // AcceptCallResultRunnable receives that null.
                    activity?.runOnUiThread(AcceptCallResultRunnable(flagCallAccepted, response, this@VideoCallReceivedFragment))
                } catch (e: Exception) {
                    // This runs on the coroutine's background thread. showRetryDialog reads
                    // resources there and only posts the dialog itself to the UI thread. The flag
                    // is forwarded so a retry repeats the same accept or decline choice.
                    showRetryDialog(e, flagCallAccepted)
                }
            }
        } catch (e: Exception) {
            showRetryDialog(e, flagCallAccepted)
        }
    }

    fun checkVideoConferenceStatus()
    {
        val procedureApi = ApiClient.procedureApi()
        val token = SessionStore.getToken()
        try {

            GlobalScope.launch {
                try {
                    // The update carries no call id, so the procedure's current call is checked.
                    val response = procedureApi.getVideoConferenceStatus(token, callId = null)?.await()
                    // As in acceptCall, a null call result reaches StatusResultRunnable as a null
                    // response.
                    activity?.runOnUiThread(StatusResultRunnable(this@VideoCallReceivedFragment, response))
                } catch (e: Exception) {
                    showErrorDialog(e)
                }
            }

        } catch (e : Exception)
        {
            showErrorDialog(e)
        }
    }

    fun showRetryDialog(e: Exception?, flagCallAccepted: Boolean)
    {
        dismissProgress() // In case of error, stop the progress spinner.

        var errorMessage = resources.getString(R.string.generic_error_msg)
        var errorTitle = resources.getString(R.string.generic_error_title)
        val errorButton = resources.getString(R.string.ok_invitation_string)
        val retryErrorButton = resources.getString(R.string.retry_string_terms_fragment)

        // SocketTimeoutException and InterruptedIOException are subclasses of IOException, so the
        // IOException test alone already matches them. TimeoutException and ApiException are
        // separate types. For example, a SocketTimeoutException gets the no-connectivity title,
        // while a null e matches no is test and keeps the generic text.
        if (e is SocketTimeoutException || e is TimeoutException || e is InterruptedIOException
            || e is IOException || e is ApiException)
        {
            errorTitle = resources.getString(R.string.no_connectivity_detected_title)
            errorMessage = resources.getString(R.string.no_connectivity_detected_msg)
        }

        val hostActivity = activity

        // Nothing is shown if the fragment has lost its activity, because the safe call skips the
        // post.
        hostActivity?.runOnUiThread(ShowRetryDialogRunnable(hostActivity, errorMessage, retryErrorButton, errorButton, errorTitle, this, flagCallAccepted))
    }

    fun showErrorDialog(e: Exception?)
    {
        dismissProgress() // In case of error, stop the progress spinner.

        // Unlike showRetryDialog, this path stops the sound itself, because
        // checkVideoConferenceStatus does not stop it beforehand.
        if (SoundHolder.player?.isPlaying == true) SoundHolder.player?.stop()

        var errorMessage = resources.getString(R.string.generic_error_msg)
        var errorTitle = resources.getString(R.string.generic_error_title)
        val errorButton = resources.getString(R.string.retry_string_terms_fragment)
        // Both button labels use the same retry string, so the dialog offers two buttons with
        // identical text.
        val retryErrorButton = resources.getString(R.string.retry_string_terms_fragment)

        if (e is SocketTimeoutException || e is TimeoutException || e is InterruptedIOException
            || e is IOException || e is ApiException)
        {
            errorTitle = resources.getString(R.string.no_connectivity_detected_title)
            errorMessage = resources.getString(R.string.no_connectivity_detected_msg)
        }

        val hostActivity = activity

        // As in showRetryDialog, the dialog is posted to the UI thread because this method may run
        // on a coroutine thread.
        hostActivity?.runOnUiThread(ShowErrorWithRetryRunnable(hostActivity, errorMessage, retryErrorButton, errorButton, errorTitle, this))
    }
}
