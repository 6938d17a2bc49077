/*
 * Holds the registration reply, decoded through the @SerializedName keys and passed between
 * Android components as a Parcelable. writeToParcel and createFromParcel must use the same order:
 * eight strings, then primary, procedureId, and five more Booleans. Each nullable Boolean is
 * stored as a presence int followed, only when present, by its value as 1 or 0. toString lists
 * most fields but leaves out primaryContact, allowPhotos, allowVideos and isAdmitted.
 */
package app.invite.tasks

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

/**
 * accessId, secretKey and procedureId are var and can be changed after decoding; all other fields
 * are fixed.
 */
data class RegistrationResponse(
    @SerializedName("receiverAccessCode")
    val receiverAccessCode:String?,
    @SerializedName("senderAccessCode")
    val senderAccessCode:String?,
    @SerializedName("accessId")
    var accessId:String?,
    @SerializedName("secretKey")
    var secretKey:String?,
    @SerializedName("senderQRURL")
    val senderQRURL:String?,
    @SerializedName("id")
    val id:String?,
    @SerializedName("procedureType")
    val procedureType:String?,
    @SerializedName("facilityType")
    val facilityType:String?,
    @SerializedName("primary")
    val primary:Boolean?,
    @SerializedName("procedureId")
    var procedureId:String?,
    @SerializedName("primaryContact")
    val primaryContact:Boolean?,
    @SerializedName("allowVideoConference")
    val allowVideoConference:Boolean?,
    @SerializedName("allowPhotos")
    val allowPhotos:Boolean?,
    @SerializedName("allowVideos")
    val allowVideos:Boolean?,
    @SerializedName("isAdmitted")
    val isAdmitted:Boolean?
):Parcelable{
    override fun toString():String{
        return "RegistrationServerResponseObject(receiverAccessCode=" +
                "${this.receiverAccessCode}, senderAccessCode=${this.senderAccessCode}, accessId=${this.accessId}," +
                " procedureId=${this.procedureId}, procedureType=${this.procedureType}, facilityType=${this.facilityType}," +
                " primary=${this.primary}, secretKey=${this.secretKey}, senderQRURL=${this.senderQRURL}, id=$id," +
                " allowVideoConference=${this.allowVideoConference})"
    }

    /**
     * Returns 0 because the parcel carries only strings and ints, no file descriptors.
     */
    override fun describeContents(): Int {
        return 0
    }

    /**
     * Writes fields in constructor-parameter order so createFromParcel can feed each read straight
     * into the constructor; moving one write without its read shifts every later field.
     */
    override fun writeToParcel(dest:Parcel,flags:Int){
        dest.writeString(receiverAccessCode)
        dest.writeString(senderAccessCode)
        dest.writeString(accessId)
        dest.writeString(secretKey)
        dest.writeString(senderQRURL)
        dest.writeString(id)
        dest.writeString(procedureType)
        dest.writeString(facilityType)
        // A null primary writes one int, 0. false writes 1 then 0, and true writes 1 then 1.
        if (primary == null){
            dest.writeInt(0)
        } else {
            dest.writeInt(1)
            dest.writeInt(if (primary!!) 1 else 0)
        }
        dest.writeString(procedureId)
        if (primaryContact == null){
            dest.writeInt(0)
        } else {
            dest.writeInt(1)
            dest.writeInt(if (primaryContact!!) 1 else 0)
        }
        if (allowVideoConference == null){
            dest.writeInt(0)
        } else {
            dest.writeInt(1)
            dest.writeInt(if (allowVideoConference!!) 1 else 0)
        }
        if (allowPhotos == null){
            dest.writeInt(0)
        } else {
            dest.writeInt(1)
            dest.writeInt(if (allowPhotos!!) 1 else 0)
        }
        if (allowVideos == null){
            dest.writeInt(0)
        } else {
            dest.writeInt(1)
            dest.writeInt(if (allowVideos!!) 1 else 0)
        }
        if (isAdmitted == null){
            dest.writeInt(0)
        } else {
            dest.writeInt(1)
            dest.writeInt(if (isAdmitted!!) 1 else 0)
        }
    }

    companion object CREATOR:Parcelable.Creator<RegistrationResponse> {
        /**
         * Returns an array of nulls of the requested size.
         */
        override fun newArray(size:Int):Array<RegistrationResponse?>{
            return arrayOfNulls(size)
        }

        override fun createFromParcel(source:Parcel):RegistrationResponse{
            // Arguments are evaluated left to right, so reads follow the write order. For each
            // Boolean the first readInt is the presence flag, and the value is read only when that
            // flag is nonzero. For example, the ints 1, 0 give false, and a lone 0 gives null.
            return RegistrationResponse(source.readString(),source.readString(),source.readString(),source.readString(),
                source.readString(),source.readString(),source.readString(),source.readString(),if (source.readInt() == 0) null
                    else source.readInt() != 0,source.readString(),if (source.readInt() == 0) null else source.readInt() != 0,if (source.readInt() == 0) null
                        else source.readInt() != 0,if (source.readInt() == 0) null else source.readInt() != 0,if (source.readInt() == 0) null else source.readInt() != 0,if (source.readInt() == 0) null else source.readInt() != 0)
        }

    }

}
