package app.velrivo.async

import android.view.View
import applications.ease.com.easereceiverapp.velrivo.ViewUpdateDialogFrag

class MediaDialogClickListener(
    private val fragment: ViewUpdateDialogFrag,
    private val mediaType: String?,
    private val mediaUrl: String?
) : View.OnClickListener {
    override fun onClick(view: View) {
        fragment.textOnlyDialog.visibility = View.GONE
        fragment.mediaDialog.visibility = View.VISIBLE
        fragment.downloadMedia.visibility = View.VISIBLE
        fragment.unableToDownload.visibility = View.GONE
        // The update button stays disabled while the download runs, and the progress bar is reset
        // to 0 first.
        fragment.setUpdateButtonEnabled(false)

        fragment.animateProgressBar(fragment.progressBarViewUpdateFrag, 0)

        // Without both a type and a URL no download starts, leaving the media panel shown with the
        // button disabled.
        if (mediaType != null && mediaUrl != null) {
            fragment.startDownload(2, mediaUrl, mediaType)
        }
    }
}
