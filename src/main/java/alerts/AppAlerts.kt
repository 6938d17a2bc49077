/*
 * Shows the app's two alert kinds from one shared object: the proceed-or-update alert and the
 * rating prompt. showProceedAlert picks its content from MyApplication.isUpdateRequired at the
 * moment it is called. refresh lets background code call it again once that flag turns on.
 * shownAlert links the calls, so each new proceed alert first closes the previous one.
 */
package alerts

import android.app.Activity
import android.app.AlertDialog
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import androidx.fragment.app.FragmentActivity
import app.errorui.DismissDialogListener
import app.errorui.PlayStoreOpener
import app.errorui.RateAppClickListener
import applications.ease.com.easereceiverapp.onboardingcontroller.OnBoardingActivity
import applications.ease.com.easereceiverapp.termsandconditions.TermsAndConditionsActivity
import applications.ease.com.easereceiverapp.utilsclasses.MyApplication
import com.cyrilin.receiver.R
import preferences.AppPrefs

object AppAlerts {

    /**
     * Holds the last dialog from showProceedAlert so that the next call can dismiss it; only that
     * method sets it.
     */
    private var shownAlert: AlertDialog? = null

    /**
     * While the installed version is older than the oldest supported one (isUpdateRequired), the
     * only way on is the store's update page. Otherwise the user proceeds to onboarding, or to the
     * terms once onboarding was completed.
     */
    fun showProceedAlert(activity: FragmentActivity, onProceed: () -> Unit) {
        // Dismissing before building keeps repeated refresh calls from stacking update alerts on
        // top of each other.
        shownAlert?.dismiss()
        // Not cancelable, so back presses and outside taps do nothing; the user can leave only
        // through a button.
        val builder = AlertDialog.Builder(activity).setCancelable(false)
        if (MyApplication.isUpdateRequired) {
            builder.setTitle(R.string.update_required_title)
                .setMessage(R.string.update_required_message)
                .setPositiveButton(R.string.update, PlayStoreOpener(activity, onProceed))
        } else {
            builder.setTitle(R.string.proceed_alert_title)
                .setMessage(R.string.proceed_alert_message)
                .setNegativeButton(R.string.cancel, DismissDialogListener())
                .setPositiveButton(R.string.proceed) { _, _ ->
                    onProceed()
                    // A missing key reads as null and counts as not onboarded.
                    val onboarded = AppPrefs.getBoolean(
                        "com.easereceiverapp.getstartedfragment.OnBoardingCompletedKey"
                    ) ?: false
                    // For example, after NavigationClickListener has stored true under this key,
                    // Proceed opens the terms; on a fresh install it opens onboarding.
                    val next = if (onboarded) TermsAndConditionsActivity::class.java else OnBoardingActivity::class.java
                    activity.startActivity(Intent(activity, next))
                }
        }
        // show() returns the dialog it displays, and that dialog is kept for the next dismiss.
        shownAlert = builder.show()
    }

    /**
     * The version check runs in the background; once it finds this version unsupported, the
     * blocking alert replaces whatever the screen shows.
     */
    fun refresh(context: Context?) {
        // A null context or one that is not a FragmentActivity returns without effect.
        val activity = context as? FragmentActivity ?: return
        // Skips activities that are already finishing, which could no longer host a dialog.
        if (MyApplication.isUpdateRequired && !activity.isFinishing) {
            // The update branch ignores Proceed, so an empty callback is enough here.
            showProceedAlert(activity) { }
        }
    }

    fun showRatePrompt(activity: Activity, context: Context?, recordRating: Boolean) {
        val dialog = AlertDialog.Builder(context ?: activity)
            .setTitle(R.string.rate_app_title)
            .setMessage(R.string.rate_app_message)
            .setPositiveButton(R.string.rate_now, null)
            .setNegativeButton(R.string.later, DismissDialogListener())
            .create()
        // The buttons exist only once the dialog is shown. Replacing the positive button's click
        // listener also bypasses the dialog's automatic dismiss, so RateAppClickListener receives
        // the dialog itself.
        dialog.setOnShowListener {
            dialog.getButton(DialogInterface.BUTTON_POSITIVE)
                .setOnClickListener(RateAppClickListener(recordRating, activity, dialog))
        }
        dialog.show()
    }
}
