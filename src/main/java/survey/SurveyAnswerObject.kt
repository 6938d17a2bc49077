/*
 * One answer to a question, keyed by question id, mapped to Gson field names and parcelled as two
 * strings. The creator reads questionId and then answer, matching writeToParcel.
 * SurveyAllAnswersObject writes and reads each answer inline through these same methods, so a
 * field added here must be added on both sides.
 */
package survey

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

data class SurveyAnswerObject(

    @field:SerializedName("questionId")
    val questionId: String?,
    @field:SerializedName("answer")
    val answer: String?
) : Parcelable {

    override fun toString(): String {
        return "SurveyAnswerObject(questionID=$questionId, answer=$answer)"
    }

    override fun writeToParcel(out: Parcel, flags: Int) {
        out.writeString(this.questionId)
        out.writeString(this.answer)
    }

    override fun describeContents(): Int {
        return 0
    }

    class SurveyAnswerCreator : Parcelable.Creator<SurveyAnswerObject> {
        override fun createFromParcel(parcel: Parcel): SurveyAnswerObject {
            return SurveyAnswerObject(parcel.readString(), parcel.readString())
        }

        override fun newArray(size: Int): Array<SurveyAnswerObject?> {
            return arrayOfNulls(size)
        }
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<SurveyAnswerObject> = SurveyAnswerCreator()
    }
}
