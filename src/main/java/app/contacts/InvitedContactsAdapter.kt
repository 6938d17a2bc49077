/*
 * Lists contacts that were already invited, using a single row layout. Tapping a row opens that
 * contact's details through the optional listener. Numbers are shown the same way as in the invite
 * list: a leading 1 is dropped, verified numbers get a mobile prefix, and a missing name puts the
 * number on the name line.
 */
package app.contacts

import android.content.Context
import android.graphics.Typeface
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView
import com.cyrilin.receiver.R
import java.util.ArrayList

class InvitedContactsAdapter(
    val context: Context?,
    val contacts: ArrayList<ContactPhone>,
    showAllContacts: Boolean,
    val listener: InvitedContactListener?
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    override fun getItemCount(): Int {
        return contacts.size
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // Every holder is an InvitedContactViewHolder, since onCreateViewHolder creates no other
        // type.
        val contactHolder = holder as InvitedContactViewHolder
        val contact = contacts[position]
        contactHolder.contact = contact
        val contactNameTextview = contactHolder.nameText
        contactNameTextview?.text = contact?.name
        var contactNumber = contact?.formattedNumber
        // Strips one leading 1, so "15551234" shows as "5551234".
        contactNumber?.let {
            if (it.first().toString() == "1") {
                contactNumber = it.drop(1)
            }
        }
        if (contact?.verified == true) {
            contactNumber = "${context?.getString(R.string.mobile)} $contactNumber"
        }
        // Single line text
        if (contact?.name.isNullOrEmpty()) {
            contactHolder.numberText?.visibility = View.GONE
            contactNameTextview?.text = contactNumber
        } else {
            contactHolder.numberText?.text = contactNumber
            contactHolder.numberText?.visibility = View.VISIBLE
            // Colors need a context, so when there is none the number view keeps whatever color
            // and typeface it had from earlier use.
            if (context!=null){
                if(contactHolder.contact?.verified == true){
                    contactHolder.numberText?.setTextColor(context.getColor(R.color.menuBlue))
                    contactHolder.numberText?.setTypeface(Typeface.DEFAULT_BOLD)
                } else {
                    contactHolder.numberText?.setTextColor(context.getColor(R.color.added_contact_tex_view_color))
                    contactHolder.numberText?.setTypeface(Typeface.DEFAULT)
                }
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        return InvitedContactViewHolder(inflater, parent)
    }

    inner class InvitedContactViewHolder(inflater: LayoutInflater, parent: ViewGroup) :
        RecyclerView.ViewHolder(
        inflater.inflate(R.layout.invited_contact_view_holder, parent, false)
    ) {
        val nameText: TextView? = itemView.findViewById(R.id.contactName)
        val numberText: TextView? = itemView.findViewById(R.id.contactNumber)
        var contact: ContactPhone? = null

        /**
         * The click listener holds this holder and reads its contact when tapped, so it opens the
         * row's current contact.
         */
        init {
            val contactRow: ConstraintLayout? = itemView.findViewById(R.id.contactRow)
            contactRow?.setOnClickListener(InvitedContactClickListener(this, this@InvitedContactsAdapter))
        }
    }
}
