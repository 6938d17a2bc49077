/*
 * Translates each survey question's text, in list order, from the fragment's default language to
 * the chosen language's code, blocking on one TranslateTask per question. Each success appends a
 * new QuestionObject with the same id and display order and the translated text to
 * translatedQuestions. The first null or empty result flags translationRequested, shows the error
 * once on the UI thread and stops further questions. When the translated list reaches the size of
 * the source list, notifyIfReady is called.
 */
package survey

import app.errorui.TranslateTask
import applications.ease.com.easereceiverapp.survey.TranslationFragment
import org.jetbrains.anko.AnkoAsyncContext
import org.jetbrains.anko.runOnUiThread
import java.lang.ref.WeakReference

class TranslateQuestionsTask(val fragment: TranslationFragment, val language: Language) : Function1<AnkoAsyncContext<TranslationFragment>, Unit> {

    override fun invoke(scope: AnkoAsyncContext<TranslationFragment>) {
        for (question in fragment.surveyQuestions) {
            val parameters = arrayOfNulls<String>(3)
            val task = TranslateTask(WeakReference(fragment.context))
            val questionText = question.question

            val target = this.language.code
            val source = fragment.defaultLanguage
            parameters[0] = questionText
            parameters[1] = source
            parameters[2] = target

            val response = task.execute(*parameters).get()

            if (response.isNullOrEmpty()) {
                fragment.translationRequested = true
                if (!fragment.isLanguageSelected) {
                    fragment.isLanguageSelected = true
                    val context = fragment.context
                    if (context != null) {
                        context.runOnUiThread(ShowTranslationErrorAction(fragment))
                    }
                }
                break
            }

            // The fourth argument is passed as true for every translated copy.
            val translatedQuestion = QuestionObject(question.questionId, response,
                question.displayOrder, true)
            fragment.translatedQuestions.add(translatedQuestion)
            // For example, with four source questions only the fourth successful append triggers
            // the notification.
            if (fragment.surveyQuestions.size == fragment.translatedQuestions.size) {
                TranslationFragment.notifyIfReady(fragment)
            }
        }
    }

}
