package app.errorui

import android.media.MediaPlayer
import app.sound.SoundHolder

/** Releases a finished sound and clears it from [SoundHolder]. */
class PlaybackCompletionListener : MediaPlayer.OnCompletionListener {
    /**
     * Releases the player first, then clears the holder.
     */
    override fun onCompletion(mp: MediaPlayer?) {
        mp?.release()
        // Clears the holder only when it still holds this player, so a newer sound stays
        // referenced.
        if (SoundHolder.player === mp) SoundHolder.player = null
    }
}
