package app.contacts

import android.widget.SearchView
import applications.ease.com.easereceiverapp.invitecontacts.AddContactFragment

/** Filters the contact list by name or number as the query is typed. */
class SearchQueryListener(val fragment: AddContactFragment) : SearchView.OnQueryTextListener {
    override fun onQueryTextSubmit(query: String?): Boolean {
        fragment.filterContacts(query)
        // Returning true marks the query handled, so the SearchView takes no default action on
        // submit.
        return true
    }

    override fun onQueryTextChange(newText: String?): Boolean {
        fragment.filterContacts(newText)
        return true
    }
}
