/*
 * Shows the sender's QR image and access code during registration and lets the user continue,
 * cancel the whole registration, open a help page in a browser, or go back to contact selection.
 * onViewCreated binds the views, click listeners, progress HUD and NavController, and onResume
 * then loads the QR image and code from SessionStore and requests a status update. onPause cancels
 * timerTask, and onPatientNotFound also cancels it. Status updates are posted to the UI thread
 * through UpdateStatusRunnable, but only while isProcessing is false. When the countdown finishes,
 * the flow moves on to VelriVoActivity.
 */
package applications.ease.com.easereceiverapp.receiverqrimage

import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.graphics.drawable.Drawable
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.Fragment
import androidx.navigation.NavController
import androidx.navigation.Navigation
import app.contacts.callbacks.FragmentActionRunnable
import app.errorui.DismissDialogListener
import app.errorui.showGenericError
import app.errorui.FunctionClickListener
import app.errorui.navigateSafely
import app.lannenex.tasks.HideContinueButtonRunnable
import app.lannenex.tasks.StatusTimerTask
import app.lannenex.tasks.UpdateStatusRunnable
import app.velrivo.async.CountdownListener
import applications.ease.com.easereceiverapp.getstartedfragment.GetStartedActivity
import applications.ease.com.easereceiverapp.velrivo.VelriVoActivity
import applications.ease.com.easereceiverapp.termsandconditions.TermsAndConditionsActivity
import app.velrivo.async.BackPressListener
import com.bumptech.glide.Glide
import com.bumptech.glide.RequestBuilder
import com.bumptech.glide.load.MultiTransformation
import com.bumptech.glide.request.RequestOptions
import com.cyrilin.receiver.R
import com.kaopiz.kprogresshud.KProgressHUD
import transformations.QrImageTransformation
import preferences.AppPrefs
import session.SessionStore

class LanneNexFrag : Fragment(), View.OnClickListener, CountdownListener, BackPressListener {

    /**
     * Stays null until onViewCreated creates it, which is why hideProgress checks it first.
     */
    var progressHud: KProgressHUD? = null
    /**
     * Every use is a safe call, so a tap on the back-to-contacts control does nothing while this
     * is null.
     */
    var navController: NavController? = null
    var isLoading = false
    /**
     * These lateinit views are bound in onViewCreated, which runs before onResume reads
     * accessCodeQRFrag and qrImageViewQRFrag.
     */
    lateinit var continueBtnQRFrag: Button
    lateinit var cancelRegistrationBtnQRFrag: TextView
    lateinit var openBrowserBtnQRFrag: ImageView
    lateinit var backToSelectContactsBtnFrag: TextView
    lateinit var accessCodeQRFrag: TextView
    lateinit var qrImageViewQRFrag: ImageView
    /**
     * Cancelled through a safe call, so a null task makes onPause and onPatientNotFound skip that
     * step.
     */
    var timerTask: StatusTimerTask? = null
    /**
     * While true, updateStatus drops requests instead of queuing them.
     */
    var isProcessing: Boolean = false

