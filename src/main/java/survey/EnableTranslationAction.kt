/*
 * Continues to the survey with translation turned on when invoked as a callback taking a Context.
 */
package survey

import android.content.Context
import applications.ease.com.easereceiverapp.survey.TranslationFragment

internal class EnableTranslationAction(private val fragment: TranslationFragment) : Function1<Context, Unit> {

    /**
     * The context is not used. Only the fragment's navigation is triggered.
     */
    override fun invoke(context: Context) {
        fragment.navigateToSurvey(true)
    }
}
