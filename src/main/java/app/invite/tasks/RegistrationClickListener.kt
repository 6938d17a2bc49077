/*
 * Turns a click into one of two actions chosen by type. Type 0 casts the target to
 * ConfirmationRegistrationFrag, shows its progress HUD when one exists and starts registerPatient
 * in a GlobalScope coroutine. Any other type casts the target to UpdatesScreenFrag and opens its
 * brandingLinkUrl with an ACTION_VIEW intent. If no activity can handle that link, an info dialog
 * is shown whose positive button runs PlayStoreLaunchLambda through DelegatingClickListener.
 */
package app.invite.tasks

import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import android.view.View
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.Fragment
import applications.ease.com.easereceiverapp.registeruser.ConfirmationRegistrationFrag
import applications.ease.com.easereceiverapp.velrivo.UpdatesScreenFrag
import app.errorui.DelegatingClickListener
import app.errorui.DismissDialogListener
import app.velrivo.async.PlayStoreLaunchLambda
import com.cyrilin.receiver.R
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

class RegistrationClickListener(private val target:Fragment,private val type:Int):View.OnClickListener {
    override fun onClick(view: View?) {
        when (type) {
            // Type 0 starts the patient registration, any other type opens the updates screen's link
            0 -> {
                // The cast throws ClassCastException if a type 0 listener was given some other
                // fragment.
                val frag = target as ConfirmationRegistrationFrag
                // ShowRegistrationProgressRunnable dereferences progressHud with !!, so this check
                // keeps a missing HUD from throwing.
                if (frag.progressHud != null) {
                    frag.activity?.runOnUiThread(
                        ShowRegistrationProgressRunnable(frag)
                    )
                }
                // Because onClick runs on the UI thread, runOnUiThread has already run the HUD
                // runnable, so the HUD is up before registration starts.
                GlobalScope.launch {
                    registerPatient(frag)
                }
            }
            else -> {
                val frag = target as UpdatesScreenFrag
                // A null or empty brandingLinkUrl means there is no link to open, so the click does
                // nothing.
                if (frag.brandingLinkUrl.isNullOrEmpty())
                    return
                try {
                    val intent = Intent(Intent.ACTION_VIEW)
                    intent.data = Uri.parse(frag.brandingLinkUrl)
                    // With a detached fragment nothing starts. With no app able to handle the URI,
                    // startActivity throws ActivityNotFoundException.
                    frag.activity?.startActivity(intent)
                } catch (e: NullPointerException) {
                } catch (e: ActivityNotFoundException) {
                    frag.activity?.let {
                        // The dialog is not cancelable, so the user must press a button to close
                        // it.
                        AlertDialog.Builder(it).setMessage(frag.getString(R.string.deepLinkInfoMessage))
                            .setCancelable(false)
                            .setPositiveButton(frag.getString(R.string.ok_invitation_string), DelegatingClickListener(PlayStoreLaunchLambda(frag)))
                            .setNegativeButton(null,
                                DismissDialogListener()
                            ).create().apply {
                            setTitle(frag.getString(R.string.info))
                        }.show()
                    }
                }
            }
        }
    }

}
