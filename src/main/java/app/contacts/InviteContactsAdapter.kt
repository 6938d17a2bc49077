/*
 * Shows phone contacts for inviting, using two row layouts. View type 0 is an entry whose name is
 * an empty string, and it gets a typed-number row with an invite button. Every other entry gets a
 * selectable contact row. Holders attach click listeners that receive the holder itself, so a tap
 * acts on whichever contact was bound last. Selection marks are read from listener.isAdded at bind
 * time, so rows must be rebound after the selection changes.
 */
package app.contacts

import android.content.Context
import android.graphics.Typeface
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import androidx.cardview.widget.CardView
import androidx.recyclerview.widget.RecyclerView
import app.errorui.isValidPhoneText
import com.cyrilin.receiver.R
import java.util.ArrayList

class InviteContactsAdapter(
    val context: Context,
    val contacts: ArrayList<ContactPhone?>,
    val listener: ContactListener
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    override fun getItemCount(): Int {
        return contacts.size
    }

    /**
     * Only a name that is present and empty gives 0. A null contact or null name falls to 1, so
     * that entry becomes a normal contact row with its number on one line.
     */
    override fun getItemViewType(position: Int): Int {
        return if (contacts[position]?.name?.isEmpty() == true) 0 else 1
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val contact = contacts[position]
        // Each branch sets visibility both ways because RecyclerView reuses holders, and a state
        // left from an earlier row would otherwise stay visible.
        if (holder is CustomContactViewHolder) {
            holder.contact = contact
            val typedNumber = contact?.number
            val inviteButton = holder.inviteButton
            val customNumberConfirmText = holder.customNumberConfirmText
            val phoneNumberTextView = holder.phoneNumberText
            // A typed number is shown only when it is digits only. Any other text hides the
            // number, the hint and the button, and disables the button.
            if (typedNumber != null && TextUtils.isDigitsOnly(typedNumber)) {
                customNumberConfirmText?.visibility = View.VISIBLE
                inviteButton?.visibility = View.VISIBLE
                phoneNumberTextView?.text = contact?.formattedNumber

                // If is valid contact, enable invite button
                val isValidPhone = typedNumber.isValidPhoneText()
                // A valid number shows the formatted number, a confirm hint and an enabled button.
                // An invalid one keeps the button visible but disabled and shows an explanatory
                // hint instead.
                if (isValidPhone) {
                    phoneNumberTextView?.visibility = View.VISIBLE
                    customNumberConfirmText?.text = context.getString(R.string.confirm_add_non_contact)
                    holder.updateInviteButton(true)
                } else {
                    customNumberConfirmText?.text = context.getString(R.string.non_contact_info)
                    phoneNumberTextView?.visibility = View.GONE
                    holder.updateInviteButton(false)
                }
            } else {
                holder.updateInviteButton(false)
                phoneNumberTextView?.visibility = View.GONE
                customNumberConfirmText?.visibility = View.GONE
                inviteButton?.visibility = View.GONE
            }
        } else {
            val contactHolder = holder as ContactViewHolder
            contactHolder.contact = contact
            val contactNameTextview = contactHolder.nameText
            contactNameTextview?.text = contact?.name
            // Drops one leading 1 from the formatted number, so "15551234" shows as "5551234".
            // Verified contacts then get the mobile label as a prefix.
            var contactNumber = contact?.formattedNumber
            contactNumber?.let {
                if (it.first().toString() == "1") {
                    contactNumber = it.drop(1)
                }
            }
            if (contact?.verified == true) {
                contactNumber = "${context.getString(R.string.mobile)} $contactNumber"
            }
            // Single line text
            if (contact?.name.isNullOrEmpty()) {
                contactHolder.numberText?.visibility = View.GONE
                contactNameTextview?.text = contactNumber
                contactHolder.applyStyle(contactNameTextview)
            } else {
                contactHolder.numberText?.text = contactNumber
                contactHolder.numberText?.visibility = View.VISIBLE
                contactHolder.applyStyle(contactHolder.numberText)
            }
            // An enabled contact counts as already invited, so it shows the label instead of a
            // radio. Other contacts show a radio that is filled when the listener reports them
            // added.
            if (contact?.enabled == true) {
                contactHolder.alreadyInvitedText?.visibility = View.VISIBLE
                contactHolder.radioImage?.visibility = View.GONE
            } else {
                contactHolder.alreadyInvitedText?.visibility = View.GONE
                contactHolder.radioImage?.visibility = View.VISIBLE
                val isContactSelected = listener.isAdded(contact)
                if (isContactSelected) {
                    contactHolder.radioImage?.setImageResource(R.drawable.radio_on)
                } else {
                    contactHolder.radioImage?.setImageResource(R.drawable.radio_off)
                }

            }
        }


    }

    /**
     * viewType comes from getItemViewType, so 0 always maps to the typed-number row.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        return when (viewType) {
            0 -> CustomContactViewHolder(inflater, parent)
            else -> ContactViewHolder(inflater, parent)
        }
    }

    inner class ContactViewHolder(inflater: LayoutInflater, parent: ViewGroup) :
        RecyclerView.ViewHolder(
        inflater.inflate(R.layout.add_contact_cell, parent, false)
    ) {
        val nameText = itemView.findViewById<TextView?>(R.id.addContactNameCardView)
        val numberText = itemView.findViewById<TextView?>(R.id.addContactNumberCardView)
        val radioImage = itemView.findViewById<ImageView?>(R.id.addContactImageBtnCardView)
        val alreadyInvitedText = itemView.findViewById<TextView?>(R.id.alreadyInvited)
        var contact: ContactPhone? = null

        /**
         * The listener is handed the holder rather than a position, so it reads the contact
         * currently bound to the holder.
         */
        init {
            val contactsCell = itemView.findViewById<CardView?>(R.id.contactsCell)
            contactsCell?.setOnClickListener(
                ContactSelectionListener(this, this@InviteContactsAdapter)
            )
        }

        /**
         * Verified contacts get blue bold text, and others get the default color and typeface.
         * This must run after contact is assigned for the row.
         */
        fun applyStyle(text: TextView?) {
            if (contact?.verified == true) {
                text?.setTextColor(context.getColor(R.color.menuBlue))
                text?.setTypeface(Typeface.DEFAULT_BOLD)
            } else {
                text?.setTextColor(context.getColor(R.color.added_contact_tex_view_color))
                text?.setTypeface(Typeface.DEFAULT)
            }
        }
    }

    inner class CustomContactViewHolder(inflater: LayoutInflater, parent: ViewGroup) :
        RecyclerView.ViewHolder(
        inflater.inflate(R.layout.add_custom_contact_cell, parent, false)
    ) {
        val phoneNumberText: TextView? = itemView.findViewById(R.id.phoneNumberText)
        val customNumberConfirmText: TextView? = itemView.findViewById(R.id.customNumberConfirmText)
        val inviteButton: Button? = itemView.findViewById(R.id.inviteButton)
        var contact: ContactPhone? = null
        /**
         * The button listener reads holder.contact at tap time, so it follows the row this holder
         * is currently showing.
         */
        init {
            inviteButton?.setOnClickListener(InviteButtonClickListener(this@InviteContactsAdapter, this))
        }

        /**
         * Sets the enabled state and the text color together, so gray text marks a button that
         * will not respond.
         */
        fun updateInviteButton(isEnabled: Boolean) {
            inviteButton?.isEnabled = isEnabled
            if (isEnabled) {
                inviteButton?.setTextColor(context.getColor(R.color.menuBlue))
            } else {
                inviteButton?.setTextColor(context.getColor(R.color.video_call_button_gray_highlighted))
            }
        }
    }
}
