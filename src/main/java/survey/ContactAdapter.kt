/*
 * Binds a list of contact phones into selectable rows. Selection lives in selectedPosition, which
 * ContactClickListener sets on tap and which each bind may override with the first contact
 * matching searchNumber. Each row is styled as selected or not, a title row appears for certain
 * numbers or the first two positions, and the name and a US-formatted number fill the text views.
 * Every bind attaches a fresh click listener carrying that row's position.
 */
package survey

import android.content.Context
import android.telephony.PhoneNumberUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.contacts.ContactPhone
import app.errorui.phoneNumbersMatch
import preferences.AppPrefs
import applications.ease.com.easereceiverapp.utilsclasses.MyApplication
import com.cyrilin.receiver.R

class ContactAdapter(val context: Context?, val contacts: List<ContactPhone>,
                     val contactListener: ContactSelectListener,
                     private val searchNumber: String?) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Shared with ContactClickListener, which writes it on tap; null means no row is drawn as
     * selected.
     */
    internal var selectedPosition: Int? = null
    /**
     * Read once per adapter; rows whose number equals this value, or this value plus "1", get
     * special title and separator handling below.
     */
    private val placeholder: String? = AppPrefs.getString("PH_NUMB")

    override fun getItemCount(): Int {
        return contacts.size
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        holder as ContactViewHolder
        val contact = contacts[position]
        val phoneNumber = contact.number

        val containerView = holder.itemView
        val separator = containerView.findViewById<View>(R.id.separatorView)
        val contactViewBackground = containerView.findViewById<LinearLayout>(R.id.contactViewBackground)
        val checkMark = containerView.findViewById<ImageView>(R.id.checkMark)
        val listTitle = containerView.findViewById<TextView>(R.id.listTitle)
        val viewContainer = containerView.findViewById<LinearLayout>(R.id.viewContainer)

        // Runs on every bind, so while a searchNumber is given and some contact matches it, the
        // matched index replaces any tapped selection the next time a row binds. Contacts with a
        // null number are never candidates.
        if (searchNumber != null){
            val match = contacts.firstOrNull { candidate -> candidate.number != null &&
                phoneNumbersMatch(candidate.number, searchNumber)}

            if (match != null)
                selectedPosition = contacts.indexOf(match)
        }

        // Only the row at selectedPosition gets the check mark and the green border; every other
        // row is reset to white, which clears styling a recycled view may still carry.
        when (selectedPosition == position) {
            true -> {
                checkMark.visibility = View.VISIBLE
                context?.let {
                    contactViewBackground.background = it.getDrawable(R.drawable.rounded_border_green_border)
                }
                when {
                    phoneNumber.equals(placeholder, ignoreCase = false) -> { }
                    phoneNumber.equals(placeholder + "1", ignoreCase = false) -> { }
                    else -> separator.visibility = View.VISIBLE
                }
            }
            false -> {
                checkMark.visibility = View.INVISIBLE
                contactViewBackground.setBackgroundResource(R.color.white)
                separator.visibility = View.INVISIBLE
            }
        }

        when {
            // These branches run in order, so a number matching the stored value wins over the
            // position rule. In that case the title is shown but its text is not set here, so it
            // keeps whatever text the view already holds.
            phoneNumber.equals(placeholder, ignoreCase = false) -> {
                listTitle.visibility = View.VISIBLE
                separator.visibility = View.INVISIBLE
            }
            phoneNumber.equals(placeholder + "1", ignoreCase = false) -> {
                listTitle.visibility = View.VISIBLE
                separator.visibility = View.INVISIBLE
            }
            // The first two rows carry the invited-contact title; for example position 1 with an
            // unmatched number shows that title and a separator.
            position == 1 || position == 0 -> {
                listTitle.visibility = View.VISIBLE
                separator.visibility = View.VISIBLE
                listTitle.text = MyApplication.instance.getString(R.string.video_conference_primary_invited)
            }
            else -> {
                // GONE removes the title's space entirely, so plain rows collapse to just the
                // contact line.
                listTitle.visibility = View.GONE
                separator.visibility = View.VISIBLE
            }
        }

        // Get the phone Number
        val contact1: ContactPhone? = contacts[position]
        if (contact1 != null) {
            var phoneNumberString: String? = contact1.number
            var formattedNumber = ""

            // A null or empty number leaves formattedNumber as "", so the row shows blank number
            // text.
            if (phoneNumberString != null && phoneNumberString.isNotEmpty()) {

                // An 11-digit number starting with "1" loses that leading "1" before
                // formatting, for example 15551234567.
                if (phoneNumberString.length == 11 && phoneNumberString.first().toString() == "1") {
                    // For example 15551234567 becomes 5551234567.
                    phoneNumberString = phoneNumberString.drop(1)
                }
                if (phoneNumberString != null) {
                    // Formats with US rules; a number the formatter cannot read is shown as it
                    // is.
                    formattedNumber = PhoneNumberUtils.formatNumber(phoneNumberString, "US") ?: phoneNumberString
                }
            }

            // Get the contact Name
            val contactName = contact1.name
            val nameNullOrEmpty = contactName == null || contactName.isEmpty()

            // With no name the formatted number takes the name slot and the number view is hidden;
            // otherwise visibility is set back to VISIBLE because a recycled holder may have been
            // hidden.
            if (nameNullOrEmpty){
                holder.contactNumber?.visibility = View.GONE
                holder.contactName?.setText(formattedNumber)
            } else {
                holder.contactName?.setText(contactName)
                holder.contactNumber?.setText(formattedNumber)
                holder.contactNumber?.visibility = View.VISIBLE
            }
        }

        // The position is captured at bind time, so the listener reports whatever row this view
        // showed when last bound.
        viewContainer.setOnClickListener(ContactClickListener(this@ContactAdapter, position))
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ContactViewHolder {
        val layoutInflater = LayoutInflater.from(parent.context)
        return ContactViewHolder(layoutInflater, parent)
    }

    /**
     * Each holder looks up its two text views once, so binds reuse them instead of searching the
     * layout again.
     */
    inner class ContactViewHolder(inflater: LayoutInflater, parent: ViewGroup) :
            RecyclerView.ViewHolder(inflater.inflate(R.layout.video_primary_contact, parent, false)) {

            val contactNumber: TextView?
            val contactName: TextView?

            init {
                contactNumber = itemView.findViewById(R.id.contactNumber)
                contactName = itemView.findViewById(R.id.contactName)
            }
    }
}
