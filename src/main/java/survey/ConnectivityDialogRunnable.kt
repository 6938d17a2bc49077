/*
 * Builds and shows an alert whose title and message come from the "title" and "message" entries of
 * the details map. It cannot be cancelled and has one OK button that dismisses it. As a Runnable,
 * it can be posted to the UI thread.
 */
package survey

import android.app.Activity
import androidx.appcompat.app.AlertDialog
import app.errorui.DismissDialogListener
import applications.ease.com.easereceiverapp.survey.SurveyFragment
import com.cyrilin.receiver.R

class ConnectivityDialogRunnable(private val owner: SurveyFragment, private val details: HashMap<String, String>) : Runnable {

    override fun run() {
        val okButtonText = this.owner.resources.getString(R.string.no_connectivity_detected_ok)
        val ownerContext = this.owner.activity as Activity
        // A missing key gives empty text instead of failing.
        val message = this.details.get("message") ?: ""
        val title = this.details.get("title") ?: ""
        val builder = AlertDialog.Builder(ownerContext)
        builder.setMessage(message).setCancelable(false)
            .setPositiveButton(okButtonText, DismissDialogListener())
        val alert = builder.create()
        alert.setTitle(title)
        alert.show()
    }
}
