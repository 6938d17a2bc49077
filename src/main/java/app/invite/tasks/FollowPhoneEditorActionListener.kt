package app.invite.tasks

import android.view.KeyEvent
import android.view.inputmethod.EditorInfo
import android.widget.TextView
import applications.ease.com.easereceiverapp.registeruser.ReceivedInvitationFrag

/**Moves focus from the phone number field to the first code field on the done action.*/
internal class FollowPhoneEditorActionListener(private val fragment:ReceivedInvitationFrag):
    TextView.OnEditorActionListener{
    override fun onEditorAction(v: TextView?, actionId: Int, event: KeyEvent?): Boolean {
        fragment.apply {
            // Only the done action moves focus and consumes the event. Other actions return false
            // so default handling still runs.
            if (actionId == EditorInfo.IME_ACTION_DONE) {
                phoneNumberField.clearFocus()
                firstCodeField.requestFocus()
                return true
            }
        }
        return false
    }

}
