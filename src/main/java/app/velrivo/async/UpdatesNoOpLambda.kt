/*
 * Zero-argument callback tied to an updates screen; invoking it has no effect.
 */
package app.velrivo.async

import applications.ease.com.easereceiverapp.velrivo.UpdatesScreenFrag

class UpdatesNoOpLambda(private val fragment: UpdatesScreenFrag) : () -> Unit {
    override fun invoke() {
        // Intentionally does nothing.
    }
}
