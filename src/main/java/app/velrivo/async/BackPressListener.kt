package app.velrivo.async

/**
 * A screen that VelriVoActivity asks first on back; true when it handled back itself.
 */
interface BackPressListener {
    /**
     * False lets the activity go on with its own back handling.
     */
    fun onBackPressed(): Boolean
}
