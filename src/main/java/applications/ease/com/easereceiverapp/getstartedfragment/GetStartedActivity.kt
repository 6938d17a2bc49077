/*
 * Hosts the get-started layout and sets the static isStarted flag. If launched with the "appstore"
 * extra set to true, it shows the rate prompt. It switches on Firebase Analytics and Crashlytics
 * collection, then logs a first-launch event with device info once, guarded by a stored preference
 * flag.
 */
package applications.ease.com.easereceiverapp.getstartedfragment

import android.os.Bundle
import alerts.AppAlerts
import app.troubleshooting.TroubleshootingReporter
import applications.ease.com.easereceiverapp.DrmScreenProtectedActivity
import preferences.AppPrefs
import com.cyrilin.receiver.R
import com.google.firebase.analytics.ktx.analytics
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.google.firebase.ktx.Firebase
import app.analytics.AnalyticsLogger

@Suppress("DEPRECATION")
class GetStartedActivity : DrmScreenProtectedActivity() {
    companion object {
        /**
         * JvmField exposes this as a plain static field for Java callers. Nothing here resets it,
         * so it stays true once any instance is created.
         */
        @JvmField
        var isStarted = false
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_get_started)


        isStarted = true

        // The extra defaults to false, so the prompt appears only when the launcher explicitly
        // sets it.
        val shouldShowAppStoreAlert = intent.getBooleanExtra("appstore", false)
        if (shouldShowAppStoreAlert) {
            AppAlerts.showRatePrompt(
                this, this, false
            )
        }

        val analyticsLogger = AnalyticsLogger(
            applicationContext
        )

        val analytics = Firebase.analytics


        analytics.setAnalyticsCollectionEnabled(true)

        val crashlytics = FirebaseCrashlytics.getInstance()
        crashlytics.setCrashlyticsCollectionEnabled(true)

        val troubleshootingReporter =
            TroubleshootingReporter(applicationContext)
        val firstLaunchLogged = AppPrefs.getBoolean("LOG_FIRST_LAUNCH")
        // The flag is null only when it was never stored. Storing true afterwards makes the event
        // log once until preferences are cleared.
        if (firstLaunchLogged == null) {
            val deviceInfo = troubleshootingReporter.collectDeviceInfo()
            troubleshootingReporter.analytics.logEvent(
                "LOG_FIRST_LAUNCH",
                deviceInfo
            )
            AppPrefs.putBoolean("LOG_FIRST_LAUNCH", true)
        }
    }

}
