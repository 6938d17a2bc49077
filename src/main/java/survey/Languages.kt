package survey

/** The languages a survey can be translated into (codes as the translation service takes them). */
object Languages {
    /**
     * The code, not the display name, identifies a language for translation. Keep each pair
     * together.
     */
    val list: List<Language> = listOf(
        Language("English", "en"),
        Language("Spanish", "es"),
        Language("Chinese (Simplified)", "zh-CN"),
        Language("Vietnamese", "vi"),
        Language("Tagalog", "tl"),
        Language("Arabic", "ar"),
        Language("French", "fr"),
        Language("Korean", "ko"),
        Language("Russian", "ru"),
        Language("Portuguese", "pt"),
        Language("Haitian Creole", "ht"),
        Language("German", "de")
    )
}
