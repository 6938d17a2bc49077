/*
 * Handles backspace across a row of single-character code fields. When a field other than
 * codeField1 is already empty, a delete key-down clears the previous field, moves focus there and
 * consumes the event. Key-up events, other keys and non-empty fields fall through to default
 * handling.
 */
package app.errorui

import android.view.KeyEvent
import android.view.View
import android.widget.EditText
import com.cyrilin.receiver.R

class CodeFieldKeyListener(
    val currentField: EditText,
    val previousField: EditText?
) : View.OnKeyListener {

    override fun onKey(v: View?, keyCode: Int, event: KeyEvent?): Boolean {
        if (event != null &&
            event.action == KeyEvent.ACTION_DOWN &&
            keyCode == KeyEvent.KEYCODE_DEL
        ) {
            if (currentField.id != R.id.codeField1 &&
                currentField.text.isEmpty()
            ) {
                previousField?.apply {
                    setText(null)
                    requestFocus()
                }
                return true
            }
        }
        return false
    }
}
