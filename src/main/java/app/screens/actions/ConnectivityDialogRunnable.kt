/*
 * Shows the outcome of a failed connectivity check on one of three fragments, chosen by the
 * integer kind. Kinds 0 and 1 hide the fragment's progress indicator and show a cancelable
 * no-connectivity alert, and kind 0 first plays an error sound through the shared SoundHolder
 * player. Every other kind shows the video-conference confirmation fragment's progress HUD. The
 * fragment is cast to the concrete type its kind expects, so a mismatched pair throws
 * ClassCastException in run(). Because it creates and shows dialogs, it is posted to the UI
 * thread, as updateSelectedMediaCoroutine does for kind 0.
 */
package app.screens.actions

import org.jetbrains.anko.runOnUiThread
import app.sound.SoundHolder
import android.app.Activity
import android.media.MediaPlayer

import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.Fragment

import applications.ease.com.easereceiverapp.contentscreen.SelectContentFrag
import applications.ease.com.easereceiverapp.velrivo.UpdatesScreenFrag
import applications.ease.com.easereceiverapp.utilsclasses.MyApplication
import applications.ease.com.easereceiverapp.videoConference.onboarding.ConfirmVideoConferenceFragment

import app.errorui.DismissDialogListener
import app.errorui.PlaybackCompletionListener
import app.errorui.PlaySoundOnUiThread

import com.cyrilin.receiver.R


class ConnectivityDialogRunnable(
    private val fragment: Fragment,
    private val kind: Int
) : Runnable {

    override fun run() {
        when (kind) {
            0 -> {
                val frag = fragment as SelectContentFrag
                frag.dismissProgress()
                try {
                    // MediaPlayer.create returns null when the sound cannot be prepared, so the
                    // listener is set through a safe call. Any exception here is swallowed, so the
                    // alert below still appears, just without sound.
                    val player = MediaPlayer.create(MyApplication.instance.applicationContext, R.raw.softbellerror)
                    SoundHolder.player = player
                    player?.setOnCompletionListener(PlaybackCompletionListener())
                    MyApplication.instance.applicationContext.runOnUiThread(PlaySoundOnUiThread)
                } catch (t: Exception) {}

                val title = frag.resources.getString(R.string.no_connectivity_detected_title)
                val msg = frag.resources.getString(R.string.no_connectivity_detected_msg)
                val ok = frag.resources.getString(R.string.no_connectivity_detected_ok)
                // The fragment must still be attached, because a null activity makes this cast
                // throw before any dialog is built.
                val activity = frag.activity as Activity
                val builder = AlertDialog.Builder(activity)
                builder.setMessage(msg)
                    .setCancelable(true)
                    .setPositiveButton(ok, DismissDialogListener())
                val alert = builder.create()
                alert.setTitle(title)
                alert.show()
            }
            1 -> {
                val frag = fragment as UpdatesScreenFrag
                frag.hideProgressHud()
                val title = frag.resources.getString(R.string.no_connectivity_detected_title)
                val msg = frag.resources.getString(R.string.no_connectivity_detected_msg)
                val ok = frag.resources.getString(R.string.no_connectivity_detected_ok)
                val activity = frag.activity as Activity
                val builder = AlertDialog.Builder(activity)
                builder.setMessage(msg)
                    .setCancelable(true)
                    .setPositiveButton(ok, DismissDialogListener())
                val alert = builder.create()
                alert.setTitle(title)
                alert.show()
            }
            else -> {
                val frag = fragment as ConfirmVideoConferenceFragment
                frag.progressHud?.show()
            }
        }
    }
}
