/*
 * Start-screen fragment that routes the user on view creation. When MyApplication reports a
 * required update, it shows the proceed alert immediately. Otherwise it reads the saved screen
 * name and may jump to VelriVoActivity or TermsAndConditionsActivity, finishing the host. If no
 * redirect returns early, it sets up the build-type label and a button that shows the proceed
 * alert. Each resume schedules an AppAlerts refresh half a second later.
 */
package applications.ease.com.easereceiverapp.getstartedfragment

import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.Fragment
import alerts.AppAlerts
import app.troubleshooting.TroubleshootingReporter
import applications.ease.com.easereceiverapp.velrivo.VelriVoActivity
import applications.ease.com.easereceiverapp.termsandconditions.TermsAndConditionsActivity
import applications.ease.com.easereceiverapp.utilsclasses.MyApplication
import preferences.AppPrefs
import com.cyrilin.receiver.R
import app.errorui.DismissDialogListener

class GetStartedFrag : Fragment() {

    lateinit var buildTypeTextView: TextView
    lateinit var getStartedButton: Button
    val logTag = "GetStartedFrag"


    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_get_started, container, false)
    }

    /**
     * Delay in milliseconds before onResume runs AppAlerts.refresh.
     */
    val delayMillis: Long = 500


    override fun onResume() {
        super.onResume()
        // The no-argument Handler binds to the calling thread's Looper, which is the main thread
        // in onResume.
        val handler = Handler()
        val resumeRunnable = Runnable {
            AppAlerts.refresh(context)
        }
        handler.postDelayed(resumeRunnable, delayMillis)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)


        buildTypeTextView = view.findViewById<TextView>(R.id.buildTypeTextView)
        getStartedButton = view.findViewById<Button>(R.id.getStartedButton)

        // When an update is required the proceed alert is shown right away and the saved screen is
        // not used for routing.
        if (MyApplication.isUpdateRequired) {
            activity?.let { fragmentActivity ->
                AppAlerts.showProceedAlert(fragmentActivity) { }
            }
        } else {
            // A failed read is reported and answered with a non-cancelable error dialog. It then
            // yields "", which matches neither screen name, so no redirect happens.
            val currentScreen = try {
                AppPrefs.getString("currentscreen") ?: ""
            } catch (e: Exception) {
                context?.let {
                    TroubleshootingReporter(it).report(
                        "ENCRYPTION_KEY_RETRIEVAL_FAILURE"
                    )
                }
                activity?.let { a ->
                    val message = getString(R.string.error_rejoin_session)
                    val positiveText = getString(R.string.ok_invitation_string)
                    val title = getString(R.string.error)
                    val dialogBuilder = AlertDialog.Builder(a)
                    // With setCancelable(false), the dialog closes only through its positive
                    // button.
                    dialogBuilder.setMessage(message).setCancelable(false)
                        .setPositiveButton(positiveText, DismissDialogListener())
                    val dialog = dialogBuilder.create()
                    dialog.setTitle(title)
                    dialog.show()
                }
                ""
            }
            // "UPDATE_SCREEN" opens VelriVoActivity. This branch has no return, so the label and
            // button setup below still run on the finishing fragment.
            if (currentScreen == "UPDATE_SCREEN") {
                startActivity(
                    Intent(
                        context, VelriVoActivity::class.java
                    )
                )
                activity?.finish()
            } else if (currentScreen == "QR_CREEN") {
                startActivity(
                    Intent(
                        activity,
                        TermsAndConditionsActivity::class.java
                    )
                )
                activity?.finish()
                // Returning here skips the label and button setup for the closing screen.
                return
            }
        }

        // Build type label is only shown for non-release builds
        val buildType = "RELEASE"
        // Since buildType is fixed to "RELEASE", the text becomes "" and the view is INVISIBLE.
        // INVISIBLE keeps its layout space, unlike GONE.
        buildTypeTextView.text = buildType.takeIf { it != "RELEASE" } ?: ""
        buildTypeTextView.visibility = if (buildType != "RELEASE") {
            View.VISIBLE
        } else {
            View.INVISIBLE
        }
        // The button does nothing but show the proceed alert, with an empty callback.
        getStartedButton.setOnClickListener {

            activity?.let { fragmentActivity ->
                AppAlerts.showProceedAlert(fragmentActivity) { }
            }

        }
    }
}
