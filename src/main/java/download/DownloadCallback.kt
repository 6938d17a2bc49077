/*
 * OkHttp ends each call in one of these two methods; failures call retry(true), and a success only
 * writes the body to the file, with no callback.
 */
package download

import okhttp3.Call
import okhttp3.Callback
import okhttp3.Response
import java.io.File
import java.io.IOException

/** Writes a download to [filePath]; a failed or unsuccessful download calls [retry] with true. */
class DownloadCallback(private val retry: (Boolean) -> Unit, private val filePath: String) : Callback {
    override fun onFailure(call: Call, e: IOException) {
        retry(true)
    }

    override fun onResponse(call: Call, response: Response) {
        try {
            response.use {
                // A non-2xx code becomes an IOException, so it takes the same retry path as a
                // network error.
                if (!it.isSuccessful) throw IOException("HTTP " + it.code)
                File(filePath).outputStream().use { out -> it.body!!.byteStream().copyTo(out) }
            }
        } catch (e: IOException) {
            retry(true)
        }
    }
}
