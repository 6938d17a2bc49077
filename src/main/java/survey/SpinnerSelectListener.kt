package survey

import android.view.View
import android.widget.AdapterView

/** Reports the rating chosen in the spinner of the question with display order questionId. */
class SpinnerSelectListener(private val listener: QuestionListener, private val questionId: Int) : AdapterView.OnItemSelectedListener {

    override fun onItemSelected(parent: AdapterView<*>, view: View?, position: Int, id: Long) {
        listener.setAnswer(questionId, parent.getItemAtPosition(position).toString())
    }

    override fun onNothingSelected(parent: AdapterView<*>) {
    }
}
