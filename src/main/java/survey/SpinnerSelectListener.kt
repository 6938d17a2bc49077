package survey

import android.view.View
import android.widget.AdapterView

/**
 * Reports the rating chosen in the spinner of the question with display order questionNumber, and keeps
 * its index in the adapter's answers at the row's adapter position.
 */
class SpinnerSelectListener(private val listener: QuestionListener, private val questionNumber: Int, private val owner: QuestionAdapter, private val row: Int) : AdapterView.OnItemSelectedListener {

    override fun onItemSelected(parent: AdapterView<*>, view: View?, position: Int, id: Long) {
        // Stores the spinner index at row, so row must be a valid index of owner.answers.
        owner.answers[row] = position
        // Reports the item's text, not its index.
        listener.setAnswer(questionNumber, parent.getItemAtPosition(position).toString())
    }

    override fun onNothingSelected(parent: AdapterView<*>) {
    }
}
