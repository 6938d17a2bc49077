/*
 * Performs one of two screen transitions chosen by an integer type. The two untyped operands must
 * be the classes that branch casts them to, or run throws ClassCastException. The second branch
 * posts a further runnable to the activity's UI thread instead of touching the views itself.
 */
package app.velrivo.async

import android.content.Context
import android.content.Intent
import app.onboarding.ServerContactsList
import applications.ease.com.easereceiverapp.getstartedfragment.GetStartedActivity
import applications.ease.com.easereceiverapp.velrivo.UpdatesScreenFrag
import applications.ease.com.easereceiverapp.videoConference.onboarding.ConfirmVideoConferenceFragment
import retrofit2.Response

// type 0 returns to the get-started screen; any other type passes the server contacts on to the confirm screen.
class ActivityDispatchTask(
    val type: Int,
    val first: Any?,
    val second: Any?
) : Runnable {
    override fun run() {
        when (type) {
            0 -> {
                // The context may be null; then no activity starts, but the fragment's task is
                // still finished below.
                val context = first as Context?
                val fragment = second as UpdatesScreenFrag
                val intent = android.content.Intent(context, GetStartedActivity::class.java).apply {
                    // Assigning flags replaces any other flags, leaving only the no-animation one.
                    flags = Intent.FLAG_ACTIVITY_NO_ANIMATION
                }
                context?.startActivity(intent)
                // finishAffinity closes this activity and those below it with the same affinity,
                // so back cannot return here.
                fragment.activity?.finishAffinity()
            }
            else -> {
                val fragment = first as ConfirmVideoConferenceFragment
                val response = second as Response<*>
                fragment.dismissProgress()
                // Retrofit's body() is null for an unsuccessful response, so a null list can go
                // into the bundle.
                val result = response.body() as ServerContactsList?
                val args = android.os.Bundle().apply {
                    putParcelable("SERVER_CONTACTS_LIST_ARG", result)
                }
                // A detached fragment has no activity, so nothing is posted, though the progress
                // indicator was already dismissed.
                fragment.activity?.runOnUiThread(UiActionRunnable(1, fragment, args))
            }
        }
    }
}
