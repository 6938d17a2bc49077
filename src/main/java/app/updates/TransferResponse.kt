/*
 * Carries a transfer's procedure id and access credentials, read from JSON by Gson and passed
 * between screens as a Parcelable.
 */
package app.updates

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

/**
 * The procedure a patient was transferred to, with the credentials for following it.
 */
data class TransferResponse(
    @SerializedName("procedureId") val procedureId: String?,
    @SerializedName("accessId") val accessId: String?,
    @SerializedName("secretKey") val secretKey: String?
) : Parcelable {

    override fun describeContents(): Int = 0

    /**
     * Writes the three strings in field order; createFromParcel reads them back in that same
     * order, so changing one order without the other puts values into the wrong fields.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(procedureId)
        parcel.writeString(accessId)
        parcel.writeString(secretKey)
    }

    companion object CREATOR : Parcelable.Creator<TransferResponse> {
        override fun createFromParcel(parcel: Parcel): TransferResponse =
            TransferResponse(parcel.readString(), parcel.readString(), parcel.readString())

        override fun newArray(size: Int): Array<TransferResponse?> = arrayOfNulls(size)
    }
}
