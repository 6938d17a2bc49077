/*
 * Survey question mapped from JSON by Gson field names and made Parcelable. Each nullable number
 * or flag is written as a presence marker (0 for null, 1 for present), followed by its value when
 * present. The creator reads the fields back in exactly the order they were written.
 */
package survey

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

data class QuestionObject(
    @field:SerializedName("questionId")
    val questionId: String?,
    @field:SerializedName("question")
    val question: String?,
    @field:SerializedName("displayOrder")
    val displayOrder: Int?,
    @field:SerializedName("active")
    val active: Boolean?
    ) : Parcelable {

    override fun toString(): String {
        return "QuestionObject(questionID=$questionId, question=$question, displayOrder=$displayOrder, isActive=$active)"
    }

    override fun writeToParcel(out: Parcel, flags: Int) {
        out.writeString(this.questionId)
        out.writeString(this.question)
        if (this.displayOrder == null) {
            out.writeInt(0)
        } else {
            out.writeInt(1)
            out.writeInt(this.displayOrder)
        }
        if (this.active == null) out.writeInt(0) else {
            out.writeInt(1)
            // The Boolean is stored as an int, true as 1 and false as 0; when reading, any nonzero
            // value counts as true.
            out.writeInt(if (this.active) 1 else 0)
        }
    }

    override fun describeContents(): Int {
        return 0
    }

    class QuestionCreator : Parcelable.Creator<QuestionObject> {
        override fun createFromParcel(parcel: Parcel): QuestionObject {
            return QuestionObject(
                parcel.readString(),
                parcel.readString(),
                if (parcel.readInt() == 0) null else parcel.readInt(),
                if (parcel.readInt() == 0) null else (parcel.readInt() != 0)
            )
        }

        override fun newArray(size: Int): Array<QuestionObject?> {
            return arrayOfNulls(size)
        }
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<QuestionObject> = QuestionCreator()
    }
}
