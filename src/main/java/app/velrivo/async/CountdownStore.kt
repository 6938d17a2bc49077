package app.velrivo.async

import preferences.AppPrefs

/** The countdown an update was left at, kept per message id; a message with one was opened before. */
object CountdownStore {
    /**
     * Prefix of each per-message key, e.g. "countdown_" plus the message id.
     */
    private const val KEY = "countdown_"

    fun save(seconds: Int, messageId: String) {
        // The seconds are stored as text.
        AppPrefs.putString(seconds.toString(), KEY + messageId)
    }

    fun load(messageId: String): Int? = AppPrefs.getInt(KEY + messageId)
}
