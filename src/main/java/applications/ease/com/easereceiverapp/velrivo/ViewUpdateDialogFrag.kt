/*
 * A full-screen dialog that presents one NewUpdate taken from its "update" argument. Video and
 * photo updates get the media layout. For these, the file is downloaded with OkHttp while a
 * progress interceptor reports bytes to onDownloadProgress, which hands them to
 * DownloadProgressUpdater on the main thread. Other updates get the text-only layout. The view
 * buttons navigate to the received-update screen with the same arguments and dismiss the dialog.
 * Every lateinit view is bound in onViewCreated, so setUpdateButtonEnabled, animateProgressBar
 * callers and download callbacks must not touch them before that.
 */
package applications.ease.com.easereceiverapp.velrivo

import android.animation.ObjectAnimator
import android.app.Activity
import android.app.Dialog
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.view.animation.DecelerateInterpolator
import android.widget.Button
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import androidx.navigation.NavController
import androidx.navigation.Navigation
import app.contacts.DialogClickListener
import app.errorui.navigateSafely
import app.velrivo.async.DownloadProgressUpdater
import app.velrivo.async.MediaDialogClickListener
import app.velrivo.async.NewUpdate
import app.velrivo.async.DownloadRetryCallback
import com.cyrilin.receiver.R
import download.DownloadCallback
import download.ProgressInterceptor
import download.ProgressListener
import app.velrivo.async.CountdownStore
import java.io.File
import okhttp3.Call
import okhttp3.OkHttpClient
import okhttp3.Request

class ViewUpdateDialogFrag : DialogFragment(), View.OnClickListener, ProgressListener {

    lateinit var mediaDownloadedTextViewUpdateFra: TextView
    lateinit var progressBarViewUpdateFrag: ProgressBar
    lateinit var unableToDownload: LinearLayout
    lateinit var downloadMedia : LinearLayout
    lateinit var mediaDialog: FrameLayout
    lateinit var textOnlyDialog: LinearLayout
    /**
     * Stays null until onViewCreated, so an earlier click just dismisses without navigating.
     */
    var navController: NavController? = null

    lateinit var viewUpdateBtnUpdateFag: Button
    lateinit var viewUpdateBtnRetry: Button
    lateinit var viewUpdateBtnUpdateFagMedia: Button
    lateinit var viewUpdateBtnViewAsTextOnly: Button
    /**
     * Holds the running progress animation so the next animateProgressBar call can cancel it
     * first.
     */
    var progressAnimator: ObjectAnimator? = null
    lateinit var alertSubTitleMedia : TextView
    lateinit var alertSubTitleTextOnly : TextView
    companion object {
        /**
         * Passed as the failure count of the first download attempt.
         */
        const val defaultValue = 0

        /** The dialog for an update, which travels in the "update" argument. */
        fun newInstance(update: NewUpdate) = ViewUpdateDialogFrag().apply {
            // The key must match the one onViewCreated reads back.
            arguments = Bundle().apply { putParcelable("update", update) }
        }
    }

