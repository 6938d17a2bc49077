/*
 * Shows invited contacts in a RecyclerView where every row carries a yes/no radio pair, and marks
 * the start of the recently invited and previously invited sections when both exist. A header row
 * is not an extra row: it is the first contact of a section, drawn with a title above it.
 * getItemViewType returns 0 for such rows and 1 for plain rows, onCreateViewHolder inflates the
 * holder matching that code, and onBindViewHolder fills name, number, divider, margins and radio
 * state. Each holder keeps the bound number and passes itself and the adapter to its click
 * listeners; the header listeners report choices through listener.
 */
package app.contacts.callbacks

import android.content.Context
import android.graphics.Typeface
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.cardview.widget.CardView
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.RecyclerView.ViewHolder
import app.contacts.ContactPhone
import com.cyrilin.receiver.R

/**
 * invitedContact gives every row in display order, while newlyInvitedContact is only used for
 * membership and index checks, so the header logic treats positions below its size as the recent
 * section.
 */
class ContactInviteAdapter(val context: Context?, val listener: ContactSelectionListener, val invitedContact: java.util.ArrayList<ContactPhone>, val newlyInvitedContact: java.util.ArrayList<ContactPhone>) : RecyclerView.Adapter<ViewHolder>() {

    /**
     * Headers replace the first row of a section instead of adding one, so the row count is just
     * the number of invited contacts.
     */
    override fun getItemCount(): Int = invitedContact.size

    /**
     * Example with 5 invited and the first 2 of them newly invited: position 0 is a header (index
     * 0 in the new list), 1 is a plain row, 2 is a header (position equals the new count 2), and 3
     * and 4 are plain rows.
     */
    override fun getItemViewType(position: Int): Int {
        val contact = invitedContact[position]
        val containsInNewInvites = newlyInvitedContact.contains(contact)
        // One section means no headers: either list is empty, or the two lists have the same size,
        // which is treated as all contacts being new.
        val isSingleSection: Boolean = (newlyInvitedContact.isEmpty() || invitedContact.isEmpty() || invitedContact.size == newlyInvitedContact.size)
        // Header rows only appear when the contacts are split into a recent and a previous section
        val isHeader = !isSingleSection && if (containsInNewInvites) newlyInvitedContact.indexOf(contact) == 0 else position == newlyInvitedContact.size
        return if (isHeader) 0 else 1
    }

