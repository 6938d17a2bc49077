/*
 * Handles a click by kind. With 0, the invited-contacts page opens its resend screen when
 * READ_CONTACTS is granted, and otherwise asks for that permission instead. Any other kind
 * forwards the click to the speaker tile's listener.
 */
package app.contacts

import android.Manifest
import android.content.pm.PackageManager
import android.view.View
import androidx.core.content.ContextCompat
import applications.ease.com.easereceiverapp.invitecontacts.InvitedContactsFragment
import applications.ease.com.easereceiverapp.videoConference.videoCallsV2.SpeakerTileView

/**
 * fragment is typed Any because, depending on kind, it holds either an InvitedContactsFragment or
 * a SpeakerTileView.
 */
class InvitedContactsClickListener(val fragment: Any, val kind: Int
) : View.OnClickListener {
    override fun onClick(v: View) {
        when (kind) {
            0 -> {
                val fragment = fragment as InvitedContactsFragment
                val activity = fragment.activity
                // With no activity the click is ignored.
                if (activity != null) {
                    if (ContextCompat.checkSelfPermission(activity, Manifest.permission.READ_CONTACTS) != PackageManager.PERMISSION_GRANTED) {
                        // READ_CONTACTS_REQUEST_CODE is passed as the request code, so the permission result
                        // arrives tagged with that value.
                        fragment.requestPermissions(arrayOf(Manifest.permission.READ_CONTACTS), InvitedContactsFragment.READ_CONTACTS_REQUEST_CODE)
                    } else {
                        // On this click, the resend screen opens only when the permission was
                        // already granted.
                        fragment.openResendScreen()
                    }
                }
            }

            else -> (fragment as SpeakerTileView).speakerTileViewClickListener?.onTileClicked()
        }
    }
}
