package app.onboarding

import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import kotlinx.parcelize.Parcelize

/**
 * A list of phone numbers from the backend: invited contacts in contacts, video contacts and the
 * primary receiver's number in phoneNumbers.
 */
@Parcelize
data class ServerContactsList(
    @SerializedName("contacts") val contacts: ArrayList<String>?,
    @SerializedName("phoneNumbers") val phoneNumbers: ArrayList<String>?
) : Parcelable
