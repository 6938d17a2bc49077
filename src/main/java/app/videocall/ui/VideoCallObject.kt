package app.videocall.ui

import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import kotlinx.parcelize.Parcelize

/**
 * A video call: who calls, its status, and the meeting the receiver joins.
 */
@Parcelize
data class VideoCallObject(
    @SerializedName("callId") @JvmField val callId: String? = null,
    @SerializedName("callToken") @JvmField val callToken: String? = null,
    @SerializedName("callerPhone") @JvmField val callerPhone: String? = null,
    @SerializedName("title") @JvmField val title: String? = null,
    @SerializedName("videoId") @JvmField val videoId: String? = null,
    @SerializedName("status") @JvmField val status: String? = null,
    @SerializedName("meetingId") @JvmField val meetingId: String? = null,
    @SerializedName("audioHostUrl") @JvmField val audioHostUrl: String? = null,
    @SerializedName("audioFallbackUrl") @JvmField val audioFallbackUrl: String? = null,
    @SerializedName("screenDataUrl") @JvmField val screenDataUrl: String? = null,
    @SerializedName("screenSharingUrl") @JvmField val screenSharingUrl: String? = null,
    @SerializedName("screenViewingUrl") @JvmField val screenViewingUrl: String? = null,
    @SerializedName("signalingUrl") @JvmField val signalingUrl: String? = null,
    @SerializedName("turnControlUrl") @JvmField val turnControlUrl: String? = null,
    @SerializedName("externalUserId") @JvmField val externalUserId: String? = null,
    @SerializedName("attendeeId") @JvmField val attendeeId: String? = null,
    @SerializedName("joinToken") @JvmField val joinToken: String? = null
) : Parcelable
