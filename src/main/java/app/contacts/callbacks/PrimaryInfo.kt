/*
 * Holds an optional first and last name, read by Gson from the firstName and lastName keys, and
 * passed between Android components as a Parcelable.
 */
package app.contacts.callbacks

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

data class PrimaryInfo(
        @SerializedName("firstName")
        val firstName: String?,
        @SerializedName("lastName")
        val lastName: String?) : Parcelable {
    class PrimaryInfoCreator : Parcelable.Creator<PrimaryInfo> {
        /**
         * Reads in the same order as writeToParcel writes, first name then last, so swapping
         * either side would swap the two names.
         */
        override fun createFromParcel(parcel: Parcel) = PrimaryInfo(parcel.readString(),
                    parcel.readString())

        override fun newArray(size: Int): Array<PrimaryInfo?> = arrayOfNulls(size)
    }

    /**
     * No file descriptors are written, so there are no content flags to report.
     */
    override fun describeContents(): Int = 0

    override fun writeToParcel(out: Parcel, flags: Int) {
        out.writeString(firstName)
        out.writeString(lastName)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<PrimaryInfo> = PrimaryInfoCreator()
    }
}
