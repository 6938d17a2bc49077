/*
 * Gson-mapped record of platform, application and store-version strings that can also travel in a
 * Parcel. writeToParcel writes the four nullable strings in declaration order. CREATOR reads them
 * back in that same order to rebuild an instance.
 */
package app.errorui

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

data class VersionInfo(
        @SerializedName("platform")
        val platform: String?,
        @SerializedName("application")
        val application: String?,
        @SerializedName("currentAppStoreVersion")
        val currentAppStoreVersion: String?,
        @SerializedName("oldestSupportedVersion")
        val oldestSupportedVersion: String?
        ) : Parcelable {

    /**
     * No file descriptors are written, so no content flags are reported.
     */
    override fun describeContents(): Int {
        return 0
    }

    /**
     * Write order must match the read order in createFromParcel.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(platform)
        dest.writeString(application)
        dest.writeString(currentAppStoreVersion)
        dest.writeString(oldestSupportedVersion)
    }

    /**
     * Replaces the data-class-generated text with a "VersionInfoObject(...)" form listing all four
     * fields; null fields print as "null".
     */
    override fun toString(): String {
        return  "VersionInfoObject(" +
                "platform=$platform, " +
                "application=$application, "+
                "currentAppStoreVersion=$currentAppStoreVersion, "+
                "oldestSupportedVersion=$oldestSupportedVersion" +
                ")"
    }

    companion object CREATOR : Parcelable.Creator<VersionInfo> {
        override fun createFromParcel(parcel: Parcel): VersionInfo {
            // The argument order mirrors the write order; readString can return null, which the
            // nullable fields accept.
            return VersionInfo(parcel.readString(),
            parcel.readString(), parcel.readString(), parcel.readString())
        }

        /**
         * Used by the framework to size arrays when unparcelling lists; slots start null.
         */
        override fun newArray(size: Int): Array<VersionInfo?> {
            return arrayOfNulls(size)
        }
    }
}
