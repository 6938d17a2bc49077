package app.lannenex.tasks

import android.view.View
import applications.ease.com.easereceiverapp.receiverqrimage.LanneNexFrag
import applications.ease.com.easereceiverapp.videoConference.VideoCallReceivedFragment

/**
 * kind 0 marks the LanneNexFrag as loading and shows its continue button; kind 1 dismisses the
 * video fragment's progress HUD.
 */
class ScreenUpdateRunnable(private val target: Any?, private val kind: Int) : Runnable {

    override fun run() {
        when (kind) {
            0 -> {
                val currentFragment = target as LanneNexFrag
                // Setting isLoading stops later failure paths from posting this again, since they
                // only post while isLoading is false.
                currentFragment.isLoading = true
                val continueBtnQRFrag = currentFragment.continueBtnQRFrag
                continueBtnQRFrag.visibility = View.VISIBLE
            }
            1 -> {
                val currentFragment = target as VideoCallReceivedFragment
                currentFragment.progressHud?.dismiss()
            }
        }
    }
}