    override fun onClick(v: View?) {
        // Only the text-only and media view buttons reach this handler; retry and view-as-text
        // have their own listeners.
        if (v?.id == R.id.viewUpdateBtnUpdateFag || v?.id == R.id.viewUpdateBtnUpdateFagMedia) {
            // Forwards the same arguments bundle, so the destination receives the "update"
            // parcelable unchanged.
            navController?.navigateSafely(R.id
                .action_updatesScreenFrag_to_updatedReceivedFrag, arguments)
            dialog?.dismiss()
        }
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        super.onCreateDialog(savedInstanceState)

        // Requires the fragment to be attached, since a null activity makes this cast throw.
        val hostActivity = activity as Activity
        // Inflate and set the layout for the dialog.
        // Pass null as the parent view because it's going in the dialog layout.
        val dialogView = activity?.layoutInflater?.inflate(R.layout.fragment_view_update_dialog, null)

        return Dialog(hostActivity).apply {
            val background = ColorDrawable(Color.BLACK)
            // Alpha 150 of 255 gives a black backdrop about 59% opaque.
            background.alpha = 150
            window?.setBackgroundDrawable(background)
            window?.setContentView(dialogView)
            setCanceledOnTouchOutside(true)
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        super.onCreateView(inflater, container, savedInstanceState)
        // The view returned here is the one onViewCreated receives, so all view lookups below use
        // this inflation.
        val dialogView = activity?.layoutInflater?.inflate(R.layout.fragment_view_update_dialog, null)
        // Turns off cancelling the dialog by the back key, so the dialog closes through its
        // buttons.
        isCancelable = false
        return dialogView
    }

    override fun onStart() {
        super.onStart()
        // Runs in onStart because the dialog window exists by then; full-size layout lets the
        // translucent backdrop cover the screen.
        dialog?.window?.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT)
    }

    override fun onStop() {
        super.onStop()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val args = arguments
        var messageID : String? = null
        var mediaURL : String? = null
        var mediaType : String? = null
        // Without arguments all three values stay null and the text-only layout is chosen below.
        if(args != null) {
            val receivedUpdate = args.getParcelable<NewUpdate>("update")
            messageID = receivedUpdate?.message?.id
            mediaType = receivedUpdate?.message?.mediaType
            mediaURL = receivedUpdate?.message?.mediaURL
        }
        mediaDownloadedTextViewUpdateFra = view.findViewById(R.id.mediaDownloadedTextViewUpdateFra)
        progressBarViewUpdateFrag = view.findViewById(R.id.progressBarViewUpdateFrag)
        unableToDownload = view.findViewById(R.id.unableToDownload)
        downloadMedia = view.findViewById(R.id.downloadMedia)
        mediaDialog = view.findViewById(R.id.mediaDialog)
        textOnlyDialog = view.findViewById(R.id.textOnlyDialog)
        viewUpdateBtnUpdateFag = view.findViewById(R.id.viewUpdateBtnUpdateFag)
        viewUpdateBtnUpdateFagMedia = view.findViewById(R.id.viewUpdateBtnUpdateFagMedia)
        viewUpdateBtnRetry = view.findViewById(R.id.viewUpdateBtnRetry)
        viewUpdateBtnViewAsTextOnly = view.findViewById(R.id.viewUpdateBtnViewAsTextOnly)
        alertSubTitleMedia = view.findViewById(R.id.alertSubTitleMedia)
        alertSubTitleTextOnly = view.findViewById(R.id.alertSubTitleTextOnly)

        // The match ignores case, so "Video" or "PHOTO" take the media path; a null or other type
        // shows text only.
        if(mediaType != null && (mediaType.equals("video", true) || mediaType
                .equals("photo", true))) {
            viewUpdateBtnUpdateFag.visibility = View.INVISIBLE
            progressBarViewUpdateFrag.visibility = View.VISIBLE
            textOnlyDialog.visibility = View.GONE
            mediaDialog.visibility = View.VISIBLE
            downloadMedia.visibility = View.VISIBLE
            unableToDownload.visibility = View.GONE
            // With a maximum of 100, progress values act as percentages.
            progressBarViewUpdateFrag.max = 100
            mediaDownloadedTextViewUpdateFra.visibility = View.VISIBLE
            // A null URL leaves the progress views showing with no request started.
            if(mediaURL != null) startDownload(defaultValue, mediaURL, mediaType)
            // The media view button stays disabled until setUpdateButtonEnabled(true) is called.
            setUpdateButtonEnabled(false)
        } else {
            textOnlyDialog.visibility = View.VISIBLE
            mediaDialog.visibility = View.GONE
            unableToDownload.visibility = View.GONE
        }

        // Navigation.findNavController throws if the activity has no NavController under
        // nav_screen_updates.
        navController = Navigation.findNavController(activity as Activity, R.id.nav_screen_updates)
        viewUpdateBtnUpdateFag.setOnClickListener(this)
        viewUpdateBtnUpdateFagMedia.setOnClickListener(this)
        // The retry listener keeps this fragment plus the type and URL, either of which may be
        // null.
        viewUpdateBtnRetry.setOnClickListener(MediaDialogClickListener(this, mediaType, mediaURL))
        viewUpdateBtnViewAsTextOnly.setOnClickListener(DialogClickListener(this, 1))

        // A stored entry for this message id switches both subtitles to the previous-message text;
        // otherwise both announce a new update.
        val previousMessage = CountdownStore.load(messageID?:"")
        if(previousMessage != null){
            alertSubTitleMedia.text = getString(R.string.load_previous_message)
            alertSubTitleTextOnly.text = getString(R.string.load_previous_message)
        } else {
            alertSubTitleMedia.text = getString(R.string.you_have_a_new_ease_update_ready_to_view)
            alertSubTitleTextOnly.text = getString(R.string.you_have_a_new_ease_update_ready_to_view)
        }
    }

