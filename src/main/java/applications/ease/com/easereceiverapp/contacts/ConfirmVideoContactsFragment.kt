/*
 * Shows a list of contacts to confirm for video calls, and may add the receiver's primary phone
 * contact to it. Contacts come in through the navigation arguments. The stored video setting
 * decides the next step: if it has never been saved, it is loaded from the server; if the primary
 * number is missing, that number is fetched first. Every path ends in addContactsList, which
 * builds the adapter. Row toggles then change the selected flags in allContacts.
 */
package applications.ease.com.easereceiverapp.contacts

import android.app.Activity
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import androidx.navigation.NavController
import androidx.navigation.Navigation
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.contacts.ContactPhone
import app.contacts.callbacks.ContactInviteAdapter
import app.contacts.callbacks.ContactSelectionListener
import app.contacts.callbacks.FragmentActionRunnable
import app.contacts.callbacks.FragmentClickActionListener
import app.contacts.callbacks.ServerContactDetails
import app.contacts.ContactsManager
import app.errorui.handleRequestError
import app.errorui.navigateSafely
import app.errorui.phoneNumbersMatch
import network.ApiClient
import preferences.AppPrefs
import org.jetbrains.anko.runOnUiThread
import com.cyrilin.receiver.R
import session.SessionStore
import com.kaopiz.kprogresshud.KProgressHUD
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

class ConfirmVideoContactsFragment : Fragment(), ContactSelectionListener {

    private lateinit var recyclerViewAllContact: RecyclerView
    private lateinit var saveButton: TextView
    private var navController: NavController? = null


    var allContacts: ArrayList<ContactPhone> = ArrayList()

    private var sourceContacts: ArrayList<ContactPhone> = ArrayList()

    var progressHud: KProgressHUD? = null

    /**
     * Empty means no primary number is known yet; onViewCreated then fetches it before building
     * the list.
     */
    private var primaryPhone: String = ""

    init {
        // Runs when the fragment is constructed, before any view exists, so it reads only what is
        // already stored.
        primaryPhone = AppPrefs.getString("PH_NUMB")
            ?: ""
    }

    /**
     * Fetches the primary receiver's phone number and passes it to [callback],
     * or null when the request fails or returns no number.
     */
    private suspend fun fetchPrimaryNumber(callback: (String?) -> Unit) {
        // Each outcome below calls hideProgress before the callback, so the spinner never outlives
        // the request.
        progressHud?.show()
        val api = ApiClient.procedureApi()
        val userId = SessionStore.getUserId()
        var primaryNumber: String? = null
        try {
            val response = api.getPrimaryReceivers(
                SessionStore.getToken(), userId
            ).await()
            val body = response.body()
            val allNumbers = body?.phoneNumbers
            primaryNumber = if (body != null && allNumbers != null) {
                // Only the first number in the list is used; an empty list gives null.
                allNumbers.firstOrNull()
            } else {
                null
            }
            // Success needs a 200 code, a body and a non-empty number. Any other result, or an
            // exception, passes null, so the caller handles failure through the callback and not
            // by catching.
            if (response.code() == 200 && response.body() != null && primaryNumber!=null&&!primaryNumber.isEmpty()) {
                hideProgress()
                callback(primaryNumber)
            }else{
                hideProgress()
                callback(null)
            }
        } catch (e: Exception) {
            hideProgress()
            callback(null)
        }
    }


