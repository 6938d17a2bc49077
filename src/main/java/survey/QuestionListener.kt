package survey

/**
 * Receives the answer of a survey question, keyed by the question's display order (1 to 6).
 */
interface QuestionListener {
    fun setAnswer(questionNumber: Int, answer: String)

    /**
     * Selecting and changing both just record the answer. Override one to tell them apart.
     */
    fun onAnswerSelected(questionNumber: Int, answer: String) = setAnswer(questionNumber, answer)

    fun onAnswerChanged(questionNumber: Int, answer: String) = setAnswer(questionNumber, answer)
}
