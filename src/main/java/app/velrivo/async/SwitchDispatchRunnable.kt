package app.velrivo.async

import android.os.Bundle
import applications.ease.com.easereceiverapp.velrivo.UpdatesScreenFrag


class SwitchDispatchRunnable(
    val target: Any?,
    val kind: Int,
    private val bundle: Any?,
    val update: Any?,

) : Runnable {

    override fun run() {
        // Kind 0 expects an UpdatesScreenFrag and a Bundle; a wrong pairing fails the cast.
        when (kind) {
            0 -> {
                val frag = target as UpdatesScreenFrag
                frag.showSessionEndedDialogInstance(true, bundle as Bundle, update as NewUpdate?
                )
            }


        }
    }


}
