/*
 * Lets the user pick phone contacts from a searchable vertical list into a horizontal strip of
 * selected contacts, then moves on to the next screen. A ContactsLoadTask is handed this fragment
 * and run with doAsync. sourceContacts keeps the full list and allContacts holds what the current
 * search shows. Both adapters are built over allContacts and addedContacts, so every change to
 * those lists is followed by notifyDataSetChanged. Taps go through onContactClick, which rejects
 * numbers already added or already invited and otherwise calls toggleContact. toggleContact
 * refreshes both lists and updateButtons.
 */
package applications.ease.com.easereceiverapp.invitecontacts

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.SearchView
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.Fragment
import androidx.navigation.NavController
import androidx.navigation.Navigation
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.contacts.AddContactClickListener
import app.contacts.AddedContactsAdapter
import app.contacts.ContactListener
import app.contacts.ContactListener2
import app.contacts.ContactPhone
import app.contacts.ContactSelectionClickListener
import app.contacts.ContactsLoadTask
import app.contacts.InviteContactsAdapter
import app.contacts.MultiActionClickListener
import app.contacts.ScrollToLastContactClickListener
import app.contacts.SearchQueryListener
import callbacks.ContactsCallback
import app.errorui.DelegatingClickListener
import app.errorui.DismissDialogListener
import app.errorui.digitsOnly
import app.errorui.navigateSafely
import app.errorui.phoneNumbersMatch
import applications.ease.com.easereceiverapp.velrivo.VelriVoActivity
import preferences.AppPrefs
import com.cyrilin.receiver.R
import org.jetbrains.anko.doAsync

class AddContactFragment : Fragment(), ContactListener, ContactListener2, ContactsCallback {
    var navController: NavController? = null

    private var contactsRecyclerView: RecyclerView? = null
    var allContactsAdapter: InviteContactsAdapter? = null
    var addedContactsAdapter: AddedContactsAdapter? = null
    private var backButton: TextView? = null
    private var nextButton: TextView? = null
    private var recycleViewContainer: LinearLayout? = null
    private var scrollerLeft: ImageView? = null
    private var scrollerRight: ImageView? = null
    var addedContactsRecyclerView:RecyclerView? = null
    private var searchView: SearchView? = null
    lateinit var spinner: ProgressBar
    private lateinit var resultTextView: TextView
    var isSourceUpdates: Boolean = false
    var updateScreenNeverDisplayed: Boolean = false

    val allContacts = ArrayList<ContactPhone?>()       // displayed, filtered list
    var sourceContacts: MutableList<ContactPhone> = ArrayList()    // full master list (never mutated by search)
    /**
     * The current selection, shared with AddedContactsAdapter; toggleContact and isAdded test
     * membership by equality, while addNewContacts and onContactClick compare phone numbers.
     */
    val addedContacts = ArrayList<ContactPhone?>()
    /**
     * Numbers that onContactClick refuses as already invited; nothing in this class adds to it.
     */
    var invitedContacts = ArrayList<ContactPhone>()

