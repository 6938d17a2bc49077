/*
 * Click handler that shows a WelcomeDialogFragment linked back to the LanneNexFrag, using a fixed
 * tag. The clicked button index is ignored, and nothing is shown when the fragment has no
 * activity.
 */
package app.lannenex.tasks

import android.content.DialogInterface
import applications.ease.com.easereceiverapp.receiverqrimage.LanneNexFrag
import app.welcome.WelcomeDialogFragment

class WelcomeDialogAction(private val receiverFrag: LanneNexFrag) : (DialogInterface, Int) -> Unit {

    override fun invoke(dialog: DialogInterface, which: Int) {
        val currentFragment = receiverFrag
        val transaction = currentFragment.activity?.supportFragmentManager?.beginTransaction()
        val dialog = WelcomeDialogFragment().apply {
            this.lanneNexFrag = currentFragment
        }
        transaction?.let { dialog.show(it, "WelcomeToEASEID") }
    }
}
