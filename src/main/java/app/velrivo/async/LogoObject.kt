/*
 * A branding record that Gson fills from JSON, with the brandingLinkUrl key mapped to linkURL, and
 * that can also be written to a Parcel. writeToParcel writes name, asset, the isActive marker and
 * value, then linkURL. LogoObjectCreator reads them in that same order, so the two must change
 * together. CREATOR exposes the creator as the static field Android looks up.
 */
package app.velrivo.async

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

data class LogoObject(
    @SerializedName("isActive") val isActive: Boolean?,
    @SerializedName("name") val name: String?,
    @SerializedName("asset") val asset: String?,
    @SerializedName("brandingLinkUrl") val linkURL: String?
) : Parcelable {

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(out: Parcel, flags: Int) {
        out.writeString(name)
        out.writeString(asset)
        // A null flag is written as a single 0; otherwise a 1 marker precedes the value.
        if (isActive == null) {
            out.writeInt(0)
        } else {
            out.writeInt(1)
            out.writeInt(if (isActive) 1 else 0)
        }
        out.writeString(linkURL)
    }

    override fun hashCode(): Int {
        var result = name?.hashCode() ?: 0
        result = result * 31 + (asset?.hashCode() ?: 0)
        result = result * 31 + (isActive?.hashCode() ?: 0)
        return result * 31 + (linkURL?.hashCode() ?: 0)
    }

    override fun toString(): String {
        return "LogoObject(name=$name, asset=$asset, isActive=$isActive, linkURL=$linkURL)"
    }

    class LogoObjectCreator : Parcelable.Creator<LogoObject> {
        override fun createFromParcel(parcel: Parcel): LogoObject {
            val name = parcel.readString()
            val asset = parcel.readString()
            // A zero marker means null; otherwise a second int holds the flag, so true is read
            // from the pair 1, 1.
            val isActive = if (parcel.readInt() == 0) null else parcel.readInt() != 0
            val linkURL = parcel.readString()
            // The constructor takes isActive first, unlike the parcel order, so arguments are
            // passed by position here.
            return LogoObject(isActive, name, asset, linkURL)
        }


        override fun newArray(size: Int): Array<LogoObject?> {
            return arrayOfNulls(size)
        }


    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<LogoObject> = LogoObjectCreator()
    }


}
