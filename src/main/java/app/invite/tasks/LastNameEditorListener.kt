package app.invite.tasks

import android.view.KeyEvent
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.TextView
import applications.ease.com.easereceiverapp.registeruser.RegisterPatientFrag

/** "Next" on the last name moves on to the date of birth, whose focus opens the date picker. */
class LastNameEditorListener(private val fragment: RegisterPatientFrag) : TextView.OnEditorActionListener {
    override fun onEditorAction(v: TextView?, actionId: Int, event: KeyEvent?): Boolean {
        // Other actions return false, so their default editor handling still applies.
        if (actionId != EditorInfo.IME_ACTION_NEXT) return false
        // The field below must be the date of birth for the picker to open.
        v?.focusSearch(View.FOCUS_DOWN)?.requestFocus()
        return true
    }
}
