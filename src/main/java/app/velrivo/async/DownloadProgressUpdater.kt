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
        val _this = frag
        // Example: 990 of 1000 bytes gives 99, which still counts as downloading below.
        val progress = ((bytesDownloaded.toFloat() / totalBytes.toFloat()) * 100).toInt()

            _this.animateProgressBar(_this.progressBarViewUpdateFrag, progress)
            // The update button stays disabled until the download reaches 100%.
            if (progress >= 100) {
                _this.mediaDownloadedTextViewUpdateFra.text = "Media Downloaded"
                _this.setUpdateButtonEnabled(true)
            } else {
                _this.mediaDownloadedTextViewUpdateFra.text = "Downloading Media $progress%"
                _this.setUpdateButtonEnabled(false)
            }
        
    }
}
