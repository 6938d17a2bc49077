package app.velrivo.async

import android.os.Bundle
import applications.ease.com.easereceiverapp.velrivo.UpdatesScreenFrag


class SwitchDispatchRunnable(
    val data: Any?,
    val index: Int,
    private val param: Any?,
    val param2: Any?,

) : Runnable {

    override fun run() {
        val bundle = param
        val answerListener = param2
        val objType = data
        val num = index
        // Index 0 expects an UpdatesScreenFrag and a Bundle; a wrong pairing fails the cast.
        when (num) {
            0 -> {
                val frag = objType as UpdatesScreenFrag
                frag.showSessionEndedDialogInstance(true, bundle as Bundle, answerListener as NewUpdate?
                )
            }


        }
    }


}
