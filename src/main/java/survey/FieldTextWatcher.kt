package survey

import android.text.Editable
import android.text.TextWatcher

internal class FieldTextWatcher(private val listener: QuestionListener, private val questionNumber: Int, private val owner: QuestionAdapter) : TextWatcher {
    override fun afterTextChanged(s: Editable) {
    }

    override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {
    }

    /**
     * Reports the whole text on every change, keyed by the question number fixed at construction.
     */
    override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
        listener.onAnswerChanged(questionNumber, s.toString())
    }
}
