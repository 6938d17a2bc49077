package branding

import com.google.gson.annotations.SerializedName

/**
 * The facility's foundation page, shown after a survey.
 */
data class BrandingInfo(
    @SerializedName("isActive") val isActive: Boolean?,
    @SerializedName("name") val name: String?,
    @SerializedName("description") val description: String?,
    @SerializedName("url") val url: String?,
    /** The image the foundation page shows. */
    @SerializedName("imageUrl") val imageUrl: String? = null
)
