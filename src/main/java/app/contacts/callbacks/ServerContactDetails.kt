/*
 * Carries two optional server flags, enableVideo and setAsMainVideoContact, read by Gson and
 * passed as a Parcelable in a form that keeps null distinct from false.
 */
package app.contacts.callbacks

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

data class ServerContactDetails(
        @SerializedName("enableVideo")
        var enableVideo: Boolean? = null,
        @SerializedName("setAsMainVideoContact")
        val isPrimaryVideoContact: Boolean? = null) : Parcelable {

    class ServerContactDetailsCreator : Parcelable.Creator<ServerContactDetails> {
        /**
         * Each field is read as a presence int and then, only when that int is nonzero, a value
         * int; reading the ints 1, 1, 0 gives enableVideo true and isPrimaryVideoContact null.
         */
        override fun createFromParcel(parcel: Parcel) = ServerContactDetails(
                    if (parcel.readInt() == 0) {
                        null
                    } else (parcel.readInt() != 0),
                    if (parcel.readInt() == 0) null else (parcel.readInt() != 0)
                )

        override fun newArray(size: Int): Array<ServerContactDetails?> = arrayOfNulls(size)
    }

    override fun describeContents(): Int = 0

    override fun toString(): String = "ServerContactDetails(enableVideo=$enableVideo, isPrimaryVideoContact=$isPrimaryVideoContact)"

    /**
     * Writes 0 for null, or 1 followed by 1 or 0 for the value, and the creator depends on this
     * exact order of fields and ints.
     */
    override fun writeToParcel(out: Parcel, flags: Int) {
        if (this.enableVideo == null) {
            out.writeInt(0)
        } else {
            out.writeInt(1)
            out.writeInt(if (this.enableVideo == true) 1 else 0)
        }
        if (this.isPrimaryVideoContact == null) {
            out.writeInt(0)
        } else {
            out.writeInt(1)
            out.writeInt(if (this.isPrimaryVideoContact == true) 1 else 0)
        }
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<ServerContactDetails> = ServerContactDetailsCreator()
    }
}
