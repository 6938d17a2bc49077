/*
 * Shows survey questions as one of four row kinds chosen by each question's displayOrder: a rating
 * spinner, a two-choice group, a free-text box or a three-choice agree scale. Labels come from
 * SurveyUIElements, and chosen answers are kept per adapter position in answers so recycled rows
 * can restore them. Binding detaches a row's old listener, restores the saved answer, then
 * attaches a listener for the new position; unanswered choice questions are defaulted to their
 * first option and reported to the QuestionListener.
 */
package survey

import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.EditText
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.Spinner
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.cyrilin.receiver.R

class QuestionAdapter(
    val questions: List<QuestionObject>,
    val listener: QuestionListener,
    val uiElements: SurveyUIElements) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Keyed by adapter position, not question id. Binds read it as a spinner index for rating
     * rows, 0 or 1 for two-choice rows and 0 to 2 for agree-scale rows.
     */
    val answers: MutableMap<Int, Int?> = mutableMapOf()

    override fun getItemCount(): Int {
        return questions.size
    }

    /**
     * displayOrder values 1, 5 and 6 become their own view types; any other value, including null,
     * maps to 2, so for example displayOrder 3 gets an agree-scale row.
     */
    override fun getItemViewType(position: Int): Int {
        return when (questions[position].displayOrder) {
            1 -> 1
            6 -> 6
            5 -> 5
            else -> 2
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // The question's number is its displayOrder, defaulting to 1 when null, and is what
        // listeners receive.
        val questionNumber = questions[position].displayOrder ?: 1
        val title = questions[position].question ?: ""

        when (holder.itemViewType) {
            1 -> {
                holder as RateViewHolder
                holder.title?.text = title
                // Restores the saved rating's index; with none the spinner shows its empty first
                // entry.
                val selectedItem = answers[position]
                holder.spinner?.setSelection(selectedItem ?: 0)

                holder.rateInfoP1?.setText(uiElements.rateQuestionDetailsP1)
                holder.rateInfoP2?.setText(uiElements.rateQuestionDetailsP2)

                // Assigned after the saved selection is restored, so the new listener carries this
                // row's position and question number.
                holder.spinner?.onItemSelectedListener = SpinnerSelectListener(listener, questionNumber, this, position)
            }
            5 -> {
                holder as TwoOptionViewHolder
                holder.title?.text = title

                val yes = holder.itemView.findViewById<RadioButton>(R.id.list_yes)
                val no = holder.itemView.findViewById<RadioButton>(R.id.list_no)

                yes.text = uiElements.yesButtonTitle
                no.text = uiElements.noButtonTitle

                val rg = holder.radioGroup
                // The recycled holder's listener, of its previous position, must not see the restore.
                rg.setOnCheckedChangeListener(null)

                // Only stored values 0 and 1 check a button; anything else leaves the group as it
                // is.
                when (answers[position]) {
                    0 -> rg.check(R.id.list_yes)
                    1 -> rg.check(R.id.list_no)
                }

                rg.setOnCheckedChangeListener(AnswerCheckListener(this, position, listener, questionNumber))

                // An unanswered question defaults to Yes: checking it with the new listener
                // attached lets AnswerCheckListener record the choice, and the label is also sent
                // straight to the listener.
                if (answers[position] == null) {
                    rg.check(R.id.list_yes)
                    listener.onAnswerSelected(questionNumber, "Yes")
                }
            }
            6 -> {
                holder as FreeTextViewHolder
                holder.title?.text = title
                holder.editText?.setHint(uiElements.commentsBox)
                // The watcher of the recycled holder's previous question is replaced, not kept.
                holder.editText?.removeTextChangedListener(holder.watcher)
                // The new watcher is kept on the holder so the next bind can remove exactly this
                // one.
                holder.watcher = FieldTextWatcher(listener, questionNumber, this@QuestionAdapter).also { holder.editText?.addTextChangedListener(it) }
            }
            else -> {
                holder as RegularViewHolder
                holder.title?.text = title

                val agree = holder.itemView.findViewById<RadioButton>(R.id.list_agree)
                val neutral = holder.itemView.findViewById<RadioButton>(R.id.list_neutral)
                val disagree = holder.itemView.findViewById<RadioButton>(R.id.list_disagree)

                agree.text = uiElements.stronglyAgree
                neutral.text = uiElements.neutral
                disagree.text = uiElements.stronglyDisagree

                val rg = holder.radioGroup
                // Detached for the same reason as in the two-choice case, so restoring a saved
                // answer does not write into another position.
                rg.setOnCheckedChangeListener(null)

                when (answers[position]) {
                    0 -> rg.check(R.id.list_agree)
                    1 -> rg.check(R.id.list_neutral)
                    2 -> rg.check(R.id.list_disagree)
                }

                rg.setOnCheckedChangeListener(AnswerChangeListener(this, position, listener, questionNumber))

                // An unanswered question defaults to the first option, whose label sent to the
                // listener is the fixed English text rather than the translated button text.
                if (answers[position] == null) {
                    rg.check(R.id.list_agree)
                    listener.onAnswerSelected(questionNumber, "Strongly Agree")
                }
            }
        }
    }

    /**
     * Must mirror getItemViewType: types 1, 5 and 6 get their own holders and every other type
     * falls through to the agree-scale holder.
     */
    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): RecyclerView.ViewHolder {
        val layoutInflater = LayoutInflater.from(parent.context)

        when (viewType) {
            1 -> return RateViewHolder(layoutInflater, parent)
            5 -> return TwoOptionViewHolder(layoutInflater, parent)
            6 -> return FreeTextViewHolder(layoutInflater, parent)
        }

        return RegularViewHolder(layoutInflater, parent)
    }


    inner class RegularViewHolder(inflater: LayoutInflater, parent: ViewGroup) :
        RecyclerView.ViewHolder(inflater.inflate(R.layout.regular_question, parent, false)) {

        val title: TextView? = itemView.findViewById(R.id.list_title)
        val radioGroup: RadioGroup = itemView.findViewById(R.id.radiogroup)
    }

    inner class TwoOptionViewHolder(inflater: LayoutInflater, parent: ViewGroup) :
        RecyclerView.ViewHolder(inflater.inflate(R.layout.regular_question_two_options, parent, false)) {

        val title: TextView? = itemView.findViewById(R.id.list_title)
        val radioGroup: RadioGroup = itemView.findViewById(R.id.radiogroup)
    }

    inner class RateViewHolder(inflater: LayoutInflater, parent: ViewGroup) :
        RecyclerView.ViewHolder(inflater.inflate(R.layout.rate_question, parent, false)) {

        val title = itemView.findViewById<TextView>(R.id.list_title)
        val spinner = itemView.findViewById<Spinner>(R.id.spinner)
        val rateInfoP1 = itemView.findViewById<TextView>(R.id.rate_info_p1)
        val rateInfoP2 = itemView.findViewById<TextView>(R.id.rate_info_p2)
    }

    inner class FreeTextViewHolder(inflater: LayoutInflater, parent: ViewGroup) :
        RecyclerView.ViewHolder(inflater.inflate(R.layout.freetext_question, parent, false)) {

        val title = itemView.findViewById<TextView>(R.id.list_title)
        val editText = itemView.findViewById<EditText>(R.id.editText1)
        /**
         * Null until the first bind; holds the watcher currently attached to editText.
         */
        var watcher: TextWatcher? = null
    }

}
