/*
 * Click listener that can record that the user rated the app, opens the app's store listing and
 * then closes the given dialog.
 */
package app.errorui

import android.app.Activity
import android.app.AlertDialog
import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import android.view.View
import preferences.AppPrefs

class RateAppClickListener(private val recordRating: Boolean, private val activity: Activity, private val dialog: AlertDialog
) : View.OnClickListener {
    override fun onClick(v: View?) {
        // The flag is saved before any launch attempt, so it is set even if opening the store
        // fails.
        if (recordRating) AppPrefs.putBoolean("userRatedApp", true)
        val appPackageName = "com.cyrilin.receiver"
        try {
            // NO_HISTORY, MULTIPLE_TASK and NEW_DOCUMENT open the store page as its own document
            // task that is not kept in the back stack.
            activity.startActivity(
                Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=$appPackageName"))
                    .addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY or Intent.FLAG_ACTIVITY_MULTIPLE_TASK
                            or Intent.FLAG_ACTIVITY_NEW_DOCUMENT)
            )
        } catch (ex: ActivityNotFoundException) {
            // Falls back to the web listing when no installed app handles the market: scheme.
            activity.startActivity(
                Intent(Intent.ACTION_VIEW, Uri.parse(
                    "https://play.google.com/store/apps/details?id=$appPackageName"))
            )
        }
        // Runs after whichever launch succeeded, closing the dialog that hosted the button.
        dialog.dismiss()
    }
}
