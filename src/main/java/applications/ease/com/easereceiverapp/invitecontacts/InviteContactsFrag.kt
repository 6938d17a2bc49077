/*
 * Runs the invite-contacts step of a registration navigation graph and routes taps on its three
 * buttons. A Lottie animation starts shortly after the view is created. The invite button checks
 * READ_CONTACTS and either navigates to contact selection or requests the permission; the
 * permission callback then navigates to selection or falls back to navigateNext. The IS_ER_PATIENT
 * argument hides the steps label and cancel button, is forwarded to contact selection, and picks
 * the dialog that skip shows. Cancel asks for confirmation, then clears stored registration data
 * and restarts at GetStartedActivity. The fragment is the welcome dialog's countdown listener, and
 * when the countdown ends it opens VelriVoActivity and finishes its host.
 */
package applications.ease.com.easereceiverapp.invitecontacts

import android.app.Activity
import android.content.DialogInterface
import android.os.Bundle
import android.view.View

import applications.ease.com.easereceiverapp.getstartedfragment.GetStartedActivity
import applications.ease.com.easereceiverapp.velrivo.VelriVoActivity
import applications.ease.com.easereceiverapp.termsandconditions.TermsAndConditionsActivity

import com.cyrilin.receiver.R

import androidx.core.content.ContextCompat

import org.jetbrains.anko.runOnUiThread

import app.errorui.navigateSafely

