/*
 * Shows a translucent, dimmed confirmation dialog that the user can leave only through its OK
 * button. Pressing OK navigates on and dismisses the dialog. onCreateDialog builds the window and
 * sets an inflated layout as its content. onCreateView inflates the same layout again, and
 * onViewCreated looks up the navigation controller and attaches the click handler to that second
 * view. Because navController is filled in only in onViewCreated, a click can navigate only after
 * that step has run.
 */
package app.contacts

import android.app.Activity
import android.app.Dialog
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.Button
import androidx.core.view.ViewCompat
import androidx.fragment.app.DialogFragment
import androidx.navigation.NavController
import androidx.navigation.Navigation
import app.errorui.navigateSafely
import com.cyrilin.receiver.R

/**
 * Simple "invites scheduled" confirmation dialog. Dismisses itself and
 * navigates to the QR receiver screen.
 */
class InvitesScheduledDialogFrag : DialogFragment(), View.OnClickListener {
    /**
     * Stays null until onViewCreated, and onClick skips navigation while it is null.
     */
    var navController: NavController? = null

    override fun onClick(v: View?) {
        val id = v?.id
        // Clicks from any other view, or with a null view, do nothing.
        if (id != null && id == R.id.okBtnInvitesScheduled) {
            val nav = navController

            if (nav != null) {
                nav.navigateSafely(R.id.action_addContactFrag_to_lanneNex)
            }

            // Dismissed even when navigation was skipped.
            dialog?.dismiss()
        }
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        super.onCreateDialog(savedInstanceState)
        // The cast throws if the fragment is not attached to an activity.
        val dialog = Dialog(activity as Activity, android.R.style.Theme_Translucent_NoTitleBar)
        val contentView = activity?.getLayoutInflater()?.inflate(R.layout.fragment_invites_scheduled, null)
        // The mask is opaque black; alpha 200 out of 255 turns it into a dim backdrop, roughly 78%
        // opaque.
        val colorDrawable = ColorDrawable(ViewCompat.MEASURED_STATE_MASK)

        colorDrawable.alpha = 200

        val window = dialog.getWindow()

        if (window != null) {
            window.setBackgroundDrawable(colorDrawable)
        }

        dialog.window?.setContentView(contentView)

        val window2 = dialog.getWindow()

        var windowAttributes: WindowManager.LayoutParams? = null

        if (window2 != null) {
            windowAttributes = window2.attributes
        }

        if (windowAttributes != null) {
            // The animation style is changed on the window's own attributes object.
            windowAttributes.windowAnimations = R.style.DialogAnimation
        }

        // Touches outside the content never close the dialog.
        dialog.setCanceledOnTouchOutside(false)

        return dialog
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        super.onCreateView(inflater, container, savedInstanceState)
        // Stays null when there is no activity, so no view is returned.
        var view: View? = null
        val activity = getActivity()

        if (activity != null) {
            val layoutInflater = activity.getLayoutInflater()

            if (layoutInflater != null) {
                view = layoutInflater.inflate(R.layout.fragment_invites_scheduled, null)
            }
        }
        return view
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Finds the controller of the nav host with this id in the hosting activity;
        // findNavController throws if none is found.
        navController = Navigation.findNavController(activity as Activity, R.id.nav_registration_fragment)
        // The cast requires the OK view to be a Button.
        val ok = view.findViewById<View>(R.id.okBtnInvitesScheduled) as Button
        ok.setOnClickListener(this)
    }
}
