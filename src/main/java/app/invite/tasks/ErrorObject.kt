/*
 * Parcelable holder for an error message read from the JSON field error.
 */
package app.invite.tasks

import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import kotlinx.parcelize.Parcelize

@Parcelize
data class ErrorObject(@SerializedName("error") val error:String?):Parcelable
