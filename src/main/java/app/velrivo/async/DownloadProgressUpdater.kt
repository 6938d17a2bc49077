package app.velrivo.async

import applications.ease.com.easereceiverapp.velrivo.ViewUpdateDialogFrag

/**
 * Posts download progress to the dialog as a whole percentage.
 */
class DownloadProgressUpdater(
    val bytesDownloaded: Long,
    val totalBytes: Long,
    val frag: ViewUpdateDialogFrag,

) : Runnable {
    override fun run() {
        // Example: 990 of 1000 bytes gives 99, which still counts as downloading below.
        val progress = ((bytesDownloaded.toFloat() / totalBytes.toFloat()) * 100).toInt()

            frag.animateProgressBar(frag.progressBarViewUpdateFrag, progress)
            // The update button stays disabled until the download reaches 100%.
            if (progress >= 100) {
                frag.mediaDownloadedTextViewUpdateFra.text = "Media Downloaded"
                frag.setUpdateButtonEnabled(true)
            } else {
                frag.mediaDownloadedTextViewUpdateFra.text = "Downloading Media $progress%"
                frag.setUpdateButtonEnabled(false)
            }
        
    }
}
