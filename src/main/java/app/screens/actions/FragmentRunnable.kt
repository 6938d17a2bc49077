/*
 * Changes a progress HUD according to kind: 0 dismisses SelectContentFrag's HUD and asserts that
 * it is non-null, and any other kind shows the TermsAndConditions HUD if it exists. The fragment
 * must match its kind's type.
 */
package app.screens.actions

import androidx.fragment.app.Fragment

import applications.ease.com.easereceiverapp.contentscreen.SelectContentFrag
import applications.ease.com.easereceiverapp.termsandconditions.TermsAndConditions

class FragmentRunnable(
    private val fragment: Fragment,
    private val kind: Int
) : Runnable {

    override fun run() {
        when (kind) {
            0 -> {
                val frag = fragment as SelectContentFrag
                frag.progressHud!!.dismiss()
            }
            else -> {
                val frag = fragment as TermsAndConditions
                frag.progressHud?.show()
            }
        }
    }
}
