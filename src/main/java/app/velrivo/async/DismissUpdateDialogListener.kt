/*
 * Handles the missed-video-call button by clearing MyApplication.isLocked, removing the given
 * update through UpdatesManager, then dismissing the owning dialog.
 */
package app.velrivo.async

import android.view.View
import applications.ease.com.easereceiverapp.utilsclasses.MyApplication
import app.updates.UpdatesManager

    class DismissUpdateDialogListener(
        private val messageReceivedObject: NewUpdate?,
        private val mainFrag: MissedVideoCallDialog)
        :
            View.OnClickListener
    {
        override fun onClick(v: View?) {
            MyApplication.isLocked = false
            UpdatesManager.UpdateRemover.removeUpdate(messageReceivedObject)
            // Does nothing when the fragment currently has no dialog.
            mainFrag.dialog?.dismiss()
        }
    }
