/*
 * Binds the selected contacts to cells that show each contact's name or number. A tap on a cell
 * hands that cell's current contact to the fragment's confirmDelete. The adapter reads
 * addedContacts by reference, so its owner must notify it after changing that list.
 */
package app.contacts

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import applications.ease.com.easereceiverapp.invitecontacts.AddContactFragment
import com.cyrilin.receiver.R

/** The horizontal strip of selected contacts; tapping one asks to remove it. */
class AddedContactsAdapter(
    val context: Context,
    val addedContacts: List<ContactPhone?>,
    val listener: AddContactFragment
) : RecyclerView.Adapter<AddedContactsAdapter.AddedContactViewHolder>() {

    override fun getItemCount(): Int = addedContacts.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = AddedContactViewHolder(
        LayoutInflater.from(parent.context).inflate(R.layout.added_contact_cell, parent, false)
    )

    override fun onBindViewHolder(holder: AddedContactViewHolder, position: Int) {
        val contact = addedContacts[position]
        holder.contact = contact
        // An empty or null name falls back to formattedNumber; a null contact leaves the text
        // empty.
        holder.nameText.text = if (contact?.name.isNullOrEmpty()) contact?.formattedNumber else contact?.name
    }

    inner class AddedContactViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val nameText: TextView = view.findViewById(R.id.addedContactName)
        /**
         * Rewritten on each bind because holders are recycled; the click listener reads it at tap
         * time, not at creation.
         */
        var contact: ContactPhone? = null

        init {
            view.setOnClickListener { listener.confirmDelete(contact) }
        }
    }
}
