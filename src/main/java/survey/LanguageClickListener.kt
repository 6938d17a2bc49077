/*
 * Reports a fixed Language to the selection listener when clicked, whatever view was clicked.
 */
package survey

import android.view.View

internal class LanguageClickListener(private val listener: LanguageSelectionListener, private val language: Language) : View.OnClickListener {
    override fun onClick(v: View?) {
        listener.onLanguageSelected(language)
    }
}
