package utils

/** A screen that can leave registration for the updates screen. */
interface OpenUpdatesListener {
    /**
     * Implementations move from registration to the updates screen.
     */
    fun openUpdatesScreen()
}
