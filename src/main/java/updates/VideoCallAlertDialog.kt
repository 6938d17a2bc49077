package updates

import android.app.Dialog
import android.os.Bundle
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import androidx.navigation.Navigation
import app.errorui.navigateSafely
import app.updates.UpdatesManager
import app.velrivo.async.NewUpdate
import applications.ease.com.easereceiverapp.utilsclasses.MyApplication
import com.cyrilin.receiver.R

/**
 * Tells the user of a video call update (in-app, before Android 8): Join opens the ringing screen
 * with the update, Decline drops the update and lets the updates screen go on.
 */
class VideoCallAlertDialog : DialogFragment() {
    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        // A null update gives a dialog with no message text, and Decline then passes null on.
        val update = arguments?.getParcelable<NewUpdate>("UPDATE_DETAILS_ARG")
        // Back presses and outside taps are ignored. Only Join or Decline closes the dialog.
        isCancelable = false
        // Join forwards the dialog's own arguments unchanged to the ringing screen.
        return AlertDialog.Builder(requireActivity())
            .setTitle(R.string.incoming_video_call)
            .setMessage(update?.message?.text)
            .setPositiveButton(R.string.join) { _, _ ->
                Navigation.findNavController(requireActivity(), R.id.nav_screen_updates)
                    .navigateSafely(R.id.action_updatesScreenFrag_to_receivedVideoCall, arguments)
            }
            .setNegativeButton(R.string.decline) { _, _ ->
                UpdatesManager.UpdateRemover.removeUpdate(update)
                // Only Decline clears isLocked. Join leaves it as it was.
                MyApplication.isLocked = false
            }
            .create()
    }
}