    /**
     * The codes 0 and 1 must match the values returned by getItemViewType.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val layoutInflater = LayoutInflater.from(parent.context)
        return if (viewType == 0) {
            HeaderViewHolder(layoutInflater, parent)
        } else {
            ContactViewHolder(layoutInflater, parent)
        }
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        var contact = invitedContact[position]
        val containsInNewInvites = newlyInvitedContact.contains(contact)
        if (holder is HeaderViewHolder) {
            // Hides the divider when the header's contact is the only one in its section: either a
            // recent section of one contact, or a previous section holding one contact (for
            // example 2 new and 3 invited, where position 2 gives index 2 and 3 == 2 + 1).
            val isLast = (containsInNewInvites && newlyInvitedContact.indexOf(contact) == 0 && newlyInvitedContact.size == 1) || (invitedContact.indexOf(contact) == newlyInvitedContact.size && invitedContact.size == newlyInvitedContact.size + 1)
            val shouldShowDivider = isLast == false

            // Stored so the header click listeners can report this contact's number.
            holder.number = contact?.number
            holder.nameView?.text = contact?.name

            // Numbers starting with "1" are shown without that first character
            val number: String? = contact?.formattedNumber.let {
                // With formattedNumber "1234" the row shows "234"; a null number stays null.
                if (it != null && it.first().toString() == "1") {
                    it.drop(1)
                } else {
                    it
                }
            }
            var shownNumber: String? = number
            // Verified contacts get the mobile string resource as a prefix, separated from the
            // number by a space.
            if (contact?.verified == true) {
                shownNumber = "${context?.getString(R.string.mobile)} $shownNumber"
            }
            val isNameEmpty = contact?.name.isNullOrEmpty()
            // Without a name, the number moves into the name view and the number view is removed
            // from the layout.
            if (isNameEmpty) {
                holder.numberView?.visibility = View.GONE
                holder.nameView?.text = shownNumber
            } else {
                holder.numberView?.text = shownNumber
                holder.numberView?.visibility = View.VISIBLE
                // Both branches set colour and typeface because rows are recycled, and a row would
                // otherwise keep the style of the contact it showed before; nothing is restyled
                // when context is null.
                context?.let {
                    if (contact?.verified == true) {
                        holder.numberView?.setTextColor(it.getColor(R.color.menuBlue))
                        holder.numberView?.typeface = Typeface.DEFAULT_BOLD
                    } else {
                        holder.numberView?.setTextColor(it.getColor(R.color.added_contact_tex_view_color))
                        holder.numberView?.typeface = Typeface.DEFAULT
                    }
                }
            }
            // INVISIBLE keeps the divider's space, so rows have the same height with or without
            // it.
            holder.separatorLine?.visibility = if (shouldShowDivider) View.VISIBLE else View.INVISIBLE

            // The title depends only on whether the header's contact is in the recent list.
            val headerText = if (containsInNewInvites) context?.getText(R.string.confirm_video_recently_invited) else context?.getText(R.string.confirm_video_previously_invited)
            holder.titleView?.text = headerText
            // A contact whose selected flag is null is shown with the "no" radio on.
            holder.updateRadio(isSelected = contact?.selected ?: false)
        } else if (holder is ContactViewHolder) {
            // Index is taken with indexOf, so equal contacts share the first match; with 5 invited
            // and 2 new, the contact at index 3 gets no divider.
            val isLast = (containsInNewInvites && newlyInvitedContact.indexOf(contact) == newlyInvitedContact.size) || (invitedContact.indexOf(contact) == invitedContact.size - newlyInvitedContact.size)
            val shouldShowDivider = isLast == false

            // Margins are adjusted when either list is empty, when the contact is in a recent
            // section of more than one, or when more than one contact is invited.
            val adjustMargin = (newlyInvitedContact.isEmpty() || invitedContact.isEmpty() || (containsInNewInvites && newlyInvitedContact.size > 1) || invitedContact.size > 1)

            holder.number = contact?.number
            holder.nameView?.text = contact?.name

            // Numbers starting with "1" are shown without that first character
            val number: String? = contact?.formattedNumber.let {
                if (!it.isNullOrEmpty() && it.first().toString() == "1") {
                    it.drop(1)
                } else {
                    it
                }
            }
            var shownNumber: String? = number
            if (contact?.verified == true) {
                shownNumber = "${context?.getString(R.string.mobile)} $shownNumber"
            }
            val isNameEmpty = contact?.name.isNullOrEmpty()
            if (isNameEmpty) {
                holder.numberView?.visibility = View.GONE
                holder.nameView?.text = shownNumber
            } else {
                holder.numberView?.text = shownNumber
                holder.numberView?.visibility = View.VISIBLE
                context?.let {
                    if (contact?.verified == true) {
                        holder.numberView?.setTextColor(it.getColor(R.color.menuBlue))
                        holder.numberView?.typeface = Typeface.DEFAULT_BOLD
                    } else {
                        holder.numberView?.setTextColor(it.getColor(R.color.added_contact_tex_view_color))
                        holder.numberView?.typeface = Typeface.DEFAULT
                    }
                }
            }
            holder.separatorLine?.visibility = if (shouldShowDivider) View.VISIBLE else View.INVISIBLE
            // setMargins takes pixels, so the card gets 20 px on the left and right; requestLayout
            // makes the new params take effect.
            if (adjustMargin) {
                val params: ViewGroup.LayoutParams? = holder.cardView?.layoutParams
                (params as? ViewGroup.MarginLayoutParams)?.setMargins(20, 0, 20, 0)
                holder.cardView?.requestLayout()
            }

            holder.updateRadio(isSelected = contact?.selected ?: false)
        }
    }

    /**
     * Plain row holder: it looks up its views once at creation, and binding only updates their
     * contents.
     */
    inner class ContactViewHolder(layoutInflater: LayoutInflater, root: ViewGroup) : ViewHolder(layoutInflater.inflate(R.layout.confirm_video_contact_cell, root, false)) {
        private var enableVideo: LinearLayout? = itemView.findViewById(R.id.enableVideo)
        var numberView: TextView? = null
        var nameView: TextView? = null
        var enableImage: ImageView? = null
        var disableImage: ImageView? = null
        var separatorLine: View? = null
        var cardView: CardView? = null
        private var disableVideo: LinearLayout? = itemView.findViewById(R.id.disableVideo)
        /**
         * Null until onBindViewHolder sets it for the current contact.
         */
        var number: String? = null

        init {
            numberView = itemView.findViewById(R.id.contactNumber)
            nameView = itemView.findViewById(R.id.contactName)
            enableImage = itemView.findViewById(R.id.enableImageView)
            disableImage = itemView.findViewById(R.id.disableImageView)
            separatorLine = itemView.findViewById(R.id.separatorLine)
            cardView = itemView.findViewById(R.id.contactsCell)
            // The listeners receive the holder itself, so they read whichever number is bound when
            // the tap happens.
            enableVideo?.setOnClickListener(AcceptClickListener(this, this@ContactInviteAdapter))
            disableVideo?.setOnClickListener(DeclineClickListener(this, this@ContactInviteAdapter))
        }

        /**
         * Keeps the pair exclusive: true turns the enable image on and the disable image off, and
         * false does the reverse.
         */
        fun updateRadio(isSelected: Boolean) {
            if (isSelected) {
                enableImage?.setImageResource(R.drawable.radio_on)
                disableImage?.setImageResource(R.drawable.radio_off)
            } else {
                enableImage?.setImageResource(R.drawable.radio_off)
                disableImage?.setImageResource(R.drawable.radio_on)
            }
        }
    }

