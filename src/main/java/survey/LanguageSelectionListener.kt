/*
 * Receives the Language chosen from a list of languages.
 */
package survey

interface LanguageSelectionListener {
    fun onLanguageSelected(language: Language)
}