    /**
     * Progress may arrive off the main thread, so it is posted; once detached, activity is null
     * and the update is dropped.
     */
    override fun onDownloadProgress(totalBytesRead: Long, contentLength: Long) {
        activity?.runOnUiThread(
            DownloadProgressUpdater(totalBytesRead, contentLength, this))
    }

    /**
     * Each type targets one fixed file name, e.g. "photo" maps to filesDir/ease_download_src.png.
     */
    fun startDownload(failureCount: Int, downloadUrl: String, downloadType: String) {
        var localLocation: String? = null
        // Only videos and photos have a local target file; other types are not downloaded.
        context?.run {
            localLocation = when(downloadType) {
                "video" -> File(filesDir, "ease_download_src.mp4").toString()
                "photo" -> File(filesDir, "ease_download_src.png").toString()
                else -> return
            }
        } ?: return

        if(localLocation != null) {
            // Each call builds a new client whose network interceptor reports progress to this
            // fragment.
            val builder = OkHttpClient.Builder()
            builder.networkInterceptors().add(ProgressInterceptor(this@ViewUpdateDialogFrag))
            val client: OkHttpClient = builder.build()
            val request : Request = Request.Builder().url(downloadUrl).build()
            val call: Call = client.newCall(request)

            // The request runs asynchronously; the retry callback carries the failure count, URL
            // and type along with this fragment.
            call.enqueue(DownloadCallback(
                    DownloadRetryCallback(failureCount, this, downloadUrl, downloadType)
                    , localLocation.orEmpty()))
        }
    }

    /**
     * Only the media view button changes, and calling this before onViewCreated throws because the
     * button is lateinit.
     */
    fun setUpdateButtonEnabled(enabled: Boolean) {
        if (enabled) {
            viewUpdateBtnUpdateFagMedia.setBackgroundResource(R.drawable.get_started_selector)
            viewUpdateBtnUpdateFagMedia.isEnabled = true
        } else {
            viewUpdateBtnUpdateFagMedia.isEnabled = false
            viewUpdateBtnUpdateFagMedia.setBackgroundResource(R.drawable.gray_button_disabled)
        }
    }

    fun animateProgressBar(pb: ProgressBar, progressTo: Int) {
        // Cancelling first stops two animators from fighting over one bar; e.g. halfway from 30 to
        // 60, a call for 80 starts from the bar's current value.
        progressAnimator?.cancel()
        // Animates the bar's "progress" property over 500 ms, slowing down as it nears the target.
        val objectAnimator = ObjectAnimator.ofInt(pb, "progress", pb.progress, progressTo)
        progressAnimator = objectAnimator
        objectAnimator.duration = 500
        objectAnimator.interpolator = DecelerateInterpolator()
        objectAnimator.start()
    }
}
