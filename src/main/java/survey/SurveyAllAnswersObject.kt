/*
 * Holds all answers for one procedure and facility survey, mapped to JSON keys for Gson and made
 * Parcelable. The parcel holds procedureId, then the answer count, then each answer as written by
 * SurveyAnswerObject, then facilitySurveyId. The creator must read in that same order, which
 * differs from the constructor's argument order.
 */
package survey

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

data class SurveyAllAnswersObject(
    @field:SerializedName("procedureId")
    val procedureId: String?,
    @field:SerializedName("facilitySurveyId")
    val facilitySurveyId: String?,
    @field:SerializedName("surveyAnswerList")
    val answers: List<SurveyAnswerObject>
) : Parcelable {

    override fun toString(): String {
        return "SurveyAllAnswersObject(procedureId=$procedureId, questions=$answers, " +
                "facilitySurveyId=$facilitySurveyId)"
    }

    override fun writeToParcel(out: Parcel, flags: Int) {
        out.writeString(this.procedureId)
        // The count tells the reader how many answers to rebuild; for an empty list only 0 is
        // written, and the reading loop runs zero times.
        out.writeInt(this.answers.size)
        for (answer in this.answers) {
            answer.writeToParcel(out, flags)
        }
        out.writeString(this.facilitySurveyId)
    }

    override fun describeContents(): Int {
        return 0
    }

    class SurveyAllAnswersCreator : Parcelable.Creator<SurveyAllAnswersObject> {
        override fun createFromParcel(parcel: Parcel): SurveyAllAnswersObject {
            val procedureId: String? = parcel.readString()
            val answersSize: Int = parcel.readInt()
            val answers : MutableList<SurveyAnswerObject> = arrayListOf()
            for (i in 0 until answersSize) {
                answers.add(SurveyAnswerObject.CREATOR.createFromParcel(parcel))
            }
            // Read last because it was written after the answers; reading it earlier would shift
            // every field after it.
            val facilitySurveyId: String? = parcel.readString()
            return SurveyAllAnswersObject(
                procedureId,
                facilitySurveyId,
                answers
            )
        }

        override fun newArray(size: Int): Array<SurveyAllAnswersObject?> {
            return arrayOfNulls(size)
        }
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<SurveyAllAnswersObject> = SurveyAllAnswersCreator()
    }
}
