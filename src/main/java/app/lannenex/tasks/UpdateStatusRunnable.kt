package app.lannenex.tasks

import applications.ease.com.easereceiverapp.receiverqrimage.LanneNexFrag
import java.util.Timer

/** kind 0: shows the progress and (re)starts polling the admission status every 10 seconds. */
class UpdateStatusRunnable(private val receiverFrag: LanneNexFrag, private val kind: Int) : Runnable {
    override fun run() {
        receiverFrag.progressHud?.show()
        // The old task is cancelled first, so only one task polls.
        receiverFrag.timerTask?.cancel()
        // Delay 0 makes the first check immediate, then every 10,000 ms.
        receiverFrag.timerTask = StatusTimerTask(receiverFrag).also { Timer().schedule(it, 0L, 10_000L) }
    }
}
