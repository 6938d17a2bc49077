/*
 * Fetches branding for a logo name and reports the asset through the callback. The asset is passed
 * on only for a successful 200 response whose body has a non-empty asset and an isActive of true.
 * At that point the fragment's branding link may also be replaced. Failed responses and caught
 * exceptions call the callback with null.
 */
package app.velrivo.async

import applications.ease.com.easereceiverapp.velrivo.UpdatesScreenFrag
import retrofit2.HttpException
import shared.ProcedureApi

class DownloadLogoCoroutine(
    val repository: ProcedureApi,
    val logoName: String,
    val callback: (String?) -> Unit,
    val frag: UpdatesScreenFrag,

) {
    suspend fun invokeSuspend() {
        // The request is built before the try, so an exception thrown here reaches the caller
        // instead of the callback.
        val request = repository.getBranding(logoName)
        try {
            val response = request?.await()
            if (response != null && response.isSuccessful && response.raw().code == 200) {
                val body = response.body()
                if (body != null) {
                    if (body.asset != null && !body.asset.isEmpty()) {

                        if (body.isActive == true) {
                            callback(body.asset)
                            // The branding link is replaced only by a non-empty link differing
                            // from it, ignoring case.
                            if (!body.linkURL.isNullOrEmpty() && !body.linkURL.equals(
                                    frag.brandingLinkUrl,
                                    ignoreCase = true
                                )
                            ) frag.brandingLinkUrl = body.linkURL

                        }
                    }
                }

                // A 200 response returns here even when the body, asset or active flag fails the
                // checks above, and then the callback is not invoked.
                return
            }
            callback(null)
        } catch (e: HttpException) {
            callback(null)
        } catch (e: Throwable) {
            callback(null)
        }
    }

}