    override fun onContactSelected(phone: String, selected: Boolean) {
        // Only the first contact whose number matches is updated; if none matches, nothing
        // changes. sourceContacts is never touched here.
        allContacts.firstOrNull { phoneNumbersMatch(it.number, phone) }
            ?.selected = selected
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View {
        return inflater.inflate(R.layout.fragment_confirm_video_contacts, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)


        recyclerViewAllContact = view.findViewById(R.id.recyclerViewAllContact)
        saveButton = view.findViewById(R.id.saveButton)

        // The contacts to confirm come in the navigation arguments.
        arguments?.let {
            // Missing keys fall back to empty lists, so the adapter always receives non-null
            // lists.
            allContacts = it.getParcelableArrayList("SAVED_CONTACTS_ARG") ?: ArrayList()
            sourceContacts = it.getParcelableArrayList("NEWLY_INVITED_CONTACTS_LIST")
                ?: ArrayList()
        }

        navController = Navigation.findNavController(activity as Activity, R.id.nav_screen_updates)

        progressHud = KProgressHUD.create(requireActivity()).apply {
            setAnimationSpeed(2)
            setDimAmount(0.5f)
            setStyle(KProgressHUD.Style.SPIN_INDETERMINATE)
        }

        saveButton.setOnClickListener(FragmentClickActionListener(this, 0))

        // This stored flag has three states: null means it was never loaded, so loadPrimaryDetails
        // fetches and saves it; true or false skips the request.
        val isVideoEnabled = AppPrefs.getBoolean("pri_vid_en")
        val phoneNumberSelected =
            arguments?.getBoolean("ADD_PRIMARY_NUMBER_ARG", true) ?: true

        if (isVideoEnabled == null) {
            loadPrimaryDetails()
        } else {
            // A mutable holder lets the error handler inside the coroutine clear the flag before
            // the finally block reads it.
            val addPrimaryNumber = Ref.BooleanRef().apply { element = phoneNumberSelected }
            // A fetch happens only when the primary contact is wanted and its number is not known;
            // otherwise the list is built at once.
            if (addPrimaryNumber.element && primaryPhone.isEmpty()) {
                lifecycleScope.launch {
                    try {
                        fetchPrimaryNumber {
                            // The result goes into primaryPhone, which addContactsList then looks
                            // up among the device contacts.
                            primaryPhone = it ?: ""
                            if (!it.isNullOrEmpty()) {
                                AppPrefs.putString(it, "PH_NUMB")
                            }
                        }
                    } catch (e: Exception) {
                        handleRequestError(
                            this@ConfirmVideoContactsFragment,
                            e
                        ) {
                            addPrimaryNumber.element = false
                        }
                    } finally {
                        // Runs in finally so the list is always built, whether the lookup
                        // succeeded, returned nothing or failed; a failure can first clear
                        // addPrimaryNumber so the primary contact is not added.
                        addContactsList(
                            isVideoEnabled,
                            addPrimaryNumber.element
                        )
                    }
                }
            } else {
                addContactsList(isVideoEnabled, addPrimaryNumber.element)
            }
        }

    }

    private fun hideProgress() {
        if (progressHud != null) {
            activity?.let {
                // Dismissal is posted to the UI thread because loadPrimaryDetails calls this from
                // a GlobalScope coroutine. If the fragment has no activity, the spinner is left as
                // it is.
                it.runOnUiThread { progressHud?.dismiss() }
            }

        }
    }

    /**
     * Loads whether video calling is enabled for the stored phone number,
     * saves that setting and then builds the contact list.
     */
    private fun loadPrimaryDetails() {
        progressHud?.show()

        val phoneNumber = AppPrefs.getString("PH_NUMB")

        // With no number stored there is no setting to load: the progress is hidden and the list is
        // built without the primary contact.
        if (phoneNumber == null) {
            hideProgress()
            addContactsList(false, false)
        }
        phoneNumber?.let { phone ->
            val api = ApiClient.procedureApi()
            try {
                // GlobalScope is not tied to this fragment's lifecycle, so the code below reaches
                // the UI only through context, which is null once the fragment is detached.
                GlobalScope.launch {
                    try {
                        val response = api.getContact(
                            SessionStore.getToken(), phone
                        )
                        val data = response.await()

                        if (data.code() == 200 && data.body() != null) {
                            val body: ServerContactDetails? = data.body()
                            val isVideoEnabled = body?.enableVideo ?: false

                            // Saving the flag means a later onViewCreated finds it non-null and
                            // skips this request.
                            AppPrefs.putBoolean(
                                "pri_vid_en",
                                isVideoEnabled
                            )

                            context?.let { ctx ->
                                ctx.runOnUiThread {
                                    hideProgress()
                                    // The loaded flag decides whether the primary contact starts
                                    // selected, and the contact is always added on this path.
                                    addContactsList(isVideoEnabled, true)
                                }
                            }
                        } else {
                            hideProgress()
                            // loadPrimaryDetails is handed over as the action, so the whole lookup
                            // can run again from the start.
                            handleRequestError(this@ConfirmVideoContactsFragment, null) {
                                loadPrimaryDetails()
                            }
                        }
                    } catch (e: Exception) {
                        hideProgress()
                        handleRequestError(this@ConfirmVideoContactsFragment, e) {
                            loadPrimaryDetails()
                        }
                    }
                }
            } catch (e: Exception) {
                hideProgress()
                handleRequestError(this, e) { loadPrimaryDetails() }
            }
        }
    }

    /**
     * Looks up the primary phone number among the contacts, marks it selected
     * depending on the video setting, adds it to the list if requested
     * and shows the list.
     */
    private fun addContactsList(isPrimaryReceiverContactEnabled: Boolean, addPrimaryContact: Boolean) {

        // The stored primary number is matched against the device contacts, and only the first
        // match is used.
        val matchedPrimaryContacts = ContactsManager.matchContacts(arrayListOf(primaryPhone),activity)
        val primaryContact = matchedPrimaryContacts.firstOrNull()

        if (primaryContact != null) {
            primaryContact.selected = isPrimaryReceiverContactEnabled
            // This appends to the same list that the adapter shows and onContactSelected changes,
            // and each call adds another entry.
            if (addPrimaryContact) allContacts.add(primaryContact)
        }

        recyclerViewAllContact.layoutManager = (LinearLayoutManager(activity))
        // A new adapter replaces any earlier one, so after a retry the list shows the latest
        // allContacts.
        recyclerViewAllContact.adapter =
                ContactInviteAdapter(
                recyclerViewAllContact.context,
                this,
                allContacts,
                sourceContacts
            )
    }

    fun dismissProgress() {
        // The work is posted to the activity's UI thread; with no activity attached, nothing runs.
        activity?.runOnUiThread(FragmentActionRunnable(this, 0))
    }

    /** The video contacts are saved: on to choosing the main video contact. */
    fun onVideoContactsDone() = navigateBackToUpdate()

    /**
     * Navigates to the video contact selection screen, flagging that going back
     * should return to the updates screen.
     */
    private fun navigateBackToUpdate() {
        val bundle = Bundle().apply {
            putBoolean("BACK_TO_UPDATE_SCREEN_ARG", true)
            putBoolean(
                "ADD_PRIMARY_PHONE_NUMBER_ARG",
                AppPrefs.getBoolean("pri_vid_en") ?: false
            )
        }
        navController?.navigateSafely(
            R.id.action_confirmVideo_to_selectVideoContact,
            bundle
        )
    }
}
