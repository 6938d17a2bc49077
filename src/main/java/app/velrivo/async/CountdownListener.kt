package app.velrivo.async

/**
 * A screen that a countdown leads on from, and that a host activity asks first on back.
 */
interface CountdownListener {
    /**
     * Defaults let implementers override only what they use.
     */
    fun onCountdownFinished() {}

    /** True when the screen handled back itself. */
    fun onBackPressed(): Boolean = false
}
