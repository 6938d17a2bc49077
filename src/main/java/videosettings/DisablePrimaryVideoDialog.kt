/*
 * Confirmation dialog asking whether to disable primary video, with message text chosen from the
 * PRIMARY_USER_ARG and DELETE_CONTACT_ON_COMPLETION arguments. Its own translucent dialog window
 * is built in onCreateDialog, while onViewCreated binds the views, shows a progress HUD and wires
 * both buttons to dismissWithResult. That method reports the choice and the delete flag to the
 * listener once, and onDestroyView dismisses the HUD created in onViewCreated.
 */
package videosettings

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
import androidx.navigation.Navigation
import com.cyrilin.receiver.R
import com.kaopiz.kprogresshud.KProgressHUD

class DisablePrimaryVideoDialog : DialogFragment() {

    lateinit var updatePrimaryButton: Button
    lateinit var cancelUpdatePrimary: Button
    lateinit var disablePrimaryText: TextView

    /**
     * Set by the caller before a button is pressed; cleared after the first result so it is
     * notified at most once.
     */
    var listener: ConfirmListener? = null
    private var progressHud: KProgressHUD? = null

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        // The dialog the superclass returns is discarded in favour of the translucent, title-less
        // one built below.
        super.onCreateDialog(savedInstanceState)

        val dialog = Dialog(
            activity as Activity,
            android.R.style.Theme_Translucent_NoTitleBar
        )
        val view = activity?.layoutInflater
            ?.inflate(R.layout.fragment_confirm_disable_primary_video, null)

        // Semi-transparent black background
        val colorDrawable = ColorDrawable(Color.BLACK)
        // Alpha runs from 0 to 255, so 200 keeps the black backdrop about 78% opaque.
        colorDrawable.alpha = 200
        dialog.window?.setBackgroundDrawable(colorDrawable)
        dialog.window?.setContentView(view)

        // Set custom animations
        val layoutParams = dialog.window?.attributes
        // Enter and exit animations are taken from the DialogAnimation style through the window
        // attributes.
        layoutParams?.windowAnimations = R.style.DialogAnimation

        // Set dismiss on touch outside
        dialog.setCanceledOnTouchOutside(true)
        return dialog
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(
            R.layout.fragment_confirm_disable_primary_video,
            container, false
        )
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // These lateinit fields are set here, so touching them before onViewCreated throws
        // UninitializedPropertyAccessException.
        updatePrimaryButton = view.findViewById(R.id.updatePrimaryButton)
        cancelUpdatePrimary = view.findViewById(R.id.cancelUpdatePrimary)
        disablePrimaryText = view.findViewById(R.id.disablePrimaryText)

        val activity = activity as Activity
        // Look up the nav controller of the screen-updates host
        Navigation.findNavController(activity, R.id.nav_screen_updates)

        // Show loading spinner; it goes with this dialog's view
        progressHud = KProgressHUD.create(activity)
            .setStyle(KProgressHUD.Style.SPIN_INDETERMINATE)
            .setAnimationSpeed(2)
            .setDimAmount(0.5f)
            .show()

        // Get arguments
        val primaryUser = arguments?.getBoolean("PRIMARY_USER_ARG") ?: false
        // Missing arguments or keys read as false.
        val deleteContact = arguments?.getBoolean("DELETE_CONTACT_ON_COMPLETION") ?: false

        val updateText = if (primaryUser) getString(R.string.disable_video_for_device_msg) else getString(R.string.disable_video_for_contact_msg)
        disablePrimaryText.text = updateText
        // The delete message overrides either default, e.g. primaryUser true and deleteContact
        // true still shows the delete text.
        if (deleteContact){
            disablePrimaryText.text = getString(R.string.delete_primary_video_contact_msg)
        }

        // Confirm or cancel the change
        updatePrimaryButton.setOnClickListener { dismissWithResult(true) }
        cancelUpdatePrimary.setOnClickListener { dismissWithResult(false) }
    }

    override fun onDestroyView() {
        // Dismissed before the view goes away so the spinner does not outlast the dialog.
        progressHud?.dismiss()
        super.onDestroyView()
    }

    /**
     * The listener is cleared after its call, so a second tap on either button dismisses again but
     * reports nothing more.
     */
    fun dismissWithResult(result: Boolean){
        dialog?.dismiss()
        // Get arguments
        val deleteContact = arguments?.getBoolean("DELETE_CONTACT_ON_COMPLETION") ?: false
        listener?.onConfirmed(result, deleteContact)
        listener = null
    }

    companion object {
        const val DEFAULT_ARG = 0
    }
}
