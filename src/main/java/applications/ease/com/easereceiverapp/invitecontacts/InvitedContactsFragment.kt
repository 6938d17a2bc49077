/*
 * Shows the contacts the server lists as invited receivers for the current user, and sends the
 * user on to a contact's details, a resend screen or contact settings. onViewCreated binds the
 * views, builds the progress HUD and nav controller, then calls loadContactsFromServer. That
 * method fetches on a background coroutine, matches the results through ContactsManager and swaps
 * them into invitedContacts on the UI thread. The adapter and updateViewVisibility both read that
 * list, and the userOr flag from the arguments decides whether adding contacts is locked.
 * Permission results and a stored seen-once flag choose between the resend screen and contact
 * settings.
 */
package applications.ease.com.easereceiverapp.invitecontacts

import android.app.Activity
import android.content.pm.PackageManager
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.FrameLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.Fragment
import androidx.navigation.NavController
import androidx.navigation.Navigation
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.contacts.ActionClickListener
import app.contacts.ContactPhone
import app.contacts.ContactsLoadedRunnable
import app.contacts.HideProgressRunnable
import app.contacts.InvitedContactListener
import app.contacts.InvitedContactsAdapter
import app.contacts.InvitedContactsClickListener
import app.contacts.MultiActionClickListener2
import app.contacts.ContactsManager
import app.errorui.handleRequestError
import app.errorui.navigateSafely
import com.cyrilin.receiver.R
import com.kaopiz.kprogresshud.KProgressHUD
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import network.ApiClient
import preferences.AppPrefs
import session.SessionStore
import shared.ProcedureApi

/**
 * Implements InvitedContactListener so the adapter, which is handed this fragment, can call
 * openContactDetails when a row is picked.
 */
