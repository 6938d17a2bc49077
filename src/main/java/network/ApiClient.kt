/*
 * procedureApi builds one Retrofit client, caches it with the URL it was built for, and rebuilds
 * only when baseUrl() returns a different URL; every request first passes the connectivity check.
 */
package network

import applications.ease.com.easereceiverapp.utilsclasses.MyApplication
import com.cyrilin.receiver.R
import com.google.gson.Gson
import com.jakewharton.retrofit2.adapter.kotlin.coroutines.CoroutineCallAdapterFactory
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import services.NetworkUtils
import shared.ApiException
import shared.ProcedureApi

/**
 * Builds the backend API. The backend's address is the system property receiver.api.url, or else
 * the string resource api_base_url.
 */
object ApiClient {
    private var baseUrl: String? = null
    private var api: ProcedureApi? = null

    @JvmStatic
    fun baseUrl(): String {
        val url = System.getProperty("receiver.api.url") ?: MyApplication.instance.getString(R.string.api_base_url)
        // Retrofit rejects a base URL without a trailing slash, so one is added: a value ending in
        // v1 becomes v1/.
        return if (url.endsWith("/")) url else "$url/"
    }

    /**
     * Synchronized so two callers cannot both build a client and overwrite the cached fields
     * between each other.
     */
    @JvmStatic
    @Synchronized
    fun procedureApi(): ProcedureApi {
        val url = baseUrl()
        // The cached API is reused only while the property or resource still gives the same URL.
        api?.takeIf { url == baseUrl }?.let { return it }
        val client = OkHttpClient.Builder()
            .addInterceptor { chain ->
                // Offline requests fail at once, as ApiException, instead of waiting for a timeout.
                if (!NetworkUtils.isConnected(MyApplication.instance)) throw ApiException("No network connection")
                chain.proceed(chain.request())
            }
            .build()
        return Retrofit.Builder()
            .baseUrl(url)
            .client(client)
            .addConverterFactory(GsonConverterFactory.create(Gson()))
            .addCallAdapterFactory(CoroutineCallAdapterFactory())
            .build()
            .create(ProcedureApi::class.java)
            .also { api = it; baseUrl = url }
    }
}
