/*
 * Translates twelve fixed interface phrases, in order, from the fragment's default language to the
 * chosen language's code, storing each result in the matching field of the fragment's
 * translatedUiElements. Each phrase uses its own TranslateTask and blocks on its result, so this
 * must run off the UI thread, as its async context provides. The first null or empty result flags
 * translationRequested, shows the error once on the UI thread and stops the loop, leaving later
 * fields untranslated. Only when the last phrase succeeds are allTranslationsLoaded set and
 * notifyIfReady called.
 */
package survey

import app.errorui.TranslateTask
import applications.ease.com.easereceiverapp.survey.TranslationFragment
import org.jetbrains.anko.AnkoAsyncContext
import org.jetbrains.anko.runOnUiThread
import java.lang.ref.WeakReference

class TranslatePhrasesTask(val fragment: TranslationFragment, val language: Language) : Function1<AnkoAsyncContext<TranslationFragment>, Unit> {

    override fun invoke(scope: AnkoAsyncContext<TranslationFragment>) {
        // The index selects both the phrase below and the field its result fills, so the two when
        // blocks must stay in the same order; for example index 4 sends the agree phrase and
        // stores the reply in stronglyAgree.
        for (i in 0..11) {

            val task = TranslateTask(WeakReference(fragment.context))
            val parameters = arrayOfNulls<String>(3)
            val translationString = when(i) {
                0 -> "Submit"
                1 -> "Cancel"
                2 -> "Yes"
                3 -> "No"
                4 -> "Strongly Agree"
                5 -> "Neutral"
                6 -> "Strongly Disagree"
                7 -> "Thank you for using Corvale"
                8 -> "1 = Extremely Unsatisfied"
                9 -> "10 = Extremely Satisfied"
                10 -> "COMMENTS BOX"
                else -> "Survey"
            }

            parameters[0] = translationString

            val target = this.language.code
            val source = fragment.defaultLanguage
            parameters[1] = source
            parameters[2] = target

            // get() blocks this thread until the translation finishes, so phrases complete one
            // after another.
            val response = task.execute(*parameters).get()

            if (response.isNullOrEmpty()) {
                fragment.translationRequested = true
                // isLanguageSelected makes the error show at most once, even when both translation
                // tasks fail.
                if (!fragment.isLanguageSelected) {
                    fragment.isLanguageSelected = true
                    val context = fragment.context
                    if (context != null) {
                        context.runOnUiThread(ShowTranslationErrorAction(fragment))
                    }
                }
                break
            }

            val uiElements = fragment.translatedUiElements

            when(i) {
                0 -> uiElements.submitButtonTitle = response
                1 -> uiElements.cancelButtonTitle = response
                2 -> uiElements.yesButtonTitle = response
                3 -> uiElements.noButtonTitle = response
                4 -> uiElements.stronglyAgree = response
                5 -> uiElements.neutral = response
                6 -> uiElements.stronglyDisagree = response
                7 -> uiElements.surveyHeader = response
                8 -> uiElements.rateQuestionDetailsP1 = response
                9 -> uiElements.rateQuestionDetailsP2 = response
                10 -> uiElements.commentsBox = response
                else -> uiElements.survey = response
            }

            // Reached only if no phrase failed, since any failure breaks out of the loop before
            // this point.
            if (i == 11) {
                fragment.allTranslationsLoaded = true
                TranslationFragment.notifyIfReady(fragment)
            }
        }
    }
}
