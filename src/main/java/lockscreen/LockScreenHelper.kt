package lockscreen

import android.app.Activity
import android.app.KeyguardManager
import android.content.Context
import android.os.Build

/** Lets a call screen wake the device and show over the lock screen. */
object LockScreenHelper {
    fun enable(activity: Activity) {
        // Before Android 8.1 this does nothing, because setTurnScreenOn and requestDismissKeyguard
        // need API 27.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O_MR1) {
            activity.setTurnScreenOn(true)
            val keyguard = activity.getSystemService(Context.KEYGUARD_SERVICE) as KeyguardManager?
            keyguard?.requestDismissKeyguard(activity, null)
        }
    }
}
