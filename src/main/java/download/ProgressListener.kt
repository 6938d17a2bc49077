package download

/** Told how much of a download has been read so far. */
interface ProgressListener {
    /**
     * contentLength is -1 when the response gave no size.
     */
    fun onDownloadProgress(totalBytesRead: Long, contentLength: Long)
}
