package app.invite.tasks

import com.google.gson.annotations.SerializedName

/**Patient details used for registration*/
data class PatientRegistrationObject(
    @SerializedName("givenName") val givenName: String?,
    @SerializedName("familyName") val familyName: String?,
    @SerializedName("phoneNumber") val phoneNumber: String?,
    @SerializedName("birthDate") val birthDate: String?,
    @SerializedName("procedureDate") val procedureDate: String?
)
