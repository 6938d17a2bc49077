package callbacks

/** Told by the last access-code field once all four are filled. */
interface AccessCodeCollector {
    /**
     * Implementations read the code from all four fields at this point.
     */
    fun collectAccessCode()
}
