/*
 * Shows a language list for a survey and either returns straight to the survey or starts
 * translation work before going back, depending on the choice. onViewCreated reads the original
 * questions and the pass-through ids and flags from the fragment arguments. Choosing a language
 * other than English shows the progress HUD and starts two background tasks with this fragment.
 * notifyIfReady posts EnableTranslationAction to the UI thread once the translated and original
 * question counts match and the two flags allow it. navigateToSurvey rebuilds the argument bundle
 * and navigates to the survey screen.
 */
package applications.ease.com.easereceiverapp.survey

import android.app.Activity
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.navigation.NavController
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.errorui.navigateSafely
import app.velrivo.async.NewUpdate
import com.cyrilin.receiver.R
import com.kaopiz.kprogresshud.KProgressHUD
import org.jetbrains.anko.doAsync
import org.jetbrains.anko.runOnUiThread
import app.contacts.callbacks.FragmentNavClickListener
import survey.EnableTranslationAction
import survey.Language
import survey.LanguageAdapter
import survey.LanguageSelectionListener
import survey.Languages
import survey.QuestionObject
import survey.SurveyUIElements
import survey.TranslatePhrasesTask
import survey.TranslateQuestionsTask

class TranslationFragment : Fragment(), LanguageSelectionListener {

    /**
     * Sorted by name before it reaches the adapter, so the order on screen does not depend on the
     * order in Languages.list.
     */
    val languages: List<Language> = Languages.list
    val surveyQuestions: ArrayList<QuestionObject> = ArrayList()
    /**
     * Nothing in this class adds to this list. notifyIfReady needs its size to equal
     * surveyQuestions, and navigateToSurvey sends it only when translationAvailable is true.
     */
    val translatedQuestions: ArrayList<QuestionObject> = ArrayList()
    var surveyQuestionsId: String? = null
    var orSurveyMessageId: String? = null
    var navController: NavController? = null
    var progressDialog: KProgressHUD? = null
    var dischargeUserAfterSurvey: Boolean = false
    var showAppStore: Boolean = false

    val translatedUiElements = SurveyUIElements()

    /**
     * Both flags gate notifyIfReady, which goes on only while allTranslationsLoaded is true and
     * translationRequested is false. Neither flag is changed in this class.
     */
    var allTranslationsLoaded = false
    var translationRequested = false
    /**
     * Choosing the language with this code skips translation and goes back to the survey
     * untranslated.
     */
    val defaultLanguage = "en"

    companion object {
        const val defaultFlag = 0

        // Runs the ready callback once every question has a translation
        fun notifyIfReady(fragment: TranslationFragment) {
            // Example: 5 original questions, 5 translated entries, allTranslationsLoaded true and
            // translationRequested false posts the action, but 4 translated entries does not. An
            // empty survey with no translations passes the size check.
            if (fragment.surveyQuestions.size == fragment.translatedQuestions.size &&
                fragment.allTranslationsLoaded &&
                !fragment.translationRequested
            ) {
                // A detached fragment has a null context, so nothing is posted.
                fragment.context?.let {
                    it.runOnUiThread(EnableTranslationAction(fragment))
                }
            }
        }
    }

    var isLanguageSelected = false
    lateinit var recyclerView: RecyclerView
    lateinit var useEnglish: TextView
    lateinit var backToSurvey: TextView

    override fun onLanguageSelected(language: Language) {
        if (language.code == defaultLanguage) {
            navigateToSurvey(false)
        } else {
            // The HUD is dismissed only in navigateToSurvey, so it stays up until navigation
            // happens.
            progressDialog?.show()
            // Questions and UI phrases are handled by two separate tasks started back to back, so
            // either may finish first.
            doAsync(task = TranslateQuestionsTask(this, language))
            doAsync(task = TranslatePhrasesTask(this, language))
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // requireActivity throws if the fragment is not attached yet. The HUD is configured here
        // but only shown when a language is picked.
        val dialog = KProgressHUD.create(requireActivity())
        dialog.setAnimationSpeed(2)
        dialog.setDimAmount(0.5f)
        dialog.setStyle(KProgressHUD.Style.SPIN_INDETERMINATE)
        progressDialog = dialog
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return inflater.inflate(R.layout.fragment_translation, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        recyclerView = view.findViewById(R.id.languages_list_recycler_view)
        useEnglish = view.findViewById(R.id.useEnglish)
        backToSurvey = view.findViewById(R.id.backToSurvey)

        // The cast throws if the fragment has no activity at this point.
        val activity = this.activity as Activity
        navController =
            androidx.navigation.Navigation.findNavController(activity, R.id.nav_screen_updates)

        val layoutManager = LinearLayoutManager(activity)
        recyclerView.layoutManager = layoutManager
        val adapter =
            LanguageAdapter(languages.sortedWith(TranslationComparator()), recyclerView.context, this)
        recyclerView.adapter = adapter

        val args = arguments
        // With no arguments, surveyQuestions stays empty, both ids stay null and both booleans
        // keep their false defaults.
        args?.let {
            val questions =
                arguments?.getParcelableArrayList<QuestionObject>("SURVEYQUESTIONS")
            if (questions != null) {
                surveyQuestions.addAll(questions)
            }
            surveyQuestionsId = args.getString("survey_questions_id")
            orSurveyMessageId = args.getString("ORSurveyMessageIdBundleKey")
            dischargeUserAfterSurvey = it.getBoolean("dischargeUserAfterSurveyBundleKey", false)
            showAppStore = it.getBoolean("showAppStore")
        }

        backToSurvey.setOnClickListener(FragmentNavClickListener(this, 1))
        useEnglish.setOnClickListener(FragmentNavClickListener(this, 1))

    }

    class TranslationComparator : Comparator<Language> {
            override fun compare(first: Language?, second: Language?): Int {
                return compareValues(first!!.name, second!!.name)
            }
        }

    /**
     * The original questions, the ids, the flags and the "update" parcelable received by this
     * fragment are always passed on. The translated questions and UI elements are added only when
     * translationAvailable is true.
     */
    fun navigateToSurvey(translationAvailable: Boolean) {
        progressDialog?.dismiss()
        val update: NewUpdate? = arguments?.getParcelable("update")
        val surveyFrag = SurveyFragment()

        val bundle = Bundle()
        bundle.putString("survey_questions_id", surveyQuestionsId)
        if (translationAvailable) {
            bundle.putParcelableArrayList(
                "SurveyTranslatedQuestion",
                translatedQuestions
            )
            bundle.putParcelable("SurveyTranslatedUIElementsBundleKey", translatedUiElements)
        }
        bundle.putParcelableArrayList("SURVEYQUESTIONS", surveyQuestions)

        bundle.putParcelable(
            "update",
            update
        )
        bundle.putBoolean("dischargeUserAfterSurveyBundleKey", dischargeUserAfterSurvey)
        bundle.putBoolean("showAppStore", showAppStore)
        bundle.putSerializable("ORSurveyMessageIdBundleKey", orSurveyMessageId)
        surveyFrag.arguments = bundle

        // Navigation uses this bundle directly. If navController was never set, the safe call does
        // nothing.
        navController?.navigateSafely(R.id.action_TranslationFragment_to_surveyFrag, bundle)
    }
}
