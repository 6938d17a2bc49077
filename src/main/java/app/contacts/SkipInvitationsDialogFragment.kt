/*
 * Inflates the skip layout and wires its buttons once the view exists. The positive button
 * navigates the registration nav host to R.id.lanneNex and then closes the dialog. The negative
 * button only closes it.
 */
package app.contacts

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import androidx.fragment.app.DialogFragment
import androidx.navigation.Navigation
import app.errorui.navigateSafely
import com.cyrilin.receiver.R

/** Asks whether to skip inviting contacts: yes goes on to the QR waiting screen, no stays. */
class SkipInvitationsDialogFragment : DialogFragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.fragment_skip_invitations, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        view.findViewById<Button>(R.id.skipPositiveBtn).setOnClickListener {
            // The controller is found through the activity's nav host because the dialog's window
            // lies outside that host's view hierarchy.
            Navigation.findNavController(requireActivity(), R.id.nav_registration_fragment).navigateSafely(R.id.lanneNex)
            dismiss()
        }
        view.findViewById<Button>(R.id.skipNegativeBtn).setOnClickListener { dismiss() }
    }
}
