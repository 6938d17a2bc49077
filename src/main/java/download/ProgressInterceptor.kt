/*
 * The interceptor swaps each response body for a wrapper whose source counts bytes as the caller
 * reads them, so progress follows reading, not arrival.
 */
package download

import okhttp3.Interceptor
import okhttp3.MediaType
import okhttp3.Response
import okhttp3.ResponseBody
import okio.Buffer
import okio.BufferedSource
import okio.ForwardingSource
import okio.buffer

/** A network interceptor that reports each response body's bytes to [listener] as they are read. */
class ProgressInterceptor(private val listener: ProgressListener) : Interceptor {
    override fun intercept(chain: Interceptor.Chain): Response {
        val response = chain.proceed(chain.request())
        // Responses without a body pass through unwrapped.
        val body = response.body ?: return response
        return response.newBuilder().body(ProgressBody(body, listener)).build()
    }

    private class ProgressBody(private val body: ResponseBody, private val listener: ProgressListener) : ResponseBody() {
        /**
         * Lazy, so each body gets one counting source and the count keeps growing across source()
         * calls.
         */
        private val source: BufferedSource by lazy {
            object : ForwardingSource(body.source()) {
                var totalBytesRead = 0L
                override fun read(sink: Buffer, byteCount: Long): Long {
                    val read = super.read(sink, byteCount)
                    if (read != -1L) totalBytesRead += read
                    // Runs on every read, even the final one that returns -1, which reports the
                    // full total again; contentLength is -1 when the length is unknown.
                    listener.onDownloadProgress(totalBytesRead, body.contentLength())
                    return read
                }
            }.buffer()
        }

        override fun contentType(): MediaType? = body.contentType()
        override fun contentLength(): Long = body.contentLength()
        override fun source(): BufferedSource = source
    }
}
