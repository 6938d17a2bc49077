/*
 * Lets the user choose one contact as the primary video contact and then moves on to another
 * screen. onViewCreated binds the views, shows a progress overlay and starts getAllEnabledContacts
 * in a background coroutine. Each selection rebuilds the list adapter so the chosen number is
 * highlighted. Continue either navigates straight on, when the choice equals the
 * PREVIOUS_PRIMARY_CONTACT argument, or saves the choice through UpdatePrimaryContactCoroutine.
 * The companion helpers and dismissProgress share progressHud and the fragment's arguments bundle,
 * which also decides where the back button leads.
 */
package applications.ease.com.easereceiverapp.videoConference

import android.app.Activity
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.navigation.Navigation
import androidx.navigation.NavController
import androidx.recyclerview.widget.RecyclerView
import app.contacts.callbacks.FragmentActionRunnable
import app.contacts.callbacks.ServerContactDetails
import com.cyrilin.receiver.R
import com.kaopiz.kprogresshud.KProgressHUD
import survey.ContactAdapter
import survey.ContactSelectListener
import com.google.gson.JsonObject
import app.errorui.digitsOnly
import app.videocall.ui.UpdatePrimaryContactCoroutine
import app.errorui.handleRequestError
import app.errorui.navigateSafely
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import app.contacts.ContactPhone
import network.ApiClient
import preferences.AppPrefs
import session.SessionStore
import app.videocall.ui.ClearPreviousPrimaryContactRetry

class SelectVideoContactFragment : Fragment(), ContactSelectListener {
    companion object{
        const val DEFAULT_FLAG = 0

        fun returnToContactDetails(selectVideoContactFragment: SelectVideoContactFragment) {
            // Without a previous primary contact only the progress overlay is dismissed; otherwise
            // the screen returns to that contact's details.
            val previousPrimaryContact= selectVideoContactFragment.arguments?.getString("PREVIOUS_PRIMARY_CONTACT")
            selectVideoContactFragment.progressHud?.dismiss()
            if (previousPrimaryContact != null) {
                val api = ApiClient.procedureApi()


                val userId = SessionStore.getUserId()

                try {
                    // The try only covers starting the coroutine, so a failure inside
                    // openContactDetails is never caught here and has to be handled within that
                    // call.
                    GlobalScope.launch {
                        openContactDetails(
                            procedureApi = api,
                            userId = userId!!,
                            selectVideoContactFragment,
                            previousPrimaryContact
                        )
                    }
                } catch (e: Exception) {
                    selectVideoContactFragment.dismissProgress()
                    handleRequestError(selectVideoContactFragment, e, null)
                }
            }
        }
        /**
         * Sends the previous primary contact's settings with video off and not primary, and passes
         * a refresh action so the error handler can send them again.
         */
        fun clearPreviousPrimaryContact(selectVideoContactFragment: SelectVideoContactFragment) {
            val serverContactDetails = ServerContactDetails(
                enableVideo = false,
                isPrimaryVideoContact = false
            )


            val api = ApiClient.procedureApi()
            val userId = SessionStore.getUserId()
            // Nothing is sent when the argument is absent, but an empty string is still treated as
            // a previous contact here.
            val previousPrimaryContact= selectVideoContactFragment.arguments?.getString("PREVIOUS_PRIMARY_CONTACT")
            if (previousPrimaryContact != null) {
                try {
                    GlobalScope.launch {
                        updatePreviousPrimaryContact(
                            procedureApi = api,
                            userId = userId!!,
                            selectVideoContactFragment,
                            previousPrimaryContact,
                            serverContactDetails
                        )
                    }
                } catch (e: Exception) {
                    selectVideoContactFragment.dismissProgress()
                    handleRequestError(selectVideoContactFragment, e,
                        ClearPreviousPrimaryContactRetry(selectVideoContactFragment))
                }
            }
        }

    }
    lateinit var backButton: TextView
    lateinit var continueButton: Button
    lateinit var recyclerView: RecyclerView
      /**
       * Stays null until set from outside this class; while it is null, selections change only the
       * button style and not the list.
       */
      var contacts: List<ContactPhone>?=null
    lateinit var titleTextView: TextView
    /**
     * Holds the chosen phone number; null means nothing is chosen, and savePrimaryContact then
     * returns without doing anything.
     */
    var selectedContact: String? = null
    /**
     * Assigned in onViewCreated; while it is null, dismissProgress does nothing.
     */
    var progressHud: KProgressHUD?= null
    var navController: NavController? = null

