package app.errorui

import android.content.Context
import android.os.AsyncTask
import translation.TranslationService
import java.lang.ref.WeakReference

/**
 * Translates params[0] from the language params[1] into params[2] through the translation service;
 * the result is null when the service fails. Callers block on get() from a background thread.
 */
class TranslateTask(private val context: WeakReference<Context?>) : AsyncTask<String, Void, String?>() {

    override fun doInBackground(vararg params: String?): String? {
        return try {
            // A null parameter is passed as an empty string. Fewer than three parameters throw,
            // which is caught, so the result is null.
            TranslationService.translate(params[0] ?: "", params[1] ?: "", params[2] ?: "")
        } catch (e: Exception) {
            // A service failure never reaches the caller; callers must handle null.
            null
        }
    }
}