    // ── Lifecycle ─────────────────────────────────────────────────────────────

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View? = inflater.inflate(R.layout.fragment_add_contact, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        spinner            = view.findViewById(R.id.spinner)
        resultTextView     = view.findViewById(R.id.resultTextView)
        contactsRecyclerView     = view.findViewById(R.id.recyclerViewAllContact)
        addedContactsRecyclerView = view.findViewById(R.id.recyclerViewAddedContact)
        searchView         = view.findViewById(R.id.searchContactEditText)
        backButton         = view.findViewById(R.id.backButton)
        nextButton         = view.findViewById(R.id.nextButton)
        recycleViewContainer = view.findViewById(R.id.recycleViewContainer)
        scrollerRight      = view.findViewById(R.id.scrollerRight)
        scrollerLeft       = view.findViewById(R.id.scrollerLeft)

        // Missing arguments or missing keys fall back to false, which means registration mode with
        // "Done" as the button label.
        isSourceUpdates            = arguments?.getBoolean("com.easereceiverapp.velrivo.IS_SOURCE_UPDATES") ?: false
        updateScreenNeverDisplayed = arguments?.getBoolean("com.easereceiverapp.velrivo.updateScreenNeverDisplayed") ?: false

        // The task is given the fragment itself and runs through doAsync, so this call does not
        // block the UI thread.
        ContactsLoadTask(this).apply { this@AddContactFragment.doAsync(task = this) }

        contactsRecyclerView?.layoutManager     = LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false)
        addedContactsRecyclerView?.layoutManager = LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)

        // Only update mode for a non-ER patient uses the updates host; for example,
        // isSourceUpdates true with IS_ER_PATIENT true still resolves against the registration
        // host.
        navController = if (isSourceUpdates && !isErPatient()) {
            Navigation.findNavController(activity as Activity, R.id.nav_screen_updates)
        } else {
            Navigation.findNavController(activity as Activity, R.id.nav_registration_fragment)
        }

        // The whole block is skipped when context is null, and an adapter is built only if its
        // field is still null.
        context?.let { ctx ->
            if (allContactsAdapter == null) {
                allContactsAdapter = InviteContactsAdapter(ctx, allContacts, this)
                contactsRecyclerView?.adapter = allContactsAdapter
            }
            if (addedContactsAdapter == null) {
                addedContactsAdapter = AddedContactsAdapter(ctx, addedContacts, this)
                addedContactsRecyclerView?.adapter = addedContactsAdapter
            }
        }

        searchView?.setOnQueryTextListener(SearchQueryListener(this))
        // Sets the initial state: with addedContacts empty, the container is hidden and the button
        // is gray.
        updateButtons()
        scrollerRight?.setOnClickListener(ScrollToLastContactClickListener(this))
        scrollerLeft?.setOnClickListener(MultiActionClickListener(this, 0))
        backButton?.setOnClickListener(AddContactClickListener(this, 0))
        nextButton?.setOnClickListener(ContactSelectionClickListener(this, 0))
    }

    // ── Contact loading ───────────────────────────────────────────────────────

    fun setResultVisibility(isVisible: Boolean) {
        // resultTextView is lateinit, so this must not be called before onViewCreated has run.
        resultTextView.visibility = if (isVisible) View.VISIBLE else View.GONE
    }

    /**
     * A null list does nothing. A contact is skipped if its digitsOnly number equals that of any
     * added contact, or if its enabled flag is true. Because toggleContact is only reached for
     * absent numbers, this path only adds contacts.
     */
    fun addNewContacts(contactPhones: List<ContactPhone?>?) {
        contactPhones?.forEach { contact ->
            val alreadyAdded = addedContacts.any { it?.number?.digitsOnly() == contact?.number?.digitsOnly() }
            if (!alreadyAdded && contact?.enabled != true) toggleContact(contact)
        }
    }

    // ── Search ────────────────────────────────────────────────────────────────

    /**
     * Filters [sourceContacts] by [query] and updates [allContacts] (the displayed list).
     * sourceContacts is NEVER mutated here — it always holds the full contact list.
     * A custom number (no name) is inserted when filtered results are empty.
     */
    fun filterContacts(query: String?) {
        // Cleared first so no result from an earlier query can survive into the new one.
        allContacts.clear()
        if (query.isNullOrEmpty()) {
            allContacts.addAll(sourceContacts)
        } else {
            val filtered = ArrayList<ContactPhone?>()
            sourceContacts.forEach { contact ->
                val matchesName   = contact?.name?.contains(query, ignoreCase = true) == true
                // The query is compared as typed against the digitsOnly form of the number, while
                // the name match ignores case.
                val matchesNumber = contact?.number?.digitsOnly()?.contains(query) == true
                if ((matchesName || matchesNumber) && query.length > 0) filtered.add(contact)
            }
            // For example, typing "5550" with no name or number match shows one entry whose name
            // is empty and whose number is "5550".
            if (filtered.isEmpty()) {
                // Let the user enter a custom phone number that isn't in their contact list
                allContacts.add(ContactPhone("", query, false))
            } else {
                // contains uses equality, so equal entries in sourceContacts are shown once.
                filtered.forEach { if (!allContacts.contains(it)) allContacts.add(it) }
            }
        }
        allContactsAdapter?.notifyDataSetChanged()
    }

    // ── ContactListener2 ─────────────────────────────────────────────────────

    override fun onContactClick(contact: ContactPhone?) {
        // Both checks use phoneNumbersMatch rather than equality, so the same number under a
        // different ContactPhone object is still caught.
        val alreadyAdded   = addedContacts.any    { phoneNumbersMatch(it?.number, contact?.number) }
        val alreadyInvited = invitedContacts.any  { phoneNumbersMatch(it.number, contact?.number) }

        // If the fragment has no activity, the click is ignored entirely.
        activity?.let { ctx ->
            when {
                // Being already added is checked before being already invited, so a number in both
                // lists gets the added message. Both dialogs cannot be cancelled and only dismiss.
                alreadyAdded -> {
                    val msg   = getString(R.string.error_custom_number)
                    val ok    = getString(R.string.ok_invitation_string)
                    val title = getString(R.string.duplicateContact_title)
                    with(AlertDialog.Builder(ctx)) {
                        setMessage(msg).setCancelable(false).setPositiveButton(ok, DismissDialogListener())
                        create().apply { setTitle(title) }.show()
                    }
                    Unit
                }
                alreadyInvited -> {
                    val msg   = getString(R.string.duplicateContacts_msg)
                    val ok    = getString(R.string.ok_invitation_string)
                    val title = getString(R.string.duplicateContact_title)
                    with(AlertDialog.Builder(ctx)) {
                        setMessage(msg).setCancelable(false).setPositiveButton(ok, DismissDialogListener())
                        create().apply { setTitle(title) }.show()
                    }
                    Unit
                }
                else -> {
                    toggleContact(contact)
                    // Clearing the query with submit set to true hands an empty query to the
                    // search listener.
                    searchView?.setQuery("", true)
                }
            }
        }
    }

    // ── Navigation ────────────────────────────────────────────────────────────

    override fun openUpdateScreen() {
        // The host activity is finished after starting VelriVoActivity, and the UPDATE_SCREEN
        // preference is written in between.
        startActivity(Intent(activity, VelriVoActivity::class.java))
        AppPrefs.putString("UPDATE_SCREEN", "currentscreen")
        activity?.finish()
    }

    fun proceed() {
        // The flag from the launch arguments alone decides whether the update screen or the
        // invited-contacts screen comes next.
        if (updateScreenNeverDisplayed) {
            navController?.navigateSafely(R.id.action_addContactFragment_to_updateScreen)
        } else {
            navController?.navigateSafely(R.id.action_addContactFrag_to_invitedContactsFragment)
        }
    }

    /**
     * Reads a plain "IS_ER_PATIENT" key, unlike the prefixed keys read in onViewCreated; a missing
     * key means false.
     */
    fun isErPatient(): Boolean =
        arguments?.getBoolean("IS_ER_PATIENT") ?: false

    /**
     * Button label = context (mode)       e.g. "Next" vs. "Done"
     * Button color = data presence        e.g. gray vs. regular text color
     * Container    = data presence        e.g. hidden vs. visible
     *
     */
    fun updateButtons() {
        // The label depends only on the mode, never on how many contacts are selected.
        when (isSourceUpdates) {
            true  -> { nextButton?.text = getString(R.string.next) }
            false -> { nextButton?.text = getString(R.string.done_btn_date_selector) }
        }
        when (addedContacts.size) {
            0 -> {
                recycleViewContainer?.visibility = View.GONE
                // When context is null, -1 is passed, which as an ARGB int is opaque white.
                nextButton?.setTextColor(context?.getColor(R.color.video_call_button_gray) ?: -1)
            }
            else -> {
                recycleViewContainer?.visibility = View.VISIBLE
                nextButton?.setTextColor(context?.getColor(R.color.text_color_views) ?: -1)
            }
        }
    }

    // ── ContactListener ───────────────────────────────────────────────────────

    override fun toggleContact(contact: ContactPhone?) {
        when {
            // remove drops the first equal entry. Equality, not number matching, decides whether
            // this call adds or removes.
            addedContacts.contains(contact) -> addedContacts.remove(contact)
            else -> {
                addedContacts.add(contact)
                // Keeps the newest chip in view; for example, adding a third contact scrolls to
                // position 2.
                addedContactsRecyclerView?.scrollToPosition(addedContacts.size - 1)
            }
        }
        // Both adapters read addedContacts, so both are refreshed even though only one list
        // changed.
        allContactsAdapter?.notifyDataSetChanged()
        addedContactsAdapter?.notifyDataSetChanged()
        updateButtons()
    }

    /**
     * Uses equality, unlike onContactClick, so an equal number held in a different object counts
     * as not added.
     */
    override fun isAdded(contact: ContactPhone?): Boolean = addedContacts.contains(contact)

    /**
     * Shows a confirmation dialog before removing a contact from the selected list.
     * Uses the contact's name if available; falls back to the phone number.
     */
    override fun confirmDelete(contact: ContactPhone?) {
        // Falls back to the number only when name is null; an empty name is used as is, and a null
        // contact gives an empty label.
        val contactLabel  = contact?.name ?: contact?.number.orEmpty()
        val confirmMsg    = getString(R.string.confirm_remove_contact, contactLabel)
        val cancel        = getString(R.string.cancel)
        val remove        = getString(R.string.confirm_delete_contact_title)
        val title         = getString(R.string.confirm)

        activity?.let { ctx ->
            with(AlertDialog.Builder(ctx)) {
                setMessage(confirmMsg)
                    .setCancelable(false)
                    .setPositiveButton(remove, DelegatingClickListener { _, _ -> toggleContact(contact) })
                    .setNegativeButton(cancel, DismissDialogListener())
                create().apply { setTitle(title) }.show()
            }
        }
    }
}
