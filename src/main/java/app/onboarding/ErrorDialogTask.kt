/*
 * Runnable that plays an error sound and then shows a non-cancellable alert on the fragment's
 * activity. Message and title are read from their Ref holders only when run, so they carry
 * whatever was set before the task ran. The positive button runs retryBlock, and the negative
 * button hands the click to a ConfirmClickHandler on the fragment.
 */
package app.onboarding

import android.content.DialogInterface
import android.media.MediaPlayer
import androidx.appcompat.app.AlertDialog
import app.sound.SoundHolder
import org.jetbrains.anko.runOnUiThread
import app.errorui.DialogClickDelegate
import app.errorui.PlaybackCompletionListener
import app.errorui.PlaySoundOnUiThread
import applications.ease.com.easereceiverapp.utilsclasses.MyApplication
import applications.ease.com.easereceiverapp.videoConference.onboarding.ConfirmClickHandler
import applications.ease.com.easereceiverapp.videoConference.onboarding.ConfirmVideoConferenceFragment
import com.cyrilin.receiver.R
import kotlin.jvm.internal.Ref

class ErrorDialogTask(
    val fragment: ConfirmVideoConferenceFragment,
    val messageRef: Ref.ObjectRef<String>,
    val skipButton: String,
    val retryButton: String,
    val titleRef: Ref.ObjectRef<String>,
    val retryBlock: () -> Unit
) : Runnable {
    override fun run() {
        // Play error sound
        try {
            val context = MyApplication.instance.applicationContext
            val player = MediaPlayer.create(context, R.raw.softbellerror)
            SoundHolder.player = player
            // MediaPlayer.create returns null when it cannot build a player, hence the safe call.
            player?.setOnCompletionListener(PlaybackCompletionListener())
            context.runOnUiThread(PlaySoundOnUiThread)
        } catch (e: Exception) {
        }
        // With no attached activity, no dialog is shown, although the sound setup above has
        // already run.
        fragment.activity?.let { activity ->
            val gotoSettings = ConfirmClickHandler(fragment)
            // Wraps retryBlock to fit the (DialogInterface, Int) click signature, ignoring both
            // arguments.
            val retry: (DialogInterface, Int) -> Unit = { _, _ -> retryBlock() }
            val dialog = AlertDialog.Builder(activity)
                .setMessage(messageRef.element)
                .setCancelable(false)
                .setPositiveButton(retryButton, DialogClickDelegate(retry))
                .setNegativeButton(skipButton, DialogClickDelegate(gotoSettings))
                .create()
            dialog.setTitle(titleRef.element)
            dialog.show()
        }
    }
}