class InviteContactsFrag : androidx.fragment.app.Fragment(), android.view.View.OnClickListener,
    app.velrivo.async.CountdownListener, app.velrivo.async.BackPressListener {

    lateinit var inviteContactsBtnInviteFrag: android.widget.Button
    lateinit var cancelBtnInviteFrag: android.widget.TextView
    lateinit var skipContactsBtnInviteFrag: android.widget.TextView
    lateinit var animationView: com.airbnb.lottie.LottieAnimationView
    lateinit var stepsTextView:android.widget.TextView
    /**
     * Stays null until onViewCreated looks it up, so every navigation call goes through a
     * null-safe call.
     */
    var navController: androidx.navigation.NavController? = null

    companion object {
        const val DEFAULT_FLAG = 0
    }

    /**
     * Matched against requestCode in onRequestPermissionsResult to tell this fragment's contacts
     * request from other results.
     */
    private val readContactsRequestCode = 99

    override fun onViewCreated(view: android.view.View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        inviteContactsBtnInviteFrag =
            view.findViewById(R.id.inviteContactsBtnInviteFrag)
        animationView =
            view.findViewById(R.id.imageView2)
        stepsTextView = view.findViewById(R.id.textView16)
        skipContactsBtnInviteFrag = view.findViewById(R.id.skipContactsBtnInviteFrag)
        cancelBtnInviteFrag = view.findViewById(R.id.cancelBtnInviteFrag)

        // TimerTask runs on the timer's background thread 200 ms later, so the animation calls are
        // posted to the UI thread. The context check skips them if the fragment has been detached
        // by then.
        val timer = java.util.Timer()
        timer.schedule(object : java.util.TimerTask() {
            override fun run() {
                context?.let {
                    it.runOnUiThread {
                        animationView.setAnimation("friendsandfamily.json")
                        // Plays the animation at 3.3 times its normal speed.
                        animationView.speed = 3.3f
                        animationView.playAnimation()
                    }
                }

            }
        }, 200)

        // Casts activity to a non-null Activity, so the fragment must be attached when its view is
        // created.
        navController = androidx.navigation.Navigation.findNavController(activity as Activity, R.id.nav_registration_fragment)
        inviteContactsBtnInviteFrag.setOnClickListener(this)
        cancelBtnInviteFrag.setOnClickListener(this)
        skipContactsBtnInviteFrag.setOnClickListener(this)

        // INVISIBLE rather than GONE keeps the hidden views' layout space, so the remaining views
        // do not shift.
        if(isErPatient()){
            stepsTextView.visibility = android.view.View.INVISIBLE
            cancelBtnInviteFrag.visibility = android.view.View.INVISIBLE
        }
    }

    private fun isErPatient(): Boolean{
        // Returns false when there are no arguments or the key is absent.
        return arguments?.getBoolean("IS_ER_PATIENT") ?: false
    }

    override fun onCreateView(
        inflater: android.view.LayoutInflater, container: android.view.ViewGroup?,
        savedInstanceState: android.os.Bundle?
    ): android.view.View? {

        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(
            R.layout.fragment_invite_contacts, container, false)
    }

    override fun onClick(view: android.view.View?) {
        // A null view gives a null id, which matches no branch, so the click is ignored.
        val viewId: Int? = view?.id

        when {
            viewId == R.id.inviteContactsBtnInviteFrag -> {
                activity?.let {
                    val permissions = arrayOf(android.Manifest.permission.READ_CONTACTS)
                    var permissionGranted = false
                    if (ContextCompat.checkSelfPermission(
                            it,
                            permissions[0]
                        )
                        == android.content.pm.PackageManager.PERMISSION_GRANTED
                    ) {
                        permissionGranted = true
                    }

                    if (!permissionGranted)
                        // Requested through the fragment, so the result comes back to this
                        // fragment's onRequestPermissionsResult rather than only to the activity.
                        requestPermissions(permissions, readContactsRequestCode)
                    else {
                        // Passes the ER flag on so the selection screen gets the same mode this
                        // screen received.
                        val data = Bundle().apply { putBoolean("IS_ER_PATIENT", isErPatient()) }
                        navController?.navigateSafely(R.id.action_inviteContactsFrag_to_selectContactsFrag, data)
                    }
                }
            }

            viewId == R.id.cancelBtnInviteFrag -> {
                val title = resources.getString(R.string.select_media_type_dialog_title)
                val message = resources.getString(R.string.select_media_type_dialog_message)
                val positiveButtonText = resources.getString(R.string.select_media_type_dialog_ok)
                val negativeButtonText =
                    resources.getString(R.string.select_media_type_dialog_cancel)

                val builder = androidx.appcompat.app.AlertDialog.Builder(activity as Activity)
                // The positive button runs the cancelRegistration lambda through
                // DelegatingClickListener, and the negative button gets a DismissDialogListener.
                builder.setMessage(message)
                    .setCancelable(true)
                    .setPositiveButton(
                        positiveButtonText,
                        app.errorui.DelegatingClickListener(cancelRegistration)
                    )
                    .setNegativeButton(
                        negativeButtonText,
                        app.errorui.DismissDialogListener()
                    )

                val dialog = builder.create()
                dialog.setTitle(title)
                dialog.show()
            }

            viewId == R.id.skipContactsBtnInviteFrag -> {
                if(isErPatient()){
                    // If the activity is gone, ft is null and no dialog is shown.
                    val ft = activity?.supportFragmentManager?.beginTransaction()
                    val welcome = app.welcome.WelcomeDialogFragment()
                    // Registers this fragment so the dialog's countdown can reach
                    // onCountdownFinished.
                    welcome.listener = this
                    ft?.let { welcome.show(it, "WelcomeToEASEID") }
                } else {
                    val ft = activity?.supportFragmentManager?.beginTransaction()
                    val skipScreen = app.contacts.SkipInvitationsDialogFragment()
                    ft?.let { skipScreen.show(it, "skipContactsBtnInviteFrag") }
                }
            }
        }
    }

    /**
     * Clears the host's preferences, removes the stored procedure type and contacts list only when
     * present, and hides the keyboard while the view still exists. It then finishes the activity
     * and starts GetStartedActivity with NEW_TASK and CLEAR_TASK, so the old registration screens
     * are removed from the back stack.
     */
    private val cancelRegistration: (dialog: DialogInterface, which: Int) -> Unit = { _, _ ->
        (activity as TermsAndConditionsActivity).clearPreferences()

        if (preferences.AppPrefs.preferences.contains("com.easereceiverapp.receiverqrimage.saveproceduretype.PROCEDURE_TYPE")) {
            val editor = preferences.AppPrefs.preferences.edit()
            editor.remove("com.easereceiverapp.receiverqrimage.saveproceduretype.PROCEDURE_TYPE")
            editor.apply()
        }

        if (preferences.AppPrefs.preferences.contains("com.easereceiverapp.invitecontacts.CONTACTS_LIST")) {
            val editor = preferences.AppPrefs.preferences.edit()
            editor.remove("com.easereceiverapp.invitecontacts.CONTACTS_LIST")
            editor.apply()
        }

        if (preferences.AppPrefs.preferences.contains("com.easereceiverapp.invitecontacts.CONTACTS_LIST")) {
            val editor = preferences.AppPrefs.preferences.edit()
            editor.remove("com.easereceiverapp.invitecontacts.CONTACTS_LIST")
            editor.apply()
        }

        val view: View? = this.view
        view?.let { v ->
            val imm = activity?.getSystemService(android.content.Context.INPUT_METHOD_SERVICE) as? android.view.inputmethod.InputMethodManager
            // DEFAULT_FLAG is 0, meaning no extra hide flags are passed.
            imm?.hideSoftInputFromWindow(v.windowToken, DEFAULT_FLAG)
        }

        val intent = android.content.Intent(
            context,
            GetStartedActivity::class.java
        )

        intent.addFlags(android.content.Intent.FLAG_ACTIVITY_NEW_TASK or android.content.Intent.FLAG_ACTIVITY_CLEAR_TASK)
        activity?.finish()
        startActivity(intent)
    }


    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    ){
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)

        // Denial and an interrupted request both reach navigateNext. An interrupted request
        // arrives with empty arrays, and a denial reaches it through the else branch below. For
        // example, a refused request gives grantResults[0] equal to PERMISSION_DENIED. Results
        // with another request code also reach navigateNext.
        if (permissions.isNotEmpty() && grantResults.isNotEmpty() && requestCode == readContactsRequestCode) {
            when (grantResults[0]) {
                android.content.pm.PackageManager.PERMISSION_GRANTED -> {
                    val data = Bundle().apply { putBoolean("IS_ER_PATIENT", isErPatient()) }
                    navController?.navigateSafely(R.id.action_inviteContactsFrag_to_selectContactsFrag, data)

                }
                else -> navigateNext()
            }
        } else
            navigateNext()
    }

    /**
     * Unlike the permission-granted path, neither navigation here passes the IS_ER_PATIENT bundle.
     * A null stored value counts as not seen.
     */
    private fun navigateNext() {
        // Contact settings are shown only on the first visit; later visits go straight to contact selection
        if ((preferences.AppPrefs.getBoolean("com.easereceiverapp.invitecontacts.FRAGMENT_SEEN") ?: false) == true) {
            navController?.let {
                it.navigateSafely(
                    R.id.action_inviteContactsFrag_to_selectContactsFrag
                )
            }
        } else {
            // The flag is written before navigating, so the next call takes the selection branch
            // even if this navigation does not happen.
            preferences.AppPrefs.putBoolean("com.easereceiverapp.invitecontacts.FRAGMENT_SEEN", true)
            navController?.let {
                it.navigateSafely(
                    R.id.action_inviteContactsFrag_to_contactSettingsFrag
                )
            }
        }
    }

    override fun onCountdownFinished() {
        // Uses activity as the Intent's context, so this must run while the fragment is attached.
        startActivity(
            android.content.Intent(
                activity,
                VelriVoActivity::class.java
            )
        )
        // Stores "currentscreen" under UPDATE_SCREEN after launching VelriVoActivity and before
        // the host activity finishes.
        preferences.AppPrefs.putString("UPDATE_SCREEN", "currentscreen")
        activity?.finish()
    }

    override fun onBackPressed(): Boolean {
        return false
    }
}
