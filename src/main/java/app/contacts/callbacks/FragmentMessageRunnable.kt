/*
 * A Runnable that dismisses the contact details progress indicator (actionId 0) or, for any other
 * id, decides what the updates screen does next. While the app is locked, it runs
 * UpdatesNoOpLambda. Otherwise it shows a one-time alert built from the title and body arguments,
 * or else registers the update receiver.
 */
package app.contacts.callbacks

import androidx.appcompat.app.AlertDialog
import androidx.core.view.GravityCompat
import androidx.fragment.app.Fragment
import applications.ease.com.easereceiverapp.contacts.ContactDetailsFragment
import applications.ease.com.easereceiverapp.velrivo.UpdatesScreenFrag
import applications.ease.com.easereceiverapp.utilsclasses.MyApplication
import com.cyrilin.receiver.R
import app.errorui.ActionClickListener
import app.velrivo.async.UpdatesNoOpLambda
import app.velrivo.async.DialogConfirmLambda

class FragmentMessageRunnable (val fragment: Fragment, val actionId: Int):Runnable{

    override fun run() {
        when(actionId){
            0 -> {
                (fragment as ContactDetailsFragment).progressHud?.dismiss()
            }
            else -> {
                val frag = (fragment as UpdatesScreenFrag)
                if (MyApplication.isLocked){
                    frag.activity?.let {
                        UpdatesNoOpLambda(
                            frag
                        ).invoke()
                    }
                }else{
                    // Both values fall back to empty strings, and the alert is skipped if either
                    // one is missing or empty.
                    val messageTitle = frag.arguments?.getString("com.easereceiverapp.MESSAGE_TEXT_TITLE_ARG", "")
                    val messageBody = frag.arguments?.getString("com.easereceiverapp.MESSAGE_TEXT_ARG", "")

                    if (frag.isConnected && (!messageTitle.isNullOrEmpty() && !messageBody.isNullOrEmpty())) {
                        // isConnected is cleared before the alert is built, so a later run with
                        // the same arguments takes the receiver branch instead of showing the
                        // alert again.
                        frag.isConnected = false
                        frag.activity?.run {
                            val ok = frag.getString(R.string.ok_invitation_string)
                            // The OK button wraps DialogConfirmLambda for this fragment in an
                            // ActionClickListener; because the dialog is not cancelable, back
                            // presses and outside taps do not close it.
                            val listener =  DialogConfirmLambda(frag)

                            val builder = AlertDialog.Builder(this)
                            builder.setMessage(messageBody)
                                .setCancelable(false)
                                .setTitle(messageTitle)
                                .setPositiveButton( ok,
                                    ActionClickListener(listener)
                                )
                            builder.create()?.show()

                        }
                    } else {
                        // Only register while the start drawer is closed (or absent)
                        if (!frag.drawerLayout!!.isDrawerOpen(GravityCompat.START)) {
                            frag.registerUpdateReceiver()
                        }
                    }
                }
            }
        }
    }
}
