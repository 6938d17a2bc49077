/*
 * Holds a batch of received messages plus procedure and identity details. Gson fills it from JSON
 * using the SerializedName keys, and it is passed between Android components as a Parcelable.
 * writeToParcel and CREATOR.createFromParcel must stay mirror images: each writes or reads the
 * message count, then every MessageReceivedObject in turn, then five strings, then a presence flag
 * for the transfer details.
 */
package app.velrivo.async

import android.os.Parcel
import android.os.Parcelable
import app.updates.TransferResponse
import com.google.gson.annotations.SerializedName

    data class MessageObjectList (
        @SerializedName("messages") val messages : ArrayList<MessageReceivedObject>,
        @SerializedName("procedureState") val procedureState : String?,
        @SerializedName("procedureId") val procedureId : String?,
        @SerializedName("firstName") val firstName : String?,
        @SerializedName("lastName") val lastName : String?,
        @SerializedName("receivingIdentityId") val receivingIdentityId : String?,
        @SerializedName("transferredToProcedure") val transferDetails: TransferResponse?
    ) : Parcelable {

        override fun describeContents(): Int {
            return 0
        }

        /**
         * Labels receivingIdentityId as identityId in the output.
         */
        override fun toString(): String {
            return "MessageObjectList(messages=$messages, procedureState=$procedureState, procedureId=$procedureId, firstName=$firstName, lastName=$lastName, identityId=$receivingIdentityId, transferDetails=$transferDetails)"
        }

        override fun writeToParcel(parcel: Parcel, flags: Int) {
            // The count tells createFromParcel how many message records follow.
            parcel.writeInt(messages.size)

            for (message in messages) {
                message.writeToParcel(parcel, flags);
            }

            parcel.writeString(procedureState)
            parcel.writeString(procedureId)
            parcel.writeString(firstName)
            parcel.writeString(lastName)
            parcel.writeString(receivingIdentityId)
            // A 0/1 flag marks whether a TransferResponse follows, so null survives the round
            // trip; e.g. two messages and no transfer write 2, two message records, five strings,
            // then 0.
            if (transferDetails == null) {
                parcel.writeInt(0)
            } else {
                parcel.writeInt(1)
                transferDetails.writeToParcel(parcel, flags)
            }
        }

        companion object CREATOR : Parcelable.Creator<MessageObjectList> {
            open override fun createFromParcel(parcel: Parcel): MessageObjectList {
                val size = parcel.readInt()

                // Presized to the count read from the parcel.
                val messageObjArr = ArrayList<MessageReceivedObject>(size)

                for (i in 0 until size) {
                    val messageObj = MessageReceivedObject.createFromParcel(parcel)
                    messageObjArr.add(messageObj)
                }

                val procedureState = parcel.readString()
                val procedureId = parcel.readString()
                val firstName = parcel.readString()
                val lastName = parcel.readString()
                val receivingIdentityId = parcel.readString()
                // Reads the flag first, and reads a TransferResponse only on 1, matching
                // writeToParcel.
                val transferDetails = if (parcel.readInt() == 0) null else TransferResponse.createFromParcel(parcel)

                return MessageObjectList(messageObjArr, procedureState, procedureId, firstName,
                        lastName, receivingIdentityId, transferDetails)
            }

            override fun newArray(size: Int): Array<MessageObjectList?> {
                return arrayOfNulls(size)
            }
        }
    }
