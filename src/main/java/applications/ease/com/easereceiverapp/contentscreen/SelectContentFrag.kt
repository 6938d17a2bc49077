/*
 * Lets the user choose which media, photos and videos or photos only or neither, to include during
 * registration, and records the choice in two flags. After inflation, onViewCreated binds the
 * views, registers the fragment as click listener, builds a progress HUD and hides options
 * according to the fragment arguments, so it must run before any click. Continue shows the HUD and
 * launches updateSelectedMediaCoroutine with the fragment on GlobalScope. The companion functions
 * take the fragment and read its flags, arguments and navController to build the request JSON,
 * navigate on to invite contacts, or leave for the Get Started screen.
 */
package applications.ease.com.easereceiverapp.contentscreen

import android.content.ActivityNotFoundException
import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.Fragment
import androidx.navigation.NavController
import androidx.navigation.Navigation

import app.errorui.DismissDialogListener
import app.errorui.DelegatingClickListener
import app.errorui.navigateSafely
import app.screens.actions.updateSelectedMediaCoroutine
import app.velrivo.async.CountdownListener

import applications.ease.com.easereceiverapp.getstartedfragment.GetStartedActivity
import applications.ease.com.easereceiverapp.termsandconditions.TermsAndConditionsActivity

import preferences.AppPrefs

