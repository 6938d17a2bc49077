/*
 * Serves as a dialog click handler that runs the given callback and then opens this app's store
 * listing. It tries the market: scheme first and falls back to the web page when no activity can
 * handle that.
 */
package app.errorui

import android.content.ActivityNotFoundException
import android.content.DialogInterface
import android.content.Intent
import android.net.Uri
import androidx.fragment.app.FragmentActivity

class PlayStoreOpener(
    val activity: FragmentActivity,
    val callback: () -> Unit
) : (DialogInterface, Int) -> Unit {

    override fun invoke(dialog: DialogInterface, which: Int) {
        callback()

        // These flags open the store in its own document task and keep that activity out of the
        // back-stack history.
        val flags = Intent.FLAG_ACTIVITY_NO_HISTORY or
                Intent.FLAG_ACTIVITY_NEW_DOCUMENT or
                Intent.FLAG_ACTIVITY_MULTIPLE_TASK

        try {
            activity.startActivity(
                Intent(
                    Intent.ACTION_VIEW,
                    Uri.parse("market://details?id=com.cyrilin.receiver")
                ).apply { addFlags(flags) }
            )
        } catch (e: ActivityNotFoundException) {
            activity.startActivity(
                Intent(
                    Intent.ACTION_VIEW,
                    Uri.parse("https://play.google.com/store/apps/details?id=com.cyrilin.receiver")
                )
            )
        }
    }
}
