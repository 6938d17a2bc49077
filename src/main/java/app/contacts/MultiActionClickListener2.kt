/*
 * Picks one of three click actions by type and casts target to match. Type 0 navigates from the
 * invited-contacts fragment with a bundle holding a resend flag and the fragment's invited
 * contacts. Type 1 closes an error dialog and then runs its retry callback. Any other value
 * reports a speaker tile tap. A type paired with the wrong target fails the cast with
 * ClassCastException.
 */
package app.contacts

import android.os.Bundle
import android.view.View
import app.errorui.GenericErrorDialogFragment
import app.errorui.navigateSafely
import applications.ease.com.easereceiverapp.invitecontacts.InvitedContactsFragment
import applications.ease.com.easereceiverapp.videoConference.videoCallsV2.SpeakerTileView
import com.cyrilin.receiver.R

class MultiActionClickListener2(
    private val target: Any, private val type: Int
) : View.OnClickListener {
    override fun onClick(view: View?) {
        when (type) {
            0 -> {
                val fragment = target as InvitedContactsFragment
                fragment.apply {
                    // Bundle keys are plain strings, so the destination must read them under
                    // exactly these names. The resend flag is always true here.
                    val bundle = Bundle()
                    bundle.putBoolean("RESEND_TO_CONTACTS_ARG", true)
                    bundle.putParcelableArrayList("SAVED_CONTACTS_ARG", invitedContacts)
                    navController?.navigateSafely(R.id.action_invitedContactsFrag_to_confirmSMSfrag, bundle)
                }
            }

            1 -> {
                val dialog = target as GenericErrorDialogFragment
                // The dialog is dismissed before retry runs. When no retry callback is set, only
                // the dismiss happens.
                dialog.apply {
                    dismiss()
                    onRetryListener?.invoke()
                }
            }

            else -> {
                val speakerTileView = target as SpeakerTileView
                // Passes the unpin button's visibility as isPinningRequested but leaves that
                // button's visibility unchanged.
                speakerTileView.speakerTileViewClickListener?.apply {
                    val btn = speakerTileView.unpinTileButton
                    val isPinningRequested = btn != null && btn.visibility == View.VISIBLE
                    onTileClick(speakerTileView.position, isPinningRequested)
                }
            }
        }
    }
}
