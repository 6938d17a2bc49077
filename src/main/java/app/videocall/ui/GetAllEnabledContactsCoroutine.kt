/*
 * Loads the user's video contact numbers from the procedure API, turns them into contacts and
 * fills the fragment's list on the UI thread. The numbers pass through three stages. First a
 * filter drops the previous primary contact. Then ContactsManager.matchContacts turns them into
 * contacts. Finally, on the UI thread, the primary phone may be added, the list reordered, a
 * contact preselected and the adapter bound. The fragment's arguments and AppPrefs decide which
 * numbers are dropped, added and preselected. The fragment fields contacts and selectedContact are
 * written here and read back when the adapter and the continue button are set up.
 */
package app.videocall.ui

import survey.ContactAdapter
import androidx.recyclerview.widget.LinearLayoutManager
import app.contacts.ContactsManager
import app.errorui.handleRequestError
import app.errorui.phoneNumbersMatch
import app.errorui.showGenericError
import applications.ease.com.easereceiverapp.videoConference.SelectVideoContactFragment
import com.cyrilin.receiver.R
import preferences.AppPrefs
import org.jetbrains.anko.runOnUiThread
import session.SessionStore
import retrofit2.HttpException
import shared.ProcedureApi

class GetAllEnabledContactsCoroutine(
    private val fragment: SelectVideoContactFragment,
    private val procedureApi: ProcedureApi,
    private val userId: String
) {
    /**
     * Any status other than 200, or a missing body or number list, dismisses progress and shows
     * the generic error; only HTTP errors go to handleRequestError.
     */
    suspend operator fun invoke() {
        try {
            var bearerToken = SessionStore.getToken()
            var response = procedureApi.getAllVideoContacts(bearerToken, userId).await()
            val phoneNumbers = response.body()?.phoneNumbers
            // Both a 200 status and a non-null number list are needed; anything else falls through
            // to the generic error below.
            if (response.code() == 200 && phoneNumbers != null) {
                var listFromResponse: ArrayList<String> = phoneNumbers
                // Previous primary contact, if one was passed in
                var previousPrimaryContact: String? = fragment.arguments?.getString("PREVIOUS_PRIMARY_CONTACT")

                // Leave the previous primary contact out of the list
                if (previousPrimaryContact != null) {
                    // Every number that phoneNumbersMatch pairs with the previous primary contact
                    // is dropped, not just the first: with [X, Y, X] and previous X the list
                    // becomes [Y].
                    var filteredList: ArrayList<String> = ArrayList()
                    var iterator = listFromResponse.iterator()
                    while (true) {
                        if (!iterator.hasNext()) {
                            break
                        }
                        var next = iterator.next()
                        if (!phoneNumbersMatch(next, previousPrimaryContact)) {
                            filteredList.add(next)
                        }
                    }
                    listFromResponse = filteredList
                }
                var contacts = ContactsManager.matchContacts(listFromResponse, fragment.activity)
                val context = fragment.context
                // With no context there is no UI to update, so the method returns here and leaves
                // the fragment as it was.
                if (context == null) {
                    return
                }
                context.runOnUiThread {
                    fragment.dismissProgress()
                    fragment.contacts = contacts
                    if (contacts != null) {
                        val primaryPhone = AppPrefs.getString("PH_NUMB")
                        if (fragment.arguments?.getBoolean("ADD_PRIMARY_PHONE_NUMBER_ARG") == true
                            && !primaryPhone.isNullOrEmpty()
                        ) {
                            // The primary phone is matched on its own and appended at the end, so
                            // the reordering step below can lift it to the top.
                            contacts.add(ContactsManager.matchContacts(arrayListOf(primaryPhone), fragment.activity).first())
                        }
                        // Move the contact with the primary phone number to the top
                        if (primaryPhone != null) {
                            var primaryIndex: Int? = null
                            // The loop does not stop at the first match, so the last matching
                            // contact wins: in [A, P1, B, P2] with both P numbers matching, index
                            // 3 moves to the front, giving [P2, A, P1, B].
                            for ((index, contact) in contacts.withIndex()) {
                                val number = contact?.number
                                if (number != null && phoneNumbersMatch(number, primaryPhone)) {
                                    primaryIndex = index
                                }
                            }
                            val index = primaryIndex
                            if (index != null && index < contacts.size) {
                                val primaryContact = contacts[index]
                                contacts.removeAt(index)
                                contacts.add(0, primaryContact)
                            }
                        }
                        // Preselect the current primary contact when it is in the list
                        val currentPrimary = AppPrefs.getString("curr_pri_ph_nu")
                        if (currentPrimary != null) {
                            // selectedContact becomes the stored number only when some listed
                            // contact matches it; otherwise the field keeps whatever value it
                            // already had.
                            val hasCurrentPrimary = contacts.any { contact ->
                                val number = contact?.number
                                number != null && phoneNumbersMatch(number, currentPrimary)
                            }
                            if (hasCurrentPrimary) {
                                fragment.selectedContact = currentPrimary
                            }
                        }
                        val recyclerView = fragment.recyclerView
                        val currentContacts = fragment.contacts
                        if (currentContacts != null) {
                            // A new layout manager and adapter are set each time the load
                            // finishes, and the adapter is handed the selection decided above.
                            recyclerView.layoutManager = LinearLayoutManager(fragment.activity)
                            recyclerView.adapter = ContactAdapter(
                                recyclerView.context,
                                currentContacts,
                                fragment,
                                fragment.selectedContact
                            )
                        }
                        val titleTextView = fragment.titleTextView
                        val isEmpty = fragment.contacts?.isEmpty() == true
                        val titleContext = fragment.context
                        // The empty title is used only for a non-null, empty list; a list with
                        // entries gets the normal title.
                        titleTextView.text = if (isEmpty) {
                            titleContext?.getString(R.string.video_conference_primary_title_empty)
                        } else {
                            titleContext?.getString(R.string.video_conference_primary_title)
                        }
                    }
                    // This runs even when matchContacts returned null, so the button background
                    // follows whether anything is selected in every successful load.
                    val backgroundRes = if (fragment.selectedContact == null) {
                        R.drawable.get_started_selector_no_corner
                    } else {
                        R.drawable.rect_button_selector
                    }
                    fragment.continueButton.setBackgroundResource(backgroundRes)
                }
                return
            }
            fragment.dismissProgress()
            showGenericError(fragment, null)
            return
        } catch (e: HttpException) {
            fragment.dismissProgress()
            handleRequestError(fragment, e, null)
        }
    }
}
