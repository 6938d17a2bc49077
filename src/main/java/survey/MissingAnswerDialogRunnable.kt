/*
 * Shows an error alert that cannot be cancelled, with a message, a title and an OK button.
 * Clicking OK runs DismissDialogAction through ActionClickListener. The strings come from the
 * owner fragment's resources, while the dialog is built on the given activity. As a Runnable, it
 * can be posted to the UI thread.
 */
package survey

import android.content.DialogInterface
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.FragmentActivity
import app.errorui.ActionClickListener
import applications.ease.com.easereceiverapp.survey.SurveyFragment
import com.cyrilin.receiver.R

class MissingAnswerDialogRunnable(private val activity: FragmentActivity, private val owner: SurveyFragment) : Runnable {

    override fun run() {
        val message = this.owner.getResources().getString(R.string.error_missing_answer_survey)
        val okButton = this.owner.getResources().getString(R.string.ok_invitation_string)
        val errorTitle = this.owner.getResources().getString(R.string.error)
        val dismisser: (DialogInterface, Int) -> Unit = DismissDialogAction
        val builder = AlertDialog.Builder(activity)
        builder.setMessage(message)
            .setCancelable(false)
            .setTitle(errorTitle)
            .setPositiveButton(okButton, ActionClickListener(dismisser))
        val alert = builder.create()
        alert?.show()
    }
}
