package app.sound

import android.content.Context
import android.media.MediaPlayer
import app.errorui.PlaybackCompletionListener
import com.cyrilin.receiver.R
import org.jetbrains.anko.runOnUiThread

/** Plays the cheerful chime, then runs action on the UI thread. */
fun soundCheerfulChime(context: Context, action: (Context) -> Unit) {
    try {
        // The application context keeps the player from holding an activity.
        SoundHolder.player = MediaPlayer.create(context.applicationContext, R.raw.greenbutton)
        SoundHolder.player?.setOnCompletionListener(PlaybackCompletionListener())
        SoundHolder.player?.start()
    } catch (e: Exception) {
        // A sound that cannot play does not stop the action.
    }
    // Runs even when the sound failed, and does not wait for the chime to finish.
    context.runOnUiThread(action)
}
