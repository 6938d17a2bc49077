/*
 * Stands in for the Google Translate service (the cloud translation API the survey's TranslateTask
 * asks for each question and UI phrase), which cannot be reached here. It translates from a
 * phrase table that the tester writes: per target language code, source phrase -> translation.
 * Text the table lacks comes back unchanged; a target language the table lacks fails as the
 * service fails for an unsupported language pair.
 *
 * The table is read from the JSON file that the system property translation.phrases names
 * ({"es": {"Submit": "Enviar", ...}, ...}), or put into phrases by a test.
 */
package translation

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import java.io.File
import java.io.IOException

object TranslationService {

    val phrases: MutableMap<String, MutableMap<String, String>> = mutableMapOf()

    init {
        System.getProperty("translation.phrases")?.let { load(File(it)) }
    }

    fun load(file: File) {
        val type = object : TypeToken<Map<String, MutableMap<String, String>>>() {}.type
        phrases.putAll(Gson().fromJson<Map<String, MutableMap<String, String>>>(file.readText(), type))
    }

    /** The text in the target language. */
    @Throws(IOException::class)
    fun translate(text: String, source: String, target: String): String {
        if (source == target) return text
        val table = phrases[target] ?: throw IOException("400 Bad language pair: $source|$target")
        return table[text] ?: text
    }
}
