package survey

import android.widget.RadioGroup
import com.cyrilin.receiver.R

class AnswerChangeListener(owner: QuestionAdapter, questionId: Int, listener: QuestionListener, index: Int) : RadioGroup.OnCheckedChangeListener {

    private val owner = owner
    private val questionId = questionId
    private val listener = listener
    private val index = index

    /**
     * Stores a score by questionId (0 agree, 1 neutral, 2 disagree) and reports the display label
     * at the adapter position held in index.
     */
    override fun onCheckedChanged(group: RadioGroup, checkedId: Int) {
        val answer: String = when (checkedId){
            R.id.list_agree -> {
                this.owner.answers[this.questionId] = 0
                "Strongly Agree"
            }
            R.id.list_neutral -> {
                this.owner.answers[this.questionId] = 1
                "Neutral"
            }
            else -> {
                this.owner.answers[this.questionId] = 2
                "Strongly Disagree"
            }
        }
        this.listener.setAnswer(this.index, answer)
    }
}
