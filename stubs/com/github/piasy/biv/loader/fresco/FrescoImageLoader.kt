/*
 * Stands in for BigImageViewer's FrescoImageLoader (com.github.piasy:FrescoImageLoader), which no
 * registry serves. It hands BigImageView the image file: a file: Uri as it is, anything else
 * downloaded with OkHttp into the app's cache first. Only the members the app calls are here.
 */
package com.github.piasy.biv.loader.fresco

import android.content.Context
import android.net.Uri
import android.os.Handler
import android.os.Looper
import com.github.piasy.biv.loader.ImageLoader
import com.github.piasy.biv.metadata.ImageInfoExtractor
import okhttp3.Call
import okhttp3.OkHttpClient
import okhttp3.Request
import java.io.File
import java.util.concurrent.ConcurrentHashMap

class FrescoImageLoader private constructor(private val context: Context) : ImageLoader {
    private val client = OkHttpClient()
    private val main = Handler(Looper.getMainLooper())
    private val calls = ConcurrentHashMap<Int, Call>()

    override fun loadImage(requestId: Int, uri: Uri, callback: ImageLoader.Callback) {
        if (uri.scheme == "file") {
            val file = File(uri.path ?: "")
            callback.onCacheHit(ImageInfoExtractor.getImageType(file), file)
            callback.onSuccess(file)
            return
        }
        val target = File(context.cacheDir, "biv_" + uri.toString().hashCode())
        callback.onCacheMiss(ImageInfoExtractor.TYPE_STILL_IMAGE, target)
        callback.onStart()
        val call = client.newCall(Request.Builder().url(uri.toString()).build())
        calls[requestId] = call
        Thread {
            try {
                call.execute().use { response ->
                    if (!response.isSuccessful) throw java.io.IOException("HTTP " + response.code)
                    target.outputStream().use { out -> response.body!!.byteStream().copyTo(out) }
                }
                main.post {
                    callback.onFinish()
                    callback.onSuccess(target)
                }
            } catch (e: Exception) {
                main.post { callback.onFail(e) }
            } finally {
                calls.remove(requestId)
            }
        }.start()
    }

    /**
     * Prefetch does nothing in this stub, unlike BigImageViewer's Fresco loader, which prefetches
     * the image into Fresco's disk cache.
     */
    override fun prefetch(uri: Uri) {}

    override fun cancel(requestId: Int) {
        calls.remove(requestId)?.cancel()
    }

    override fun cancelAll() {
        calls.keys.forEach { cancel(it) }
    }

    companion object {
        @JvmStatic
        fun with(context: Context?): FrescoImageLoader = FrescoImageLoader(context!!.applicationContext)
    }
}
