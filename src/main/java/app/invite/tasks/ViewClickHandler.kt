/*
 * Click listener whose type code picks the action. 0 treats the target as a RegisterPatientFrag,
 * removes its date selector and shows the registration controls again. Any other value treats it
 * as a SpeakerTileView, passes the tap to its listener if one is set and hides the more-options
 * menu.
 */
package app.invite.tasks

import android.view.View
import applications.ease.com.easereceiverapp.registeruser.RegisterPatientFrag
import applications.ease.com.easereceiverapp.videoConference.videoCallsV2.SpeakerTileView

class ViewClickHandler(private val target: Any, private val type: Int) : View.OnClickListener {
    override fun onClick(targetView: View?) {
        when (type) {
            0 -> {
                val frag = target as RegisterPatientFrag
                frag.removeDateSelector()
                frag.showRegisterControls()
            }
            else -> {
                val view = target as SpeakerTileView
                view.speakerTileViewClickListener?.onTileClicked()
                view.setMoreOptionsVisible(false)
            }
        }
    }
}
