/*
 * Shows a title and a message taken from the launching intent's "title" and "message" extras. It
 * does so only when the boolean "notification" extra is true; otherwise both views keep the text
 * from the layout.
 */
package applications.ease.com.easereceiverapp.onboardingcontroller

import android.os.Bundle
import android.widget.TextView
import applications.ease.com.easereceiverapp.DrmScreenProtectedActivity
import com.cyrilin.receiver.R

class TestNotificationsActivity : DrmScreenProtectedActivity() {

    lateinit var txtMsgView: TextView
    lateinit var txtTitleView: TextView

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_test_notifications)

        txtMsgView = findViewById(R.id.txtMsgView)
        txtTitleView = findViewById(R.id.txtTitleView)

        val showNotification = intent?.getBooleanExtra("notification", false) ?: false

        if (showNotification) {
            // Each missing string extra falls back to "No text received" on its own, so a title
            // can appear alongside the fallback message.
            txtTitleView.text = intent?.getStringExtra("title") ?: "No text received"
            txtMsgView.text = intent?.getStringExtra("message") ?: "No text received"
        }
    }
}
