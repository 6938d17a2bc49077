/*
 * Mutable holder for six answer strings, each empty by default, with a toString that lists all
 * six.
 */
package survey

data class SurveyAnswers (
    var question1: String = "",
    var question2: String = "",
    var question3: String = "",
    var question4: String = "",
    var question5: String = "",
    var question6: String = ""
) {

    override fun toString(): String {
        return "SurveyAnswers(question1=$question1, question2=$question2, question3" +
                "=$question3, question4=$question4, question5=$question5, question6=$question6)"
    }
}
