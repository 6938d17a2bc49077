/*
 * Callback taking a Context that ignores it and only dismisses the fragment's progress HUD, if
 * any.
 */
package app.velrivo.async

import android.content.Context
import applications.ease.com.easereceiverapp.velrivo.UpdatesScreenFrag

    class ProgressHideAction(private val mainFrag: UpdatesScreenFrag) : Function1<Context, Unit> {
        override fun invoke(options: Context) {
            mainFrag.progressHud?.dismiss()
        }
    }
