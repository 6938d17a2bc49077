/*
 * Holds the survey's button and label texts, with English defaults, and lets them travel through a
 * Parcel as an Android Parcelable. writeToParcel writes all twelve strings in declaration order.
 * The creator reads them back in the same order and passes them positionally to the constructor,
 * so the two lists must stay in step. Adding, removing or reordering a property means changing
 * both places identically, or values land in the wrong fields.
 */
package survey

import android.os.Parcel
import android.os.Parcelable

/**
 * The properties are mutable, so changing one after creation also changes the data-class equality
 * and hash code.
 */
data class SurveyUIElements(
    var submitButtonTitle: String ="Submit",
    var cancelButtonTitle: String ="Cancel",
    var yesButtonTitle: String ="Yes",
    var noButtonTitle: String = "No",
    var stronglyAgree: String ="Strongly Agree",
    var neutral: String = "Neutral",
    var stronglyDisagree: String ="Strongly Disagree",
    var survey: String = "Survey",
    var surveyHeader: String = "Thank you for using Brightwave",
    var rateQuestionDetailsP1: String = "1 = Extremely Unsatisfied",
    var rateQuestionDetailsP2: String = "10 = Extremely Satisfied",
    var commentsBox: String = "COMMENTS BOX"

): Parcelable {
    /**
     * Zero means no special objects, such as file descriptors, are in the parcel.
     */
    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(out: Parcel, flags: Int) {
        out.run {
            writeString(submitButtonTitle)
            writeString(cancelButtonTitle)
            writeString(yesButtonTitle)
            writeString(noButtonTitle)
            writeString(stronglyAgree)
            writeString(neutral)
            writeString(stronglyDisagree)
            writeString(survey)
            writeString(surveyHeader)
            writeString(rateQuestionDetailsP1)
            writeString(rateQuestionDetailsP2)
            writeString(commentsBox)
        }
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<SurveyUIElements> = SurveyUIElementsCreator()
    }

    class SurveyUIElementsCreator: Parcelable.Creator<SurveyUIElements> {
        /**
         * Each readString is forced non-null with !!, so a parcel holding fewer strings, or a null
         * where one is expected, throws here.
         */
        override fun createFromParcel(source: Parcel): SurveyUIElements =
            SurveyUIElements(
                source.readString()!!,
                source.readString()!!,
                source.readString()!!,
                source.readString()!!,
                source.readString()!!,
                source.readString()!!,
                source.readString()!!,
                source.readString()!!,
                source.readString()!!,
                source.readString()!!,
                source.readString()!!,
                source.readString()!!
            )

        /**
         * Used by Android when it needs an array of this type. The slots start as null.
         */
        override fun newArray(size: Int): Array<SurveyUIElements?> = arrayOfNulls(size)
    }
}
