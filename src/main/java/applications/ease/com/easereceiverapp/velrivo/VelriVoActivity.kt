/*
 * Hosts the updates navigation graph and passes back presses to its first child fragment before
 * default handling. On creation it asks for notification permission on Android 13 and later,
 * enables Firebase messaging auto-init and starts the push notifications service. Each resume
 * cancels the app's shown notifications. A static flag records whether an instance is between
 * onResume and onPause.
 */
package applications.ease.com.easereceiverapp.velrivo

import android.Manifest.permission.POST_NOTIFICATIONS
import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Build
import android.os.Bundle
import androidx.navigation.fragment.NavHostFragment
import app.velrivo.async.BackPressListener
import applications.ease.com.easereceiverapp.DrmScreenProtectedActivity
import applications.ease.com.easereceiverapp.pushnotifications.PushNotificationsService
import com.cyrilin.receiver.R
import com.google.firebase.messaging.FirebaseMessaging
import app.http.ProgressDialogHelper

class VelriVoActivity : DrmScreenProtectedActivity() {
    /**
     * While true, back clears session state through ProgressDialogHelper and closes the activity
     * without asking any fragment.
     */
    var showingDialog: Boolean = false


    private val notificationPermissionRequestCode = 103

    override fun onBackPressed() {
        if(showingDialog) {
            ProgressDialogHelper().clearSessionState(this, true,
            false)
            this.finish()
            return
        }
        val navHostFragment =
            supportFragmentManager.findFragmentById(R.id.nav_screen_updates) as? NavHostFragment
        val navFragments = navHostFragment?.childFragmentManager?.fragments
        // Only the first child of the nav host is asked; if it is not a BackPressListener the
        // chain yields null and no back handling runs at all.
        val backPressListener = navFragments?.get(0) as? BackPressListener
        // Default back handling only runs when the current fragment did not handle it
        backPressListener?.onBackPressed()?.takeIf { !it }?.let {
            super.onBackPressed()
        }
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        overridePendingTransition(R.anim.fadein_activity, R.anim.fadeout_activity)
        setContentView(R.layout.activity_screen_updates)

        // POST_NOTIFICATIONS is a runtime permission only from API 33; this activity does not
        // handle the result for code 103.
        if ((Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) && (
                    checkSelfPermission(POST_NOTIFICATIONS) != PackageManager.PERMISSION_GRANTED)) {
            requestPermissions(arrayOf(POST_NOTIFICATIONS), notificationPermissionRequestCode)
        }

        FirebaseMessaging.getInstance().isAutoInitEnabled = true
        try {
            startService(Intent(this, PushNotificationsService::class.java))
        } catch (e: Exception) {
            // The app goes on without the notifications service when it cannot start.
        }
    }

    override fun onDestroy() {
        super.onDestroy()
    }

    override fun onPause() {
        super.onPause()
        // The flag lives in the companion object, so it is shared by all instances, and the last
        // onPause or onResume sets it.
        VelriVoActivity.isResumed = false
    }


    override fun onResume() {
        super.onResume()
        VelriVoActivity.isResumed = true
        try {
            // cancelAll removes every notification this app has shown, so they are cleared once
            // the screen is in front.
            val notificationManager = getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager?
            notificationManager!!.cancelAll()
        } catch (e: Exception) {
            // Notifications that cannot be cancelled stay shown.
        }
    }



    companion object {
       var isResumed: Boolean = false
    }

}
