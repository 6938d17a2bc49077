/*
 * Shows the updates screen's session-ended dialog, passing false, an empty Bundle and null as
 * arguments.
 */
package app.velrivo.async

import android.os.Bundle

import applications.ease.com.easereceiverapp.velrivo.UpdatesScreenFrag

    class UpdatesScreenRunnable(private val mainFrag: UpdatesScreenFrag) : Runnable {
        override fun run() {
            mainFrag.showSessionEndedDialogInstance(false, Bundle(), null)
        }
    }
