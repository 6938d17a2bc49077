/*
 * Shows a full-screen error overlay whose title, description and button label come from fields the
 * caller sets before the fragment is shown. onCreateDialog builds a translucent, untitled dialog
 * over a dimmed black background. onStart then stretches its window to fill the screen, and
 * onViewCreated copies the three texts into the inflated layout and attaches
 * MultiActionClickListener2 to the button.
 */
package app.errorui

import android.app.Activity
import android.app.Dialog
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import app.contacts.MultiActionClickListener2
import com.cyrilin.receiver.R

class GenericErrorDialogFragment : DialogFragment() {

    /**
     * These fields are read only in onViewCreated, so they must be set before the view is created;
     * null leaves the matching view blank.
     */
    var titleText: String? = null
    var descriptionText: String? = null
    var buttonText: String? = null
    var onRetryListener: (() -> Unit)? = null

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = Dialog(activity as Activity, android.R.style.Theme_Translucent_NoTitleBar)
        val inflater = activity?.layoutInflater
        val contentView = inflater?.inflate(R.layout.fragment_generic_error_dialog, null)

        // An alpha of 200 out of 255 keeps the black backdrop mostly opaque.
        val dimBackground = ColorDrawable(Color.BLACK).apply { alpha = 200 }
        dialog.window?.setBackgroundDrawable(dimBackground)
        dialog.window?.setContentView(contentView)
        val params = dialog.window?.attributes
        params?.windowAnimations = R.style.DialogAnimation
        // Taps outside the dialog do not dismiss it.
        dialog.setCanceledOnTouchOutside(false)
        return dialog
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_generic_error_dialog, container, false)
    }

    override fun onStart() {
        super.onStart()
        dialog?.window?.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        val titleView = this.view?.findViewById<TextView>(R.id.titleTextView)
        val descView = this.view?.findViewById<TextView>(R.id.descriptionTextView)
        val btn = this.view?.findViewById<Button>(R.id.userEjectedButton)

        titleView?.text = titleText
        descView?.text = descriptionText
        btn?.setText(buttonText)
        btn?.setOnClickListener(MultiActionClickListener2(this, 1))
    }
}
