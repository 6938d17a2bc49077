/*
 * A Runnable that carries out a deferred navigation selected by an integer action code. Action 0
 * casts the fragment to ContactDetailsFragment and navigates to the invited-contact destination,
 * passing the payload as a Bundle. Any other value casts it to VideoCallReceivedFragment and
 * starts VideoCallsActivity.
 */
package app.contacts.callbacks

import android.os.Bundle
import android.os.Parcelable
import androidx.fragment.app.Fragment
import app.errorui.navigateSafely
import applications.ease.com.easereceiverapp.contacts.ContactDetailsFragment
import applications.ease.com.easereceiverapp.videoConference.VideoCallReceivedFragment
import applications.ease.com.easereceiverapp.videoConference.videoCallsV2.VideoCallsActivity
import com.cyrilin.receiver.R
import android.content.Intent
import app.videocall.ui.VideoCallObject
import app.velrivo.async.NewUpdate

class FragmentRunnable (
    val fragment: Fragment, val payload: Parcelable, val action: Int): Runnable {

    override fun run() {
        // If the fragment or payload does not match the type the action expects, the cast throws
        // ClassCastException.
        if (action == 0) {
            with((fragment as ContactDetailsFragment)) {
                navController?.navigateSafely(R.id.contactDetails_to_invitedContact, payload as Bundle) }
        }
        else {
            val videoFragment = fragment as VideoCallReceivedFragment
            with(videoFragment) {
                // The update read from the fragment's arguments may be null and is passed on
                // unchanged.
                val update = arguments?.getParcelable<NewUpdate>("UPDATE_DETAILS_ARG")
                val intent = Intent(context, VideoCallsActivity::class.java)
                intent.putExtra("update", update)
                intent.putExtra("VIDEO_OBJECT_ARG", payload as VideoCallObject)
                startActivity(intent)
                activity?.finish()
                dismissProgress()
            }
        }
    }
}
