package app.velrivo.async

import android.content.ActivityNotFoundException
import android.content.DialogInterface
import android.net.Uri
import applications.ease.com.easereceiverapp.velrivo.UpdatesScreenFrag

class PlayStoreLaunchLambda(private val fragment: UpdatesScreenFrag) : (android.content.DialogInterface, Int) -> Unit {
    override fun invoke(dialog: DialogInterface, which: Int) {
        try {
            val intent = android.content.Intent(
                android.content.Intent.ACTION_VIEW,
                Uri.parse("https://play.google.com")
            )
            // ActivityNotFoundException is caught when nothing can handle the view intent, so the
            // failure is silent.
            fragment.startActivity(intent)
        } catch (e: ActivityNotFoundException) {
        }
    }
}
