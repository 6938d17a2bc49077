package app.onboarding

import android.media.MediaPlayer
import androidx.appcompat.app.AlertDialog
import app.onboarding2.DialogClickDispatcher
import app.threading.runOnUiThread
import app.errorui.DialogClickDelegate
import app.errorui.PlaybackCompletionListener
import app.errorui.PlaySoundOnUiThread
import applications.ease.com.easereceiverapp.utilsclasses.MyApplication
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
            val context = MyApplication.APP!!.applicationContext
            // create returns null when the sound cannot be loaded, hence the null-safe call below.
            val player = MediaPlayer.create(context, R.raw.softbellerror)
            androidx.lifecycle.i_2.d = player
            player?.setOnCompletionListener(PlaybackCompletionListener())
            runOnUiThread(MyApplication.APP!!.applicationContext, PlaySoundOnUiThread)
        } catch (e: Exception) {
        }
        // Nothing is shown when the fragment is no longer attached to an activity.
        fragment.activity?.let { activity ->
            val gotoSettings = GotoSettingsClickListener(fragment)
            val retry: () -> Unit = { retryBlock() }
            val dialog = AlertDialog.Builder(activity)
                .setMessage(messageRef.element)
                .setCancelable(false)
                .setPositiveButton(retryButton, DialogClickDelegate(retry))
                .setNegativeButton(skipButton, DialogClickDispatcher(gotoSettings, 1))
                .create()
            dialog.setTitle(titleRef.element)
            dialog.show()
        }
    }
}
