package device

import org.junit.runner.Description
import org.junit.runner.notification.RunListener

/** Gives the Robolectric host the phone's AndroidKeyStore before any test starts the app. */
class DeviceRunListener : RunListener() {
    /**
     * Runs once, before the first test of the run.
     */
    override fun testRunStarted(description: Description?) = AndroidKeyStoreProvider.install()
}
