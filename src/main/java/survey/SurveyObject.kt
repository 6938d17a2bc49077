/*
 * Holds a survey id and its questions, filled by Gson from the "facilitySurveyId" and "questions"
 * keys, and can be sent between Android components as a Parcel. Equality and hashing use both
 * fields. writeToParcel writes the question count, each question, then the id, and the Parcel
 * constructor, reached through CREATOR, reads them back in that same order, so both sides must
 * change together.
 */
package survey

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

class SurveyObject(
    @SerializedName("facilitySurveyId")
    val surveyId: String?,
    @SerializedName("questions")
    val questions : List<QuestionObject>) : Parcelable {

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is SurveyObject) return false

        if (questions != other.questions) return false
        if (surveyId != other.surveyId) return false

        return true
    }

    override fun hashCode(): Int {
        var result = questions.hashCode()
        // A null id adds 0, so the hash is then 31 times the list's hash.
        result = 31 * result + (surveyId?.hashCode() ?: 0)
        return result
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun toString(): String {
        return "SurveyObject(questions=$questions, surveyID=$surveyId)"
    }

    override fun writeToParcel(out: Parcel, flags: Int) {
        // The count tells the reader how many question records follow; QuestionObject's writer and
        // its CREATOR must stay symmetric.
        out.writeInt(questions.size)
        for(question in questions) {
            question.writeToParcel(out, flags)
        }
        out.writeString(surveyId)
    }

    companion object CREATOR : Parcelable.Creator<SurveyObject> {
        override fun createFromParcel(parcel: Parcel): SurveyObject {
            return SurveyObject(parcel)
        }

        override fun newArray(size: Int): Array<SurveyObject?> {
            return arrayOfNulls(size)
        }
    }

    // the questions are read before the id, in the order writeToParcel wrote them
    constructor(parcel: Parcel) : this(
        questions = mutableListOf<QuestionObject>().apply {
            val count = parcel.readInt()
            // A count of zero, or a negative one, leaves the list empty instead of looping.
            if (count > 0) {
                for (i in 1..count) {
                    add(QuestionObject.CREATOR.createFromParcel(parcel))
                }
            }
        },
        surveyId = parcel.readString())
}
