/*
 * Bundles one message with its procedure id, names, identity id, update type and survey flag;
 * @Parcelize generates its Parcelable implementation for passing through bundles and arguments.
 */
package app.velrivo.async

import android.os.Parcelable
import kotlinx.parcelize.Parcelize

    @Parcelize
    data class NewUpdate(val message: MessageReceivedObject?,
                     val procedureId: String?,
                     val firstName: String?,
                     val lastName: String?,
                     val identityId: String?,
                     val type: UpdateType?,
                     val showSurvey: Boolean?) : Parcelable
