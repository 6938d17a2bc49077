package app.troubleshooting

import android.content.Context
import android.os.Build
import java.util.LinkedHashMap
import java.util.Locale
import app.analytics.AnalyticsLogger
import preferences.AppPrefs
import session.SessionStore

/**
 * Builds TROUBLESHOOTING analytics events from device info, stored prefs and per-event parameters.
 */
class TroubleshootingReporter(val context: Context) {

    val analytics = AnalyticsLogger(context)
    /**
     * Cleared after each report, so keys of an earlier report (such as ERROR_CODE or
     * PROCEDURES_LIST) do not reach later events.
     */
    val eventParams = linkedMapOf<String, Any>()

    fun collectDeviceInfo(): LinkedHashMap<String, Any?> {
        // No saved registration counts as a new user, which decides whether PROCEDURES_LIST is
        // added.
        val isNewUser = SessionStore.registration() == null
        val packageInfo = context.packageManager.getPackageInfo(context.packageName, 0)
        val version = packageInfo.versionName
        val model = Build.MODEL
        val lang = Locale.getDefault().language
        val os = Build.VERSION.RELEASE
        // A missing pref is sent as the literal text "null", not as a null value.
        val currentScreen = AppPrefs.getString("currentscreen") ?: "null"
        val map = linkedMapOf<String, Any?>(
            "MODEL" to model,
            "IS_NEW_USER" to isNewUser,
            "CURRENT_VERSION" to version,
            "CURRENT_LANG" to lang,
            "OS_VERSION" to os,
            "CURRENT_SCREEN" to currentScreen
        )
        // Add procedure data if not new user
        val procedures = AppPrefs.getString("allProids")?.split(",")?.toList()?.let { ArrayList(it) }
        // For new users the key is left out entirely; for others it is present even when null,
        // e.g. when "allProids" is unset.
        if (!isNewUser) {
            map["PROCEDURES_LIST"] = procedures?.joinToString(",")
        }
        return map
    }

    /**
     * Reports a POLLING event unless one was already reported for the stored "firstTimePoll" value.
     */
    fun reportPollingOnce(procedures: ArrayList<String>?, activityName: String, errorCode: Int?) {
        val firstTimePoll = AppPrefs.getString("firstTimePoll")
        // The comparison is case-sensitive, and a null stored value never equals the name, so the
        // event is reported.
        if (!firstTimePoll.equals(activityName, false)) {
            val pids = procedures?.joinToString(",") ?: "null"
            report("POLLING", errorCode, mapOf("PROCEDURES_LIST" to pids))
            // putString takes the value first, so the name is stored under "firstTimePoll" for the
            // read above.
            AppPrefs.putString(activityName, "firstTimePoll")
        }
    }

    /**
     * Collects all event parameters from [eventParams], merges with device info, and logs the troubleshooting event.
     */
    fun report(event: String, errorCode: Int? = null, extra: Map<String, Any>? = null) {
        eventParams["EVENT"] = event
        if (extra != null) eventParams.putAll(extra)
        if (errorCode != null) eventParams["ERROR_CODE"] = errorCode.toString()
        val deviceInfo = collectDeviceInfo()
        val params = LinkedHashMap<String, Any?>()
        params.putAll(deviceInfo)
        // Event parameters go in last, so they win over device info when a key appears in both.
        params.putAll(eventParams)
        analytics.logEvent("TROUBLESHOOTING", params)
        eventParams.clear()
    }
}
