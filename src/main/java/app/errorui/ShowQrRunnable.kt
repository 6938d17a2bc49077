package app.errorui

import android.app.Activity
import android.widget.Toast

/** Debug and QA builds only: shows a registration detail (the QR code, the admission) as a toast. */
class ShowQrRunnable(private val text: String, private val activity: Activity?) : Runnable {
    override fun run() {
        // With no activity the text is dropped and nothing shows.
        activity?.let { Toast.makeText(it, text, Toast.LENGTH_LONG).show() }
    }
}