import com.cyrilin.receiver.R
import com.google.gson.JsonObject
import com.kaopiz.kprogresshud.KProgressHUD

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class SelectContentFrag : Fragment(), View.OnClickListener, CountdownListener {

    /**
     * Set in onViewCreated; navigateToInviteContacts does nothing while it is null.
     */
    private var navController: NavController? = null
    /**
     * Both flags start true, matching the first option, so continuing without tapping any option
     * sends photos and videos as included; a facility that disallows videos turns includeVideos
     * off with the first option.
     */
    private var includeVideos: Boolean = true
    private var includePhotos: Boolean = true

    private lateinit var openBrowserButton: ImageView
    private lateinit var cancelButton: TextView
    private lateinit var continueButton: Button
    private lateinit var optionOneImage: ImageView
    private lateinit var optionOneText: TextView
    private lateinit var optionOneView: LinearLayout
    private lateinit var optionTwoImage: ImageView
    private lateinit var optionTwoText: TextView
    private lateinit var optionTwoView: LinearLayout
    private lateinit var optionThreeImage: ImageView
    private lateinit var optionThreeText: TextView
    private lateinit var optionThreeView: LinearLayout
    private lateinit var numberOfSteps: TextView
    var progressHud: KProgressHUD? = null

    override fun onCreateView(
            inflater: LayoutInflater,
            container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View? {

        return inflater.inflate(R.layout.fragment_select_content, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {

        super.onViewCreated(view, savedInstanceState)
        openBrowserButton = view.findViewById(R.id.openBrowserContentFragBtn)
        cancelButton = view.findViewById(R.id.cancelBtnContentFrag)
        continueButton = view.findViewById(R.id.continueBtnContentFrag)
        optionOneImage = view.findViewById(R.id.optionOneImageViewContentFrag)
        optionOneText = view.findViewById(R.id.optionOneTextViewContentFrag)
        optionOneView = view.findViewById(R.id.optionOneViewContentFrag)
        optionTwoImage = view.findViewById(R.id.optionTwoImageViewContentFrag)
        optionTwoText = view.findViewById(R.id.optionTwoTextViewContentFrag)
        optionTwoView = view.findViewById(R.id.optionTwoViewContentFrag)
        optionThreeImage = view.findViewById(R.id.optionThreeImageViewContentFrag)
        optionThreeText = view.findViewById(R.id.optionThreeTextViewContentFrag)
        optionThreeView = view.findViewById(R.id.optionThreeViewContentFrag)
        numberOfSteps = view.findViewById(R.id.numberOfStepsContentFrag)

        // Looks up the nav host inside the host activity, so that activity must contain
        // nav_registration_fragment; the cast throws if the fragment is not attached.
        navController = Navigation.findNavController(activity as android.app.Activity, R.id.nav_registration_fragment)

        openBrowserButton.setOnClickListener(this)
        cancelButton.setOnClickListener(this)
        continueButton.setOnClickListener(this)
        optionOneImage.setOnClickListener(this)
        optionOneText.setOnClickListener(this)
        optionOneView.setOnClickListener(this)
        optionTwoImage.setOnClickListener(this)
        optionTwoText.setOnClickListener(this)
        optionTwoView.setOnClickListener(this)
        optionThreeImage.setOnClickListener(this)
        optionThreeText.setOnClickListener(this)
        optionThreeView.setOnClickListener(this)


        // One HUD is built per view creation and shared by the Continue handler and
        // dismissProgress.
        val hud = KProgressHUD.create(activity as android.app.Activity)
        hud.setAnimationSpeed(2)
        hud.setDimAmount(.5f)
        hud.setStyle(KProgressHUD.Style.SPIN_INDETERMINATE)
        progressHud = hud

        // INVISIBLE keeps the layout space of the hidden views, so the rest of the screen does not
        // shift for these patients.
        if(arguments?.getBoolean("IS_ER_PATIENT") == true){
            cancelButton.visibility =  View.INVISIBLE
            numberOfSteps.visibility = View.INVISIBLE
        }

        // getBoolean gives false for a missing key, so a bundle without this key still hides
        // option two; with no bundle at all the comparison is null == false and nothing is hidden.
        // Only the view is hidden here and the flags are left unchanged.
        if(arguments?.getBoolean("FACILITY_ALLOW_PHOTO") == false){
            optionTwoView.visibility = View.GONE
        }
        if(arguments?.getBoolean("FACILITY_ALLOW_VIDEO") == false){
            optionOneView.visibility = View.GONE
            includeVideos = false
        }
    }

    /**
     * Posting to the UI thread lets this be called from any thread; with no attached activity the
     * safe call skips it and the HUD stays up.
     */
    fun dismissProgress() {

        if (progressHud != null) {

            activity?.runOnUiThread {
                progressHud?.dismiss()
            }
        }
    }

    /**
     * Always returns false.
     */
    override fun onBackPressed(): Boolean {

        return false
    }

    override fun onClick(view: View?) {

        val activity: android.app.Activity? = this.activity
        when (view?.id) {
            // A missing browser or a detached activity is caught or skipped silently, so the tap
            // then does nothing.
            R.id.openBrowserContentFragBtn -> {
                try {
                    val url = "https://www.support-portal.example/faq"
                    val intent = android.content.Intent(android.content.Intent.ACTION_VIEW)
                    intent.data = android.net.Uri.parse(url)
                    activity?.startActivity(intent)
                } catch (e: NullPointerException) {
                } catch (e: ActivityNotFoundException) {
                }
            }

            R.id.cancelBtnContentFrag -> {
                val message: String = resources.getString(R.string.select_media_type_dialog_message)
                val title: String = resources.getString(R.string.select_media_type_dialog_title)
                val ok: String = resources.getString(R.string.select_media_type_dialog_ok)
                val cancel: String = resources.getString(R.string.select_media_type_dialog_cancel)

                // The cast throws if the fragment has no activity when the tap arrives.
                val builder: AlertDialog.Builder =
                AlertDialog.Builder(
                             activity as android.app.Activity
                         )
                 // The positive button wraps cancelRegistrationListener, which ends registration;
                 // the negative button only closes the dialog.
                 builder.setMessage(message)
                         .setCancelable(true)
                         .setPositiveButton(ok, DelegatingClickListener(cancelRegistrationListener))
                         .setNegativeButton(cancel, DismissDialogListener())

                 val alert: AlertDialog = builder.create()
                 alert.setTitle(title)
                 alert.show()
            }

            R.id.continueBtnContentFrag -> {

                if (progressHud != null) {

                    activity?.runOnUiThread {
                        progressHud?.show()
                    }
                }
                // The chosen options are sent to the backend; the HUD shown above is dismissed before
                // leaving for the invite screen, or the registration-expired or error dialog.
                GlobalScope.launch {
                    // GlobalScope ties the coroutine to no lifecycle, so it keeps running if the
                    // fragment is destroyed and anything it reaches must handle a null activity or
                    // context.
                    updateSelectedMediaCoroutine(this@SelectContentFrag)
                }
            }

            // Image, label and row share one branch so a tap on any part selects the option; the
            // image passed first to highlightOption gets the check mark.
            R.id.optionOneImageViewContentFrag, R.id.optionOneTextViewContentFrag, R.id.optionOneViewContentFrag -> {
                highlightOption(optionOneImage, optionTwoImage, optionThreeImage)
                includePhotos = true
                includeVideos = true
            }

            R.id.optionTwoImageViewContentFrag, R.id.optionTwoTextViewContentFrag, R.id.optionTwoViewContentFrag -> {
                highlightOption(optionTwoImage, optionThreeImage, optionOneImage)
                includePhotos = true
                includeVideos = false
            }

            R.id.optionThreeImageViewContentFrag, R.id.optionThreeTextViewContentFrag, R.id.optionThreeViewContentFrag -> {
                highlightOption(optionThreeImage, optionOneImage, optionTwoImage)
                includePhotos = false
                includeVideos = false
            }
        }
    }

    /**
     * Implemented as a two-argument function so DelegatingClickListener can take it; the cast
     * assumes the host is TermsAndConditionsActivity and throws otherwise.
     */
    private inner class CancelRegistrationListener : Function2<DialogInterface, Int, Unit> {
        override operator fun invoke(dialog: DialogInterface, which: Int) {
            val activity = getActivity() as TermsAndConditionsActivity
            // Preferences are cleared before the activity is finished and replaced, while the
            // activity is still reachable.
            activity.clearPreferences()
            finishToGetStarted(this@SelectContentFrag)
        }

    }

    /**
     * Built once per fragment instance and reused for every cancel dialog.
     */
    private val cancelRegistrationListener = CancelRegistrationListener()


    companion object {

        // Both flags are written as the strings "true" or "false", not JSON booleans; after option
        // two, for example, the object is {"includePhotos":"true","includeVideos":"false"}.
        fun buildContentJson(frag: SelectContentFrag): JsonObject {

            val json = JsonObject()
            json.addProperty("includePhotos", frag.includePhotos.toString())
            json.addProperty("includeVideos", frag.includeVideos.toString())
            return json
        }

        fun navigateToInviteContacts(frag: SelectContentFrag) {

            // The screen marker is written unless the patient flag is true; a missing bundle
            // counts as not an ER patient.
            if(frag.arguments == null || !frag.arguments!!.getBoolean("IS_ER_PATIENT")) {
                AppPrefs.putString("QR_CREEN", "currentscreen")
            }
            val bundle = Bundle()
            // Passes the patient flag on to the next screen, defaulting to false when there are no
            // arguments.
            bundle.putBoolean("IS_ER_PATIENT", frag.arguments?.getBoolean("IS_ER_PATIENT") ?: false)



            frag.navController?.let {
                it.navigateSafely(
                    R.id.action_selectContentFrag_to_inviteContactsFrag, bundle
                )
            }
        }

        // Callers list the chosen image first and the other two after it, so exactly one of the
        // three shows the green check.
        fun highlightOption(option1: ImageView, option2: ImageView, option3: ImageView) {

            option1.setImageResource(R.drawable.check_greenbg)
            option2.setImageResource(R.drawable.content_circle_gray)
            option3.setImageResource(R.drawable.content_circle_gray)
        }

        fun finishToGetStarted(fragment: SelectContentFrag) {

            // With no context, nothing happens: the activity stays open and no intent is sent.
            if (null != fragment.context) {
                val finishRegister = Intent(fragment.context, GetStartedActivity::class.java)
                // Clearing the task (with a new task, which clearing needs) removes the
                // registration screens from the back stack so back cannot return to them.
                finishRegister.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
                // The fragment can still start the new activity here because finish only takes
                // effect after this handler returns.
                fragment.activity?.finish()
                fragment.startActivity(finishRegister)
            }

        }
    }
}