class InvitedContactsFragment : Fragment(), InvitedContactListener {
    var recyclerView: RecyclerView? = null
    var adapter: InvitedContactsAdapter? = null
    /**
     * One list instance is shared with the adapter; the loader clears and refills it instead of
     * reassigning, so the adapter's reference stays current.
     */
    val invitedContacts: ArrayList<ContactPhone> = ArrayList()
    var navController: NavController? = null
    var progressHud: KProgressHUD? = null
    /**
     * Stays false when no arguments are given; it is passed to the adapter and to the details
     * screen, and it toggles the locked label.
     */
    var userOr = false
    /**
     * These lateinit views are assigned in onViewCreated; calling updateViewVisibility earlier
     * throws UninitializedPropertyAccessException.
     */
    lateinit var resendButtonContainer: FrameLayout
    lateinit var noInvitedContactView: ConstraintLayout
    lateinit var resendToAllButton: Button
    lateinit var backButton: TextView
    lateinit var invitedContactsLocked: TextView
    lateinit var addMoreContact: FrameLayout
    /**
     * Navigation happens only once navController is set in onViewCreated; before that the tap is
     * dropped silently.
     */
    override fun openContactDetails(contact: ContactPhone) {
        val bundle = Bundle()
        bundle.putParcelable("NEWLY_INVITED_CONTACTS_LIST", contact)
        bundle.putBoolean("com.easereceiverapp.velrivo.USER_OR", userOr)
        navController?.let {
            navigateSafely(
                it,
                R.id.action_invitedContact_to_contactDetails,
                bundle)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (arguments != null) {
            // requireArguments cannot throw here because arguments was checked; a missing key
            // reads as false.
            userOr = requireArguments().getBoolean("com.easereceiverapp.velrivo.USER_OR")
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_invited_contacts, container, false)
    }

    /**
     * Only a granted first result for READ_CONTACTS_REQUEST_CODE opens the resend screen. Empty
     * arrays, as from an interrupted request, any other code, or a denial all go to
     * navigateToContactSettings. Only index 0 is checked.
     */
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        if (permissions.isNotEmpty() && grantResults.isNotEmpty()) {
            if (requestCode == READ_CONTACTS_REQUEST_CODE) {
                if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    openResendScreen()
                } else {
                    navigateToContactSettings()
                }
            } else {
                navigateToContactSettings()
            }
        } else {
            navigateToContactSettings()
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        resendButtonContainer = view.findViewById(R.id.resendButtonContainer)
        noInvitedContactView = view.findViewById(R.id.noInvitedContactView)
        resendToAllButton = view.findViewById(R.id.resendToAllButton)
        backButton = view.findViewById(R.id.backButton)
        invitedContactsLocked = view.findViewById(R.id.invitedContactsLocked)
        addMoreContact = view.findViewById(R.id.addMoreContact)
        recyclerView = view.findViewById(R.id.recyclerViewInvitedContact)
        // The HUD must exist before loadContactsFromServer runs, since that method shows it at
        // once; if progressHud were null the spinner would just be skipped.
        val hud = KProgressHUD.create(requireActivity())
        hud.setAnimationSpeed(2)
        hud.setDimAmount(0.5f)
        hud.setStyle(KProgressHUD.Style.SPIN_INDETERMINATE)
        progressHud = hud
        navController = Navigation.findNavController(activity as Activity, R.id.nav_screen_updates)
        recyclerView?.layoutManager = LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false)
        // Loading starts before the adapter is attached; the adapter wraps the same
        // invitedContacts list, so rows loaded later show once ContactsLoadedRunnable runs.
        loadContactsFromServer()
        // The adapter is created once per fragment instance and kept if the view is recreated;
        // each new list view is given it.
        if (adapter == null) {
            adapter = InvitedContactsAdapter(context, invitedContacts, userOr, this)
        }
        recyclerView?.adapter = adapter
        // Each listener gets this fragment and row DEFAULT_ROW (0).
        resendToAllButton.setOnClickListener(MultiActionClickListener2(this, DEFAULT_ROW))
        backButton.setOnClickListener(ActionClickListener(this, DEFAULT_ROW))
        addMoreContact.setOnClickListener(InvitedContactsClickListener(this, DEFAULT_ROW))
        // On first display the load is still running, so unless the list was kept from an earlier
        // view, the no-contacts view shows.
        updateViewVisibility()
    }

    fun hideProgress() {
        // Posts to the UI thread; nothing happens if the fragment is detached (activity null) or
        // the HUD was never built.
        if (progressHud != null) activity?.runOnUiThread(HideProgressRunnable(this))
    }

    fun loadContactsFromServer() {
        progressHud?.show()
        val api: ProcedureApi = ApiClient.procedureApi()
        // The user id is read once on the calling thread, while the token is read inside the
        // coroutine when the request is made.
        val userId: String = SessionStore.getUserId()
        try {
            // The request runs on GlobalScope, so it is not cancelled with the fragment; the
            // results replace invitedContacts on the UI thread, with the UI refresh.
            GlobalScope.launch {
                try {
                    val response = api.getNonPrimaryReceivers(SessionStore.getToken(), userId).await()
                    // Only a 200 with a non-null body and contacts list counts as success. For
                    // example, a 200 whose body has null contacts, or a 500, falls through to the
                    // error handling below with a null exception.
                    if (response.code() == 200) {
                        response.body()?.contacts?.let { list ->
                            val matchList = ContactsManager.matchContacts(list, activity)
                            // Contacts are replaced, so a reload with a kept list shows each once.
                            activity?.runOnUiThread {
                                invitedContacts.clear()
                                invitedContacts.addAll(matchList)
                                ContactsLoadedRunnable(this@InvitedContactsFragment).run()
                            }
                            // Leaving the coroutine here skips the hideProgress and
                            // handleRequestError calls meant for failed responses.
                            return@launch
                        }
                    }
                    hideProgress()
                    // The retry lambda reruns the whole load, which shows the HUD again.
                    handleRequestError(this@InvitedContactsFragment, null) { loadContactsFromServer() }
                } catch (e: Exception) {
                    hideProgress()
                    handleRequestError(this@InvitedContactsFragment, e) { loadContactsFromServer() }
                }
            }
        } catch (e: Exception) {
            hideProgress()
            handleRequestError(this, e) { loadContactsFromServer() }
        }
    }

    /**
     * toCollection builds a new ArrayList, so the resend screen gets a snapshot that later reloads
     * do not change.
     */
    fun openResendScreen() {
        val bundle = Bundle()
        bundle.putBoolean("com.easereceiverapp.velrivo.IS_SOURCE_UPDATES", true)
        bundle.putParcelableArrayList(
                "INVITED_CONTACT_FROM_SERVER",
                invitedContacts.toCollection(ArrayList())
        )
        navController?.let {
            navigateSafely(
                it,
                R.id.action_addContactFragment_to_addContactFragment,
                bundle
            )
        }
    }

    fun navigateToContactSettings() {
        // The first call stores the flag and opens contact settings; every later call goes
        // straight to the resend screen. For example, a first denial leads to settings and a
        // second denial leads to resend.
        if (AppPrefs.getBoolean(INVITED_CONTACTS_FRAGMENT_KEY) == true) {
            openResendScreen()
        } else {
            AppPrefs.putBoolean(INVITED_CONTACTS_FRAGMENT_KEY, true)
            val bundle = Bundle()
            bundle.putBoolean("INVITED_CONTACT_ARG", true)
            navController?.let {
                navigateSafely(
                    it,
                    R.id.action_invitedContactFragment_to_contactSettingsFrag,
                    bundle
                )
            }
        }
    }

    fun updateViewVisibility() {
        // An empty list hides the resend container and shows the no-contacts view; a non-empty
        // list does the opposite.
        if (invitedContacts.size > 0) {
            resendButtonContainer.visibility = View.VISIBLE
            noInvitedContactView.visibility = View.GONE
        } else {
            resendButtonContainer.visibility = View.GONE
            noInvitedContactView.visibility = View.VISIBLE
        }
        // When userOr is set, the locked label replaces the add-more button.
        if (userOr) {
            invitedContactsLocked.visibility = View.VISIBLE
            addMoreContact.visibility = View.GONE
        } else {
            invitedContactsLocked.visibility = View.GONE
            addMoreContact.visibility = View.VISIBLE
        }
    }

    companion object {
        const val DEFAULT_ROW = 0
        /**
         * onRequestPermissionsResult treats only results with this code as an answer about
         * contacts permission.
         */
        const val READ_CONTACTS_REQUEST_CODE = 99
        /**
         * Preference key for the seen-once flag read and set by navigateToContactSettings.
         */
        private const val INVITED_CONTACTS_FRAGMENT_KEY = "com.easereceiverapp.invitecontacts.FRAGMENT_SEEN"
    }
}
