/*
 * Starts the shared SoundHolder player if one exists and ignores missing-resource errors;
 * runOnUiThread calls it as a Context callback.
 */
package app.errorui

import android.content.Context
import android.content.res.Resources
import app.sound.SoundHolder

object PlaySoundOnUiThread : (Context) -> Unit {
    override fun invoke(context: Context) {
        try {
            SoundHolder.player?.start()
        } catch (exception: Resources.NotFoundException) {
            // resource not found
        }
    }
}
