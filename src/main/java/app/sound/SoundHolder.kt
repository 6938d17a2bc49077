package app.sound

import android.media.MediaPlayer

/** The app's current sound: the one MediaPlayer kept referenced until its playback completes. */
object SoundHolder {
    /**
     * Holds the player until completion. JvmField exposes a plain static field to Java.
     */
    @JvmField
    var player: MediaPlayer? = null
}
