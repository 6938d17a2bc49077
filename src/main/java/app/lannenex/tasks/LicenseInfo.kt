package app.lannenex.tasks

import com.google.gson.annotations.SerializedName

/**
 * A procedure's type as the backend reports it, also saved as JSON under
 * "com.easereceiverapp.receiverqrimage.saveproceduretype.PROCEDURE_TYPE".
 */
data class LicenseInfo(
    @SerializedName("procedureId") val procedureId: String?,
    @SerializedName("procedureType") val procedureType: String?,
    @SerializedName("facilityType") val facilityType: String?,
    /** The licensed product's extras (the rating prompt); callers read it under several names. */
    @SerializedName("licensed") val active: Boolean,
    @SerializedName("allowVideoConference") val allowVideoConference: Boolean?,
    /** Set once the care team has moved the patient to another procedure. */
    @SerializedName("transferred") val transferred: Boolean? = null
) {
    /**
     * isActive, isClinicProduct and showRating all read the same "licensed" flag. A missing
     * "licensed" reads as false.
     */
    val isActive: Boolean get() = active
    val isClinicProduct: Boolean get() = active
    val showRating: Boolean get() = active

    /**
     * Case-insensitive. A null type or facility type never matches.
     */
    fun isOrUser(): Boolean = procedureType.equals("OR", true) || facilityType.equals("OR", true)
}
