/*
 * Meant to run off the UI thread. It waits 300 ms, then on the UI thread focuses the first-name
 * field and opens the soft keyboard. Nothing happens if the field already has text or the fragment
 * has lost its activity or view.
 */
package app.invite.tasks

import android.content.Context
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import applications.ease.com.easereceiverapp.registeruser.RegisterPatientFrag
import com.cyrilin.receiver.R

/** Once the registration form has settled, puts the cursor in the empty first-name field. */
class BackgroundTask(private val fragment: RegisterPatientFrag) : Runnable {
    override fun run() {
        // Blocks the calling thread for 300 ms, so this must not run on the UI thread.
        Thread.sleep(300)
        fragment.activity?.runOnUiThread {
            val field = fragment.view?.findViewById<EditText>(R.id.patientFirstNameEditText) ?: return@runOnUiThread
            if (field.text.isEmpty() && field.requestFocus()) {
                val imm = field.context.getSystemService(Context.INPUT_METHOD_SERVICE) as? InputMethodManager
                imm?.showSoftInput(field, InputMethodManager.SHOW_IMPLICIT)
            }
        }
    }
}
