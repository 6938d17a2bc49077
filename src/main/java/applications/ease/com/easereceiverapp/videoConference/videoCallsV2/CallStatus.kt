/*
 * Gson-mapped call status record: each JSON key named in @SerializedName fills the matching
 * nullable property, and an absent key leaves it null.
 */
package applications.ease.com.easereceiverapp.videoConference.videoCallsV2

import androidx.annotation.Keep

import com.google.gson.annotations.SerializedName

@Keep
data class CallStatus(
    @SerializedName("meetingStatus") var status : String?,
    @SerializedName("attendeePhoneNumber") var phoneNumber : String?,
    @SerializedName("attendeeId") var attendeeId : String?,
    @SerializedName("error") var error : String?) {
}
