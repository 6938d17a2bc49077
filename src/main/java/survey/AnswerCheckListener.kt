/*
 * Records a two-choice radio answer for one question, writing 0 for Yes or 1 for No into the
 * adapter's answers at the bound position and then reporting the question number and label to the
 * listener. Any other checked id leaves answers untouched and reports an empty label.
 */
package survey

import android.widget.RadioGroup
import com.cyrilin.receiver.R

class AnswerCheckListener(
    val questionAdapter: QuestionAdapter,
    val position: Int,
    val listener: QuestionListener,
    val questionNumber: Int) : RadioGroup.OnCheckedChangeListener {

    override fun onCheckedChanged(group: RadioGroup, checkedId: Int) {
        var option = ""

        when (checkedId) {
            R.id.list_yes -> {
                questionAdapter.answers[position] = 0
                option = "Yes"
            }
            R.id.list_no -> {
                questionAdapter.answers[position] = 1
                option = "No"
            }
        }

        listener.onAnswerSelected(questionNumber, option)
    }
}
