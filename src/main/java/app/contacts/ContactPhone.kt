/*
 * Holds one phone contact's name, number, optional verified flag and its selected and invited
 * state, and carries it across Android parcels. Two contacts are equal when their name and number
 * match, whatever their flags. writeToParcel and ContactPhoneCreator must keep the same field
 * order, because the reader takes the values back in exactly the order they were written. The
 * enabled flag is not parceled.
 */
package app.contacts

import android.os.Parcel
import android.os.Parcelable
import android.telephony.PhoneNumberUtils
import java.util.Locale

/**
 * A phone contact that can be selected and invited. Parcelable.
 */
class ContactPhone(
    val verified: Boolean?,
    val name: String?,
    val number: String?,
    var selected: Boolean,
    var invited: Boolean
) : Parcelable {
    /**
     * Not written to the parcel, so a contact rebuilt by the creator always starts with enabled
     * false.
     */
    var enabled = false

    /**
     * Starts a contact as neither selected nor invited.
     */
    constructor(name: String?, number: String?, verified: Boolean?) : this(verified, name, number, false, false)

    val formattedNumber: String get() {
        var ret = ""

        val n = this.number

        if (n != null && n.length > 0) {
            // The region comes from the default locale's country. If formatting yields null, the
            // raw number is used; a null or empty number gives "".
            val formatted: String? = PhoneNumberUtils.formatNumber(n, Locale.getDefault().country)
            ret = formatted ?: n
        }

        return ret
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun equals(obj: Any?): Boolean {
        if (this === obj)
            return true
        if (obj == null)
            return false
        // Exact class comparison, so an instance of a subclass never equals a ContactPhone.
        if (this.javaClass != obj.javaClass)
            return false
        val other = obj as ContactPhone
        if (name == null) {
            if (other.name != null)
                return false
        } else if (name != other.name)
            return false
        if (number == null) {
            if (other.number != null)
                return false
        } else if (number != other.number)
            return false
        return true
    }

    override fun hashCode(): Int {
        // Every instance returns the same hash. This stays consistent with equals, but all
        // contacts fall into one hash bucket.
        return ContactPhone::class.java.hashCode()
    }


    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(this.name)
        dest.writeString(this.number)
        // A leading int records whether verified is null: null writes just 0, and true writes 1
        // then 1. A value int follows only when the flag is 1.
        val verified = this.verified
        if (verified == null) {
            dest.writeInt(0)
        } else {
            dest.writeInt(1)
            dest.writeInt(if (verified) 1 else 0)
        }
        dest.writeInt(if (selected) 1 else 0)
        dest.writeInt(if (invited) 1 else 0)
    }

    companion object {

        @JvmField
        val CREATOR: Parcelable.Creator<ContactPhone> = ContactPhoneCreator()
    }

    class ContactPhoneCreator : Parcelable.Creator<ContactPhone> {
        override fun createFromParcel(source: Parcel): ContactPhone {
            val name = source.readString()
            val number = source.readString()
            // Mirrors writeToParcel: a 0 flag means no value int follows, so reading one here
            // would shift selected and invited.
            val hasVerified = source.readInt()
            var verified: Boolean? = null
            if (hasVerified != 0) {
                verified = source.readInt() != 0
            }

            val selected = source.readInt() != 0
            val invited = source.readInt() != 0
            return ContactPhone(verified, name, number, selected, invited)
        }

        override fun newArray(size: Int): Array<ContactPhone?> {
            return arrayOfNulls(size)
        }
    }
}
