/*
 * Click listener with two behaviors chosen by kind: kind 0 asks the server for the procedure
 * sender using the stored user id and secret key, and any other kind accepts the incoming video
 * call. For kind 0, the progress dialog is shown first, and then the request runs in a GlobalScope
 * coroutine. A successful 200 hands the response to TransferStatusRunnable on the UI thread. Every
 * failure path refreshes the fragment and shows an error, and thrown non-HTTP errors also play an
 * error sound.
 */
package app.velrivo.async

import android.media.MediaPlayer
import android.view.View
import androidx.fragment.app.Fragment
import app.sound.SoundHolder
import shared.ApiException
import applications.ease.com.easereceiverapp.velrivo.ShowQRcodeForERFrag
import applications.ease.com.easereceiverapp.videoConference.VideoCallReceivedFragment
import applications.ease.com.easereceiverapp.utilsclasses.MyApplication
import app.errorui.PlaybackCompletionListener
import app.errorui.PlaySoundOnUiThread
import app.errorui.showGenericError
import app.errorui.showNoConnectivityError
import com.cyrilin.receiver.R
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import network.ApiClient
import org.jetbrains.anko.runOnUiThread
import retrofit2.HttpException
import session.SessionStore
import java.net.ConnectException
import java.net.SocketTimeoutException
import java.util.concurrent.TimeoutException

class QrClickListener(private val fragment: Fragment, private val kind: Int) : View.OnClickListener {
    override fun onClick(view: View?) {
        when (kind) {
            0 -> {
                val qrFragment = fragment as ShowQRcodeForERFrag

                // ShowQrRunnable with kind 1 shows the progress dialog; if the fragment has no
                // activity, this step is skipped.
                qrFragment.activity?.runOnUiThread(ShowQrRunnable(qrFragment, 1))

                val api = ApiClient.procedureApi()
                val accessId = SessionStore.getUserId()
                val secretKey = SessionStore.getSecretKey()

                // This catch only covers starting the coroutine; errors raised inside it are
                // handled by the inner catches.
                try {
                    GlobalScope.launch {
                        val call = api.getProcedureSender(accessId, secretKey)
                        try {
                            // await suspends until the call finishes; a null call yields a null
                            // response, which the check below treats as an error.
                            val response = call?.await()
                            val ok = response?.isSuccessful ?: false
                            // Anything other than a successful 200, including a null response,
                            // is treated as a generic error.
                            if (response == null || response.code() != 200 || !ok) {
                                qrFragment.refreshOnUiThread()
                                showGenericError(qrFragment, null)
                            } else {
                                // Nothing runs here if the fragment has no activity.
                                qrFragment.activity?.runOnUiThread(
                                    TransferStatusRunnable(
                                        qrFragment,
                                        response
                                    )
                                )
                            }
                        } catch (e: HttpException) {
                            // HTTP errors show the generic error without playing the sound.
                            qrFragment.refreshOnUiThread()
                            showGenericError(qrFragment, null)
                        } catch (t: Throwable) {
                            // HttpException is caught first because it is also a Throwable, so
                            // this branch receives every other error.
                            qrFragment.refreshOnUiThread()
                            try {
                                val player = MediaPlayer.create(
                                    MyApplication.instance.applicationContext,
                                    R.raw.softbellerror
                                )
                                // The player is kept in SoundHolder so the completion listener and the
                                // UI-thread runnable can reach it.
                                SoundHolder.player = player
                                player?.setOnCompletionListener(
                                    PlaybackCompletionListener()
                                )
                                // Playback is posted to the UI thread through the application
                                // context; setup errors are swallowed so the error message below
                                // still shows.
                                MyApplication.instance.applicationContext.runOnUiThread(
                                    PlaySoundOnUiThread
                                )
                            } catch (e: Exception) {
                            }
                            // For example, a SocketTimeoutException takes the no-connectivity
                            // branch, while an IllegalStateException gets the generic error.
                            if (t is ApiException ||
                                t is SocketTimeoutException ||
                                t is TimeoutException ||
                                t is ConnectException
                            ) {
                                showNoConnectivityError(qrFragment, null)
                            } else {
                                showGenericError(qrFragment, null)
                            }
                        }
                    }
                } catch (e: Exception) {
                    qrFragment.refreshOnUiThread()
                    showGenericError(qrFragment, null)
                }
            }
            else -> {
                // Any kind other than 0 casts to VideoCallReceivedFragment, so a different
                // fragment throws ClassCastException.
                val callFragment = fragment as VideoCallReceivedFragment
                callFragment.acceptCall(true)
            }
        }
    }
}
