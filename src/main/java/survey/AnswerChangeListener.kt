package survey

import android.widget.RadioGroup
import com.cyrilin.receiver.R

class AnswerChangeListener(
    private val owner: QuestionAdapter,
    private val position: Int,
    private val listener: QuestionListener,
    private val questionNumber: Int) : RadioGroup.OnCheckedChangeListener {

    /**
     * Stores the choice at the row's adapter position (0 agree, 1 neutral, 2 disagree) and reports
     * its label for the question's number.
     */
    override fun onCheckedChanged(group: RadioGroup, checkedId: Int) {
        val answer: String = when (checkedId){
            R.id.list_agree -> {
                this.owner.answers[this.position] = 0
                "Strongly Agree"
            }
            R.id.list_neutral -> {
                this.owner.answers[this.position] = 1
                "Neutral"
            }
            else -> {
                this.owner.answers[this.position] = 2
                "Strongly Disagree"
            }
        }
        this.listener.setAnswer(this.questionNumber, answer)
    }
}
