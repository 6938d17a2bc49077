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
                val f = fragment as ShowQRcodeForERFrag

                // Shows the progress state before the network call so the user sees activity
                // immediately.
                f.activity?.runOnUiThread(ShowQrRunnable(f, 1))

                // Preferences are read on the click thread, before the coroutine starts, so the
                // request uses values current at click time.
                val repo = ApiClient.procedureApi()
                f.activity
                val appId = SessionStore.getUserId()
                val sender = SessionStore.getSecretKey()

                // This catch only covers failures while launching; errors inside the coroutine are
                // handled by the inner catches.
                try {
                    GlobalScope.launch {
                        val call = repo.getProcedureSender(appId, sender)
                        try {
                            val response = call?.await()
                            val ok = response?.isSuccessful ?: false
                            // Anything other than a successful 200, including a null response,
                            // is treated as a generic error.
                            if (response == null || response.code() != 200 || !ok) {
                                f.refreshOnUiThread()
                                showGenericError(f, null)
                            } else {
                                // The result dialog and navigation touch views, so they are posted
                                // to the UI thread.
                                f.activity?.runOnUiThread(
                                    TransferStatusRunnable(
                                        f,
                                        response
                                    )
                                )
                            }
                        } catch (e: HttpException) {
                            // HTTP errors show the generic error without playing the sound.
                            f.refreshOnUiThread()
                            showGenericError(f, null)
                        } catch (t: Throwable) {
                            f.refreshOnUiThread()
                            // Sound playback failures are ignored so the error message still
                            // appears.
                            try {
                                val mp = MediaPlayer.create(
                                    MyApplication.instance.applicationContext,
                                    R.raw.softbellerror
                                )
                                // The player is kept in SoundHolder so the completion listener and the
                                // UI-thread runnable can reach it.
                                SoundHolder.player = mp
                                mp?.setOnCompletionListener(
                                    PlaybackCompletionListener()
                                )
                                MyApplication.instance.applicationContext.runOnUiThread(
                                    PlaySoundOnUiThread
                                )
                            } catch (e: Exception) {
                            }
                            // Timeouts, refused connections and ApiException are shown as
                            // connectivity problems; everything else is generic.
                            if (t is ApiException ||
                                t is SocketTimeoutException ||
                                t is TimeoutException ||
                                t is ConnectException
                            ) {
                                showNoConnectivityError(f, null)
                            } else {
                                showGenericError(f, null)
                            }
                        }
                    }
                } catch (e: Exception) {
                    f.refreshOnUiThread()
                    showGenericError(f, null)
                }
            }
            else -> {
                // Any kind other than 0 expects a VideoCallReceivedFragment and accepts the call.
                val f = fragment as VideoCallReceivedFragment
                f.acceptCall(true)
            }
        }
    }
}
