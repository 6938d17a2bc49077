/*
 * Moves focus forward through four single-character code fields as each one fills. When the fourth
 * field holds one character, it drops focus and asks the AccessCodeCollector to gather the code.
 * Fields with any other id are ignored.
 */
package app.errorui

import android.text.Editable
import android.text.TextWatcher
import android.widget.EditText
import callbacks.AccessCodeCollector
import com.cyrilin.receiver.R

class CodeFieldTextWatcher(
    val currentField: EditText,
    val nextField: EditText?,
    val onCodeComplete: AccessCodeCollector?
) : TextWatcher {

    override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) { }
    override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) { }

    override fun afterTextChanged(editable: Editable) {
        val text = editable.toString()
        when (currentField.id) {
            // Only a length of exactly one advances focus, so clearing a field or pasting longer
            // text leaves focus where it is.
            R.id.codeField1 -> if (text.length == 1) nextField?.requestFocus()
            R.id.codeField2 -> if (text.length == 1) nextField?.requestFocus()
            R.id.codeField3 -> if (text.length == 1) nextField?.requestFocus()
            R.id.codeField4 -> if (text.length == 1) {
                nextField?.clearFocus()
                onCodeComplete?.collectAccessCode()
            }
        }
    }
}
