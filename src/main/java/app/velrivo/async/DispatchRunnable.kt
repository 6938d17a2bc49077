/*
 * Runs one action chosen by kind on an untyped target: dismiss a QR screen's progress dialog, show
 * a survey's progress HUD, or count down a latch.
 */
package app.velrivo.async

import applications.ease.com.easereceiverapp.velrivo.ShowQRcodeForERFrag
import applications.ease.com.easereceiverapp.survey.SurveyFragment
import java.util.concurrent.CountDownLatch

class DispatchRunnable(private val target: Any, private val kind: Int) : Runnable {
    override fun run() {
        // A target that doesn't match its kind throws ClassCastException, and any kind besides 0
        // and 1 is treated as a latch.
        when (kind) {
            0 -> (target as ShowQRcodeForERFrag).progressDialog?.dismiss()
            1 -> {
                val fragment = target as SurveyFragment
                fragment.progressHud!!.show()
            }
            else -> (target as CountDownLatch).countDown()
        }
    }
}