    /**
     * A null phoneNumber clears the selection and switches the continue button back to the
     * no-corner background.
     */
    override fun onContactSelected(phoneNumber: String?) {
        selectedContact = phoneNumber
        continueButton.setBackgroundResource(
            if (selectedContact != null)
                R.drawable.rect_button_selector
            else R.drawable.get_started_selector_no_corner
        )
        // A new adapter is built with searchNumber set to the current selection instead of
        // updating the existing one, and the old adapter is detached first so the list redraws
        // from scratch.
        contacts?.let {
            recyclerView.invalidate()
            recyclerView.adapter = null
            val adapter = ContactAdapter(
                context = context,
                contacts=it,
                contactListener = this,
                searchNumber=selectedContact

            )
            recyclerView.adapter = adapter
            recyclerView.adapter?.notifyDataSetChanged()
        }

    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {

        val root = inflater.inflate(
            R.layout.fragment_select_video_contact, container, false
        )
        return root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        backButton = view.findViewById(R.id.backButton)
        continueButton = view.findViewById(R.id.continueButton)
        recyclerView = view.findViewById(R.id.list_recycler_view)
        titleTextView = view.findViewById(R.id.titleTextView)
        // The controller comes from the activity's nav_screen_updates host, so every navigation
        // method in this class depends on that host being present in the activity layout.
        navController = Navigation.findNavController(
            activity as Activity, R.id.nav_screen_updates
        )
        // The overlay is shown at once and stays up until dismissProgress or a companion helper
        // dismisses it.
        val hud = KProgressHUD.create(requireActivity())
            .setStyle(KProgressHUD.Style.SPIN_INDETERMINATE)
            .setAnimationSpeed(2)
            .setDimAmount(0.5f)
            .show()
        progressHud = hud
        val api = ApiClient.procedureApi()
        // An empty username still makes the request.
        val username = SessionStore.getUserId()
        // Only launching the coroutine is inside the try, so request failures are not caught here.
        try {
            GlobalScope.launch {
                getAllEnabledContacts(
                    procedureApi = api,
                    username = username,
                    fragment=this@SelectVideoContactFragment
                )
            }
        } catch (e: Exception) {
            dismissProgress()
            handleRequestError(this, e, null)
        }


        val isClickedFromSettings =
            arguments?.getBoolean("SOURCE_IS_VIDEO_SETTINGS") ?: false

        val previousPrimaryContact = arguments?.getString("PREVIOUS_PRIMARY_CONTACT")
        // Unlike the companion helpers, this check treats an empty string the same as a missing
        // previous contact.
        val isFromSkip = !previousPrimaryContact.isNullOrEmpty()

        val isFromRequestState = arguments?.getBoolean("BACK_TO_UPDATE_SCREEN_ARG") ?: false

        // The back button is shown if any one of the three argument flags is set; otherwise it is
        // hidden.
        backButton.visibility = if (isClickedFromSettings || isFromSkip || isFromRequestState) View.VISIBLE else View.GONE


        backButton.text =
            if (isFromRequestState) getString(R.string.cancel)
            else getString(R.string.back_to_terms_frag)




        // Settings takes precedence over the request state. If SOURCE_IS_VIDEO_SETTINGS and
        // BACK_TO_UPDATE_SCREEN_ARG are both true, the button goes to video settings even though
        // its label reads cancel. With neither flag set, the activity is finished.
        backButton.setOnClickListener {
            if (isClickedFromSettings) {
                navigateToVideoSettings()
            } else if (isFromRequestState) {
                navigateToUpdateScreen()
            } else {
                requireActivity().finish()  //go back to main screen
            }
        }
        continueButton.setOnClickListener {
            // The argument is read again at click time rather than captured from onViewCreated.
            val previousPrimaryContact=arguments?.getString("PREVIOUS_PRIMARY_CONTACT")
            // A choice equal to the previous primary contact skips the save. If nothing is
            // selected and there is no previous contact, both sides are null, so this also
            // navigates without saving.
            if (previousPrimaryContact == selectedContact) {
                navigateToUpdateScreen()

            } else {
                savePrimaryContact()
            }

        }
    }

    /**
     * Saves the chosen contact as the main video contact; UpdatePrimaryContactCoroutine then goes
     * on to the next screen.
     */
    fun savePrimaryContact() {
        // With no selection, the method returns before the overlay is shown, so no request is
        // made.
        val phone = selectedContact ?: return
        progressHud?.show()
        val body = JsonObject()
        // The request body carries only the digits of the number, while the unmodified number is
        // passed separately to the coroutine.
        body.addProperty("phoneNumber", phone.digitsOnly())
        val save = UpdatePrimaryContactCoroutine(ApiClient.procedureApi(), SessionStore.getToken(), SessionStore.getUserId(), body, phone, this)
        GlobalScope.launch { save() }
    }

    /**
     * Sets the refresh-token argument and stores VC_CO_KEY as true in AppPrefs before navigating.
     * If navController is null, the preference is still written but no navigation happens.
     */
    fun navigateToUpdateScreen() {
        val bundle = Bundle()
        bundle.putBoolean("com.easereceiverapp.velrivo.REFRESH_TOKEN_ARG", true)
        AppPrefs.putBoolean("VC_CO_KEY", true)
        navController?.navigateSafely(
            R.id.action_selectVideoContact_to_UpdateScreen, bundle
        )
    }

    fun dismissProgress(){
        if(progressHud!=null){
            // The dismissal runs through FragmentActionRunnable on the UI thread, so this method
            // can be called from any thread. When the fragment has no activity, nothing runs.
            getActivity()?.runOnUiThread(FragmentActionRunnable(this, 4))
        }

    }

    fun navigateToContactDetails() {
        val bundle = Bundle()
        // NEWLY_INVITED_CONTACTS_LIST is passed on unchanged from this fragment's arguments; if it
        // is absent, null is stored under the same key.
        bundle.putParcelable("NEWLY_INVITED_CONTACTS_LIST",arguments?.getParcelable("NEWLY_INVITED_CONTACTS_LIST"))
        navController?.navigateSafely(
            R.id.action_selectVideoContact_to_contact_details,bundle)

    }

    /**
     * Unlike the other navigation methods, this one passes no arguments bundle.
     */
    fun navigateToVideoSettings() {
        navController?.navigateSafely(R.id.action_selectVideoContact_to_video_settings)
    }
   
}
