package app.velrivo.async

import applications.ease.com.easereceiverapp.velrivo.ShowQRcodeForERFrag

/** Shows the QR screen's progress HUD while its request runs (kind 1, the one used). */
class ShowQrRunnable(private val fragment: ShowQRcodeForERFrag, private val kind: Int) : Runnable {
    override fun run() {
        if (kind == 1) fragment.progressDialog?.show()
    }
}
