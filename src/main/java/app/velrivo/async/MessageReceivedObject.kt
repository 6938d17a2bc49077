/*
 * Describes one received message (text, optional media, creation time and a nonORCount) that Gson
 * fills from JSON keys and that travels between components as a Parcelable. Equality compares all
 * six fields. The parcel layout writes them in declaration order with nonORCount behind a presence
 * flag, and createFromParcel reads them back in the same order. MessageObjectList embeds these
 * records inside its own parcel.
 */
package app.velrivo.async

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

    class MessageReceivedObject(
        @SerializedName("id") val id : String?,
        @SerializedName("text") val text : String?,
        @SerializedName("mediaType") val mediaType : String?,
        @SerializedName("mediaURL") val mediaURL : String?,
        @SerializedName("createTime") val createTime : String?,
        @SerializedName("nonORCount") val nonORCount : Int?
    ) : Parcelable {

        override fun describeContents(): Int {
            return 0
        }

        override fun equals(other: Any?): Boolean {
            if (this === other) return true
            // Comparing runtime classes means an instance never equals an object of a subclass or
            // any other type.
            if (other?.javaClass != javaClass) return false

            other as MessageReceivedObject

            if (id != other.id) return false
            if (text != other.text) return false
            if (mediaType != other.mediaType) return false
            if (mediaURL != other.mediaURL) return false
            if (createTime != other.createTime) return false
            if (nonORCount != other.nonORCount) return false

            return true
        }

        /**
         * Every instance returns the same value, the class's hash, so equal objects always agree
         * on their hash whatever their field contents.
         */
        override fun hashCode(): Int {
            return MessageReceivedObject::class.java.hashCode()
        }

        override fun toString(): String {
            return "MessageReceivedObject(id=$id, text=$text, mediaType=$mediaType, mediaURL=$mediaURL, createTime=$createTime, nonORCount=$nonORCount)"
        }

        override fun writeToParcel(parcel: Parcel, flags: Int) {
            parcel.writeString(id)
            parcel.writeString(text)
            parcel.writeString(mediaType)
            parcel.writeString(mediaURL)
            parcel.writeString(createTime)

            // The nullable Int is encoded behind a flag: null writes just 0, while 7 writes 1 then
            // 7.
            if (nonORCount == null) {
                parcel.writeInt(0)
            } else {
                parcel.writeInt(1)
                parcel.writeInt(nonORCount)
            }
        }

        companion object CREATOR : Parcelable.Creator<MessageReceivedObject> {
            open override fun createFromParcel(parcel: Parcel): MessageReceivedObject {
                val id = parcel.readString()
                val text = parcel.readString()
                val mediaType = parcel.readString()
                val mediaURL = parcel.readString()
                val createTime = parcel.readString()
                // When the flag is 0 no second int is read, which keeps the stream aligned for any
                // record that follows.
                val nonORCount = if (parcel.readInt() == 0) null else parcel.readInt()

                return MessageReceivedObject(
                        id,
                        text,
                        mediaType,
                        mediaURL,
                        createTime,
                        nonORCount
                )
            }

            override fun newArray(size: Int): Array<MessageReceivedObject?> {
                return arrayOfNulls(size)
            }
        }
    }