    /**
     * Header row holder: the same views as a plain row plus headerTitle, with the header yes/no
     * listeners attached.
     */
    inner class HeaderViewHolder(layoutInflater: LayoutInflater, root: ViewGroup) : ViewHolder(layoutInflater.inflate(R.layout.confirm_video_contact_header_cell, root, false)) {
        private var enableVideo: LinearLayout? = itemView.findViewById(R.id.enableVideo)
        var numberView: TextView? = null
        var nameView: TextView? = null
        var enableImage: ImageView? = null
        var disableImage: ImageView? = null
        var titleView: TextView? = null
        var separatorLine: View? = null
        private var disableVideo: LinearLayout? = itemView.findViewById(R.id.disableVideo)
        var number: String? = null

        init {
            numberView = itemView.findViewById(R.id.contactNumber)
            nameView = itemView.findViewById(R.id.contactName)
            enableImage = itemView.findViewById(R.id.enableImageView)
            disableImage = itemView.findViewById(R.id.disableImageView)
            titleView = itemView.findViewById(R.id.headerTitle)
            separatorLine = itemView.findViewById(R.id.separatorLine)
            enableVideo?.setOnClickListener(HeaderYesClickListener(this, this@ContactInviteAdapter))
            disableVideo?.setOnClickListener(HeaderNoClickListener(this, this@ContactInviteAdapter))
        }

        fun updateRadio(isSelected: Boolean) {
            if (isSelected) {
                enableImage?.setImageResource(R.drawable.radio_on)
                disableImage?.setImageResource(R.drawable.radio_off)
            } else {
                enableImage?.setImageResource(R.drawable.radio_off)
                disableImage?.setImageResource(R.drawable.radio_on)
            }
        }
    }
}
