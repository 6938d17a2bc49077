package survey

import app.errorui.TranslateTask
import applications.ease.com.easereceiverapp.survey.TranslationFragment
import org.jetbrains.anko.AnkoAsyncContext
import org.jetbrains.anko.runOnUiThread
import java.lang.ref.WeakReference

/**
 * Runs on a background thread and translates each survey question in order, blocking on every
 * request before starting the next.
 */
class TranslateQuestionsTask(val fragment: TranslationFragment, val params: Language) : Function1<AnkoAsyncContext<TranslationFragment>, Unit> {

    override fun invoke(scope: AnkoAsyncContext<TranslationFragment>) {
        val d = fragment
        for (question in d.surveyQuestions) {
            val parameters = arrayOfNulls<String>(3)
            val task = TranslateTask(WeakReference(d.context))
            val q = question.question

            val target = this.params.code
            val source = d.defaultLanguage
            parameters[0] = q
            parameters[1] = source
            parameters[2] = target

            // get() blocks until the request finishes, so this must never run on the main thread.
            val response = task.execute(*parameters).get()

            // A null or empty reply stops all further questions; the fragment callback is posted
            // once, only if no language was selected yet.
            if (response.isNullOrEmpty()) {
                d.translationRequested = true
                if (!d.isLanguageSelected) {
                    d.isLanguageSelected = true
                    val context = d.context
                    if (context != null) {
                        context.runOnUiThread(ShowTranslationErrorAction(fragment))
                    }
                }
                break
            }

            val translatedQuestion = QuestionObject(question.questionId, response,
                question.displayOrder, true)
            d.translatedQuestions.add(translatedQuestion)
            // Fires the ready check only when every question has a translation, so one failure
            // leaves notifyIfReady uncalled from here.
            if (d.surveyQuestions.size == d.translatedQuestions.size) {
                TranslationFragment.notifyIfReady(d)
            }
        }
    }

}
