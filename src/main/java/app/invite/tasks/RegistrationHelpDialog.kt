/*
 * Shows the registration help layout as a full-screen dialog. onCreateDialog builds a plain Dialog
 * with a black background, the help layout and the DialogAnimation window animation. onStart then
 * stretches the window to match its parent, and onViewCreated wires the back button to dismiss.
 */
package app.invite.tasks

import android.app.Activity
import android.app.Dialog
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.fragment.app.DialogFragment
import com.cyrilin.receiver.R

class RegistrationHelpDialog:DialogFragment {
    lateinit var backButton:ImageView
    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        super.onCreateDialog(savedInstanceState)
        // The cast throws if the fragment is not attached to an activity.
        val dialog = Dialog(activity as Activity)
        val view = activity?.layoutInflater?.inflate(R.layout.fragment_registration_help,null)

        dialog.window?.setBackgroundDrawable(ColorDrawable(Color.BLACK))
        dialog.window?.setContentView(view)
        dialog.window?.attributes?.windowAnimations = R.style.DialogAnimation

        // Touches outside never close the dialog; the back button's dismiss is the way out offered
        // here.
        dialog.setCanceledOnTouchOutside(false)

        return dialog

    }

    constructor():super()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.fragment_registration_help,container,false)
        return view
    }

    override fun onStart() {
        super.onStart()
        // Runs on every start, so the full-screen size is applied again each time the dialog
        // becomes visible.
        dialog?.window?.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // backButton is lateinit and set only here; reading it before onViewCreated throws.
        backButton = view.findViewById(R.id.backButton)
        backButton.setOnClickListener {
            dismiss()
        }
    }
}
