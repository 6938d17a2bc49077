/*
 * Runs with a Context once survey questions are ready. It hides the progress HUD, then builds a
 * Bundle with the survey id, current update, questions and message id. It then navigates from the
 * updates screen to the survey fragment. It adds a showAppStore flag only when the stored license
 * info is active and the user has not rated the app.
 */
package app.velrivo.async

import android.content.Context
import android.os.Bundle
import android.os.Parcelable
import applications.ease.com.easereceiverapp.velrivo.UpdatesScreenFrag
import app.errorui.navigateSafely
import preferences.AppPrefs
import app.lannenex.tasks.LicenseInfo
import com.cyrilin.receiver.R
import com.google.gson.Gson
import com.google.gson.JsonParseException
import survey.QuestionObject

    class NavigateToSurveyAction(
        private val messageReceivedObject: NewUpdate?,
        private val mainFrag: UpdatesScreenFrag,
        private val surveyQuestionsId: String?,
        private val questions: List<QuestionObject>?) :
            Function1<Context, Unit>
    {
        override fun invoke(context: Context) {
            with (UpdatesScreenFrag) {
                mainFrag.hideProgressHud()
                val bundle = Bundle()

                val gson = Gson()

                // A missing or unparsable stored JSON yields null, which leaves showAppStore
                // unset.
                val procedure = try { gson.fromJson(AppPrefs.getString("com.easereceiverapp.receiverqrimage.saveproceduretype.PROCEDURE_TYPE"), LicenseInfo::class.java) } catch (ex: JsonParseException) { ex.toString(); null; } catch (ex: IllegalStateException) { ex.toString(); null; }

                if ((procedure?.active == true) && AppPrefs.getBoolean("userRatedApp") != true) {
                    bundle.putBoolean("showAppStore", true)
                }

                bundle.putString("survey_questions_id", surveyQuestionsId)
                bundle.putParcelable("update", mainFrag.currentUpdate)
                // questions must be null or an actual ArrayList, otherwise this cast throws
                // ClassCastException.
                bundle.putParcelableArrayList("SURVEYQUESTIONS", questions as java.util.ArrayList<out Parcelable>?)
                bundle.putSerializable("ORSurveyMessageIdBundleKey", messageReceivedObject?.message?.id)
                mainFrag.navController?.navigateSafely(R.id.action_updatesScreenFrag_to_SurveyFragment, bundle)
            }
        }
    }
