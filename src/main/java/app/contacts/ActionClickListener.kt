/*
 * Runs one of three click actions chosen by type and casts target to the class that action needs.
 * Type 0 navigates from the invited-contacts fragment, type 1 opens a web page from the
 * registration fragment, and any other value reports a speaker tile tap. Callers must pair type
 * with a matching target, or the cast throws ClassCastException.
 */
package app.contacts

import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import android.view.View
import app.errorui.navigateSafely
import applications.ease.com.easereceiverapp.invitecontacts.InvitedContactsFragment
import applications.ease.com.easereceiverapp.registeruser.RegisterPatientFrag
import applications.ease.com.easereceiverapp.videoConference.videoCallsV2.SpeakerTileView
import com.cyrilin.receiver.R

class ActionClickListener(
    private val target: Any,
    private val type: Int
) : View.OnClickListener {

    override fun onClick(view: View?) {
        when (type) {
            0 -> {
                val fragment = target as InvitedContactsFragment
                fragment.navController?.navigateSafely(
                    R.id.action_invitedContactsFrag_to_updateScreen
                )
            }
            1 -> {
                val fragment = target as RegisterPatientFrag
                val activity = fragment.activity
                try {
                    // The page opens in whatever app handles ACTION_VIEW. Nothing starts when the
                    // fragment has no activity, and a missing handler is caught here.
                    val intent = Intent(Intent.ACTION_VIEW)
                    intent.data =
                        Uri.parse("https://www.support-portal.example/faq")
                    if (activity != null) {
                        activity.startActivity(intent)
                    }
                } catch (e: NullPointerException) {
                } catch (ex: ActivityNotFoundException) {
                }
            }
            else -> {
                val speakerTileView = target as SpeakerTileView
                speakerTileView.speakerTileViewClickListener?.apply {
                    val btn = speakerTileView.unpinTileButton
                    // The unpin button's visibility is passed as isPinningRequested along with the
                    // tile position. After the callback the button is hidden, even when no
                    // listener is set.
                    val isPinningRequested = btn != null && btn.visibility == View.VISIBLE
                    onTileClick(speakerTileView.position, isPinningRequested)
                }
                speakerTileView.unpinTileButton?.visibility = View.INVISIBLE
            }
        }
    }
}
