package app.lannenex.tasks

import applications.ease.com.easereceiverapp.receiverqrimage.LanneNexFrag
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import java.util.TimerTask

/** Each run asks the backend whether the patient was admitted, until the screen moves on. */
class StatusTimerTask(private val receiverFrag: LanneNexFrag) : TimerTask() {
    override fun run() {
        // Once the screen is processing, this task stops all further runs of itself.
        if (receiverFrag.isProcessing) {
            cancel()
            return
        }
        // Each run does not wait for the previous check, so checks can overlap.
        GlobalScope.launch { InternetStatusCheck(receiverFrag)() }
    }
}
