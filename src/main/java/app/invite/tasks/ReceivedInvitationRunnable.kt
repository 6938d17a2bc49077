/*
 * Chooses where the user goes once an invitation response arrives, reading the facility photo and
 * video flags from the response body. Emergency or primary users go straight to the content screen
 * with those flags. Other users either get a confirmation overlay with a sound when following an
 * additional patient, or a welcome dialog that keeps a reference back to the invitation fragment.
 * Every branch touches views or navigation, so it must run on the main thread.
 */
package app.invite.tasks

import org.jetbrains.anko.runOnUiThread
import android.app.Activity
import android.media.MediaPlayer
import android.os.Bundle
import android.view.View
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentTransaction
import app.sound.SoundHolder
import androidx.navigation.Navigation
import app.errorui.PlaybackCompletionListener
import app.errorui.PlaySoundOnUiThread
import app.errorui.navigateSafely
import app.welcome.WelcomeDialogFragment
import applications.ease.com.easereceiverapp.registeruser.ReceivedInvitationFrag
import applications.ease.com.easereceiverapp.utilsclasses.MyApplication
import com.cyrilin.receiver.R
import retrofit2.Response

/**Routes the user after the invitation response: to content for ER patients, to the follow confirmation, or to the welcome dialog*/
internal class ReceivedInvitationRunnable(
    private val fragment:ReceivedInvitationFrag,
    private val isEmergency:Boolean,
    private val isPrimaryUser:Boolean,
    private val response:Response<RegistrationResponse>):Runnable{

    override fun run() {
        // A primary user is routed the same way as an emergency.
        val isER = isEmergency || isPrimaryUser
        // Retrofit's body() is null for an unsuccessful response, so both flags below fall back to
        // true, and a 500 reply, for example, allows photos and videos.
        val registrationResponse =
            response.body()

        val allowPhotos = registrationResponse?.allowPhotos ?: true
        val allowVideos = registrationResponse?.allowVideos ?: true
        val fm: FragmentManager?
        var ft: FragmentTransaction? = null
        fragment.apply {
            if (isER) {

                val contentArgs = Bundle()
                contentArgs.putBoolean(
                    "IS_ER_PATIENT",
                    true
                )
                contentArgs.putBoolean("FACILITY_ALLOW_PHOTO", allowPhotos)
                contentArgs.putBoolean("FACILITY_ALLOW_VIDEO", allowVideos)


                var navController = (activity as Activity).let {
                    Navigation.findNavController(
                        it, R.id.nav_registration_fragment
                    )
                }
                navController.navigateSafely(
                    R.id.action_receivedInvitationFrag_to_contentFrag,
                    contentArgs,
                )

            } else {

                // When this is set, no navigation happens, and the user stays on this screen with
                // the overlay and confirmation layout shown.
                if (followAdditionalPatient) {
                    try {
                        val mp = MediaPlayer.create(
                            MyApplication.instance.applicationContext,
                            R.raw.greenbutton
                        )
                        SoundHolder.player = mp
                        mp?.setOnCompletionListener(
                            PlaybackCompletionListener()
                        )
                        MyApplication.instance.applicationContext.runOnUiThread(PlaySoundOnUiThread)
                    } catch (e: Exception) { }
                    overlayImage.visibility = View.VISIBLE
                    confirmationLayout.visibility = View.VISIBLE
                } else {
                    // With no attached activity, the manager and transaction stay null and the
                    // dialog is never shown.
                    fm =
                        activity?.supportFragmentManager
                    ft =
                        fm?.beginTransaction()
                    val dialog = WelcomeDialogFragment()
                    dialog.receivedInvitationFragment =
                        this@ReceivedInvitationRunnable.fragment
                    // DialogFragment.show with a transaction adds the dialog and commits that
                    // transaction.
                    ft?.let { dialog.show(it, "WelcomeToEASEID") }
                }
            }
        }
    }

}