    // Cancels the registration: clears stored registration data and returns to the start screen
    private val cancelRegistration: (DialogInterface, Int) -> Unit = { _, _ ->
        ((activity as TermsAndConditionsActivity).clearPreferences())
        if (AppPrefs.preferences.contains("com.easereceiverapp.receiverqrimage.saveproceduretype.PROCEDURE_TYPE")) {
            val edit = AppPrefs.preferences.edit()
            edit.remove("com.easereceiverapp.receiverqrimage.saveproceduretype.PROCEDURE_TYPE")
            edit.apply()
        }
        if (AppPrefs.preferences.contains("com.easereceiverapp.invitecontacts.CONTACTS_LIST")) {
            val edit = AppPrefs.preferences.edit()
            edit.remove("com.easereceiverapp.invitecontacts.CONTACTS_LIST")
            edit.apply()
        }
        if (AppPrefs.preferences.contains("com.easereceiverapp.invitecontacts.CONTACTS_LIST_RECENTLY_ADDED")) {
            val edit = AppPrefs.preferences.edit()
            edit.remove("com.easereceiverapp.invitecontacts.CONTACTS_LIST_RECENTLY_ADDED")
            edit.apply()
        }
        if (AppPrefs.preferences.contains("com.easereceiverapp.invitecontacts.CONTACTS_LIST")) {
            val edit = AppPrefs.preferences.edit()
            edit.remove("com.easereceiverapp.invitecontacts.CONTACTS_LIST")
            edit.apply()
        }
        view?.let {
            val inputMethodManager = activity?.getSystemService(Context.INPUT_METHOD_SERVICE) as? InputMethodManager
            inputMethodManager?.hideSoftInputFromWindow(it.windowToken, 0)
        }
        val intent = Intent(context, GetStartedActivity::class.java).apply { addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK) }
        activity?.finish()
        startActivity(intent)
    }

    /**
     * After VelriVoActivity starts, "UPDATE_SCREEN" is stored and the host finishes, so this
     * screen leaves the back stack.
     */
    override fun onCountdownFinished() {
        startActivity(Intent(activity, VelriVoActivity::class.java))
        AppPrefs.putString("UPDATE_SCREEN", "currentscreen")
        activity?.finish()
    }

    override fun onClick(view: View?) {
        when (view?.id) {
            // The HUD is hidden and isLoading is cleared, then HideContinueButtonRunnable is
            // posted to the UI thread before a new status update is requested.
            R.id.continueBtnQRFrag -> {
                hideProgress()
                isLoading = false
                activity?.runOnUiThread(HideContinueButtonRunnable(this, 0))
                updateStatus()
            }
            R.id.cancelRegistrationBtnQRFrag -> {
                // The dialog cannot be cancelled, so the user must pick a button: the positive one
                // runs cancelRegistration and the negative one only dismisses the dialog.
                val dialogTitle: String = resources.getString(R.string.select_media_type_dialog_title)
                val dialogMessage: String = resources.getString(R.string.select_media_type_dialog_message)
                val dialogPositiveBtnMsg: String = resources.getString(R.string.select_media_type_dialog_ok);
                val dialogNegativeBtnMsg: String = resources.getString(R.string.select_media_type_dialog_cancel);
                (activity as Activity).let {
                    val builder: AlertDialog.Builder = AlertDialog.Builder(it)
                    val alert: AlertDialog = builder.apply {
                        setMessage(dialogMessage)
                                .setCancelable(false)
                                .setPositiveButton(dialogPositiveBtnMsg, FunctionClickListener(cancelRegistration))
                                .setNegativeButton(dialogNegativeBtnMsg, DismissDialogListener())
                    }.create();
                    alert.setTitle(dialogTitle)
                    alert.show() }
            }
            R.id.openBrowserBtnQRFrag -> {
                activity?.apply {
                    // Both exceptions are swallowed, so a tap on a device with no app for
                    // ACTION_VIEW does nothing.
                    try {
                        startActivity(Intent(Intent.ACTION_VIEW).apply { data = Uri.parse("https://www.support-portal.example/receiver-faq") })
                    } catch (e: java.lang.NullPointerException) {
                    } catch (e: ActivityNotFoundException) {
                    }
                }
            }
            R.id.backToSelectContactsBtnFrag -> {
                navController?.navigateSafely(R.id.action_lanneNex_to_inviteContactsFrag)
            }
            else -> {
            }
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // attachToRoot is false because the fragment manager attaches the returned view itself.
        return inflater.inflate(R.layout.fragment_qr_receiver, container, false)
    }
    override fun onPause() {
        super.onPause()
        // Stops the timer while the screen is not visible; onResume calls updateStatus again when
        // the user returns.
        timerTask?.cancel()
    }
    override fun onResume() {
        super.onResume()
        // Falls back to an empty string when SessionStore has no registration.
        val qrUrl = SessionStore.registration()?.senderQRURL ?: ""
        val qrAccessCode = SessionStore.getAccessCode()
        // Glide is tied to the host activity's lifecycle, and QrImageTransformation is applied
        // through MultiTransformation.
        val requestBuilder: RequestBuilder<Drawable> = Glide.with(activity as Activity).asDrawable().load(qrUrl)
                .apply(RequestOptions().transform(MultiTransformation(QrImageTransformation())));
        requestBuilder.into(qrImageViewQRFrag);
        accessCodeQRFrag.text = qrAccessCode;
        updateStatus()
    }

    override fun onBackPressed(): Boolean {
        return false
    }
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        continueBtnQRFrag = view.findViewById(R.id.continueBtnQRFrag)
        cancelRegistrationBtnQRFrag = view.findViewById(R.id.cancelRegistrationBtnQRFrag)
        openBrowserBtnQRFrag = view.findViewById(R.id.openBrowserBtnQRFrag)
        backToSelectContactsBtnFrag = view.findViewById(R.id.backToSelectContactsBtnFrag)
        accessCodeQRFrag = view.findViewById(R.id.accessCodeQRFrag)
        qrImageViewQRFrag = view.findViewById(R.id.qrImageViewQRFrag);
        // Looks up the controller by the activity and the nav host id, and throws if that host is
        // missing from the activity's layout.
        navController = Navigation.findNavController(activity as Activity, R.id.nav_registration_fragment)

        progressHud = KProgressHUD.create(activity as Activity)
        // The HUD is configured once here, with speed 2, 50% dim and an indeterminate spinner.
        progressHud!!.setAnimationSpeed(2);
        progressHud!!.setDimAmount(0.5f)
        progressHud!!.setStyle(KProgressHUD.Style.SPIN_INDETERMINATE)
        // This fragment is the only click listener, and onClick dispatches on the view id.
        continueBtnQRFrag.setOnClickListener(this);
        cancelRegistrationBtnQRFrag.setOnClickListener(this);
        openBrowserBtnQRFrag.setOnClickListener(this);
        backToSelectContactsBtnFrag.setOnClickListener(this)
    }

    fun hideProgress() {
        if (progressHud != null) {
            // Posts FragmentActionRunnable with argument 2 to the UI thread, and only when the HUD
            // exists.
            activity?.runOnUiThread(FragmentActionRunnable(this, 2))
        }
    }

    /** The backend knows no procedure with this registration's id and QR code (404). */
    fun onPatientNotFound() {
        // The HUD is hidden and polling stops before the generic error is shown, so no status
        // update runs behind the error.
        hideProgress()
        timerTask?.cancel()
        showGenericError(null)
    }

    fun updateStatus() {
        if (!isProcessing) {
            activity?.runOnUiThread(UpdateStatusRunnable(this, 0))
        }
    }

}
