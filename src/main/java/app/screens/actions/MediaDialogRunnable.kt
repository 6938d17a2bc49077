/*
 * Handles two follow-up actions, and the meaning of the two constructor arguments depends on kind.
 * For kind 0, target is the hosting FragmentActivity and argument is the SelectContentFrag. For
 * any other kind, target is UpdatesScreenFrag and argument is the Bundle passed along when
 * navigating to the invited-contacts screen. Kind 0 plays the error sound the same way as
 * ConnectivityDialogRunnable, then shows a registration-expired dialog. Arguments of the wrong
 * type throw ClassCastException in run().
 */
package app.screens.actions

import org.jetbrains.anko.runOnUiThread
import app.sound.SoundHolder
import android.media.MediaPlayer
import android.os.Bundle

import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.FragmentActivity

import applications.ease.com.easereceiverapp.contentscreen.SelectContentFrag
import applications.ease.com.easereceiverapp.velrivo.UpdatesScreenFrag
import applications.ease.com.easereceiverapp.termsandconditions.TermsAndConditionsActivity
import applications.ease.com.easereceiverapp.utilsclasses.MyApplication

import app.errorui.ActionClickListener
import app.errorui.PlaybackCompletionListener
import app.errorui.PlaySoundOnUiThread
import app.errorui.navigateSafely

import com.cyrilin.receiver.R


class MediaDialogRunnable(
    private val kind: Int,
    private val target: Any,
    private val argument: Any
) : Runnable {

    override fun run() {
        when (kind) {
            0 -> {
                val activity = target as FragmentActivity
                val frag = argument as SelectContentFrag
                try {
                    val player = MediaPlayer.create(MyApplication.instance.applicationContext, R.raw.softbellerror)
                    SoundHolder.player = player
                    player?.setOnCompletionListener(PlaybackCompletionListener())
                    MyApplication.instance.applicationContext.runOnUiThread(PlaySoundOnUiThread)
                } catch (t: Exception) { }

                val msg = frag.getString(R.string.registration_expired)
                val ok = frag.getString(R.string.ok_invitation_string)
                val title = frag.getString(R.string.error)
                val builder = AlertDialog.Builder(activity)
                // The dialog cannot be cancelled, so OK is the only way out. Clicking it clears
                // preferences on the hosting activity and then runs finishToGetStarted. That
                // activity must be a TermsAndConditionsActivity, or the cast throws on click.
                builder.setMessage(msg)
                    .setCancelable(false)
                    .setTitle(title)
                    .setPositiveButton(ok, ActionClickListener { _, _ ->
                        (frag.activity as TermsAndConditionsActivity).clearPreferences()
                        SelectContentFrag.finishToGetStarted(frag)
                    })
                val alert = builder.create()
                alert.show()
            }
            else -> {
                val frag = target as UpdatesScreenFrag
                val bundle = argument as Bundle
                // If the fragment has no navController, the navigation is skipped without any
                // message.
                frag.navController?.navigateSafely(R.id.action_updatesScreenFrag_to_invitedContactsFrag, bundle)
            }
        }
    }
}
