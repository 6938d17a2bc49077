/*
 * Shows a LanneNexFrag's continue button when run on the UI thread. Only kind 0 does anything, and
 * it casts target, which throws for any other type.
 */
package app.lannenex.tasks

import android.view.View
import applications.ease.com.easereceiverapp.receiverqrimage.LanneNexFrag

/**
 * kind 0 shows the continue button on a LanneNexFrag.
 */
class ContinueButtonRunnable(private val target: Any?, private val kind: Int) : Runnable {

    override fun run() {
        when (kind) {
            0 -> {
                val continueBtnQRFrag = (target as LanneNexFrag).continueBtnQRFrag
                continueBtnQRFrag.visibility = View.VISIBLE
            }
        }
    }
}
