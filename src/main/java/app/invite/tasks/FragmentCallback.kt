package app.invite.tasks

import android.view.KeyEvent
import android.view.inputmethod.EditorInfo
import android.widget.TextView
import app.errorui.hideKeyboard
import applications.ease.com.easereceiverapp.registeruser.RegisterPatientFrag

/** "Done" on the phone number closes the keyboard; leaving the field checks the number. */
class FragmentCallback(private val fragment: RegisterPatientFrag) : TextView.OnEditorActionListener {
    override fun onEditorAction(v: TextView?, actionId: Int, event: KeyEvent?): Boolean {
        // Other actions return false and keep their default handling.
        if (actionId != EditorInfo.IME_ACTION_DONE) return false
        fragment.hideKeyboard()
        // Losing focus here is what triggers the number check, not just the keyboard closing.
        v?.clearFocus()
        return true
    }
}
