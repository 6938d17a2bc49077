package applications.ease.com.easereceiverapp.notifications

/** Posted by CallService while the call rings: kind 0 checks the call's status again. */
class StatusCheckRunnable(private val service: CallService, private val kind: Int) : Runnable {
    override fun run() {
        // Every kind, not only 0, ends in the status check.
        when (kind) {
            else -> service.checkVideoConferenceStatus()
        }
    }
}
