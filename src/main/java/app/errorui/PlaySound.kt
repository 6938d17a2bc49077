package app.errorui

import android.media.MediaPlayer
import androidx.annotation.RawRes
import androidx.fragment.app.Fragment
import app.sound.SoundHolder

/** Plays a raw sound once; SoundHolder keeps the player until PlaybackCompletionListener releases it. */
fun Fragment.playSound(@RawRes res: Int) {
    // A detached fragment has no context, so no sound is played.
    val context = context ?: return
    try {
        // MediaPlayer.create returns null when the sound cannot be prepared, hence the safe calls
        // below.
        SoundHolder.player = MediaPlayer.create(context, res)
        // Any exception is swallowed: a failed sound never reaches the caller.
        SoundHolder.player?.setOnCompletionListener(PlaybackCompletionListener())
        SoundHolder.player?.start()
    } catch (e: Exception) {
    }
}
