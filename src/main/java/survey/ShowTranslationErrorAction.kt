/*
 * Handles a failed translation by closing the fragment's progress dialog and showing an error
 * alert. The alert's only button continues to the survey with translation turned off.
 */
package survey

import android.content.Context
import androidx.appcompat.app.AlertDialog
import applications.ease.com.easereceiverapp.survey.TranslationFragment
import com.cyrilin.receiver.R

internal class ShowTranslationErrorAction(private val fragment: TranslationFragment) : Function1<Context, Unit> {

    override fun invoke(context: Context) {
        fragment.progressDialog?.dismiss()
        // When the fragment has no activity, no alert is shown and only the progress dialog is
        // dismissed.
        fragment.activity?.let { activity ->
            val message = context.getString(R.string.error_google_translation)
            val positiveText = context.getString(R.string.ok_invitation_string)
            val title = context.getString(R.string.error)
            val builder = AlertDialog.Builder(activity)
            // The alert cannot be cancelled, so the OK button is the only way to close it and move
            // on to the survey.
            builder.setMessage(message)
                .setCancelable(false)
                .setTitle(title)
                .setPositiveButton(positiveText, ({ _, _ ->
                    fragment.navigateToSurvey(false)
                }))
            val dialog = builder.create()
            dialog?.show()
        }
    }
}
