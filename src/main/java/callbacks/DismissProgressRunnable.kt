/*
 * Hides the terms screen's progress HUD when posted to the UI thread; a null HUD is skipped.
 */
package callbacks

import applications.ease.com.easereceiverapp.termsandconditions.TermsAndConditions

class DismissProgressRunnable(private val fragment: TermsAndConditions) : Runnable {
    override fun run() {
        fragment.progressHud?.dismiss()
    }
}
