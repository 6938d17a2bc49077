package applications.ease.com.easereceiverapp.survey

import android.app.Activity
import android.media.MediaPlayer
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.navigation.NavController
import androidx.navigation.Navigation
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.contacts.RetryClickListener
import app.contacts.UiUpdateRunnable
import app.contacts.SurveyOrSmsSubmitListener
import app.http.ProgressDialogHelper
import app.errorui.PlaybackCompletionListener
import app.errorui.PlaySoundOnUiThread
import app.errorui.showGenericError
import app.errorui.showNoConnectivityError
import app.contacts.callbacks.FragmentActionRunnable
import app.lannenex.tasks.LicenseInfo
import app.velrivo.async.DispatchRunnable
import app.velrivo.async.CountdownListener
import app.velrivo.async.NewUpdate
import app.updates.UpdatesManager
import applications.ease.com.easereceiverapp.utilsclasses.MyApplication
import session.SessionStore
import branding.BrandingInfo
import com.cyrilin.receiver.R
import com.google.gson.Gson
import com.google.gson.JsonParseException
import com.kaopiz.kprogresshud.KProgressHUD
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import network.ApiClient
import preferences.AppPrefs
import shared.ApiException
import shared.ProcedureApi
import app.sound.SoundHolder
import org.jetbrains.anko.runOnUiThread
import survey.QuestionAdapter
import survey.QuestionListener
import survey.QuestionObject
import survey.SurveyAnswers
import survey.SurveyUIElements
import survey.TranslationNavClickListener
import survey.UpdatesNavRunnable
import java.net.ConnectException
import java.net.SocketTimeoutException
import java.util.concurrent.TimeoutException

class SurveyFragment : Fragment(), QuestionListener, CountdownListener {

    private lateinit var recyclerView: RecyclerView
    val shownQuestions: ArrayList<QuestionObject> = ArrayList()
    private val originalQuestions: ArrayList<QuestionObject> = ArrayList()
    private lateinit var submitButton: Button
    private lateinit var cancelSurveyText: TextView
    private lateinit var surveyTitleText: TextView
    private lateinit var switchLanguageText: TextView;
    private lateinit var listTitleText: TextView;
    var navController: NavController? = null
    // The answers list
    val answers: SurveyAnswers = SurveyAnswers()
    //the id of the current set of Survey Questions
    var surveyQuestionsId: String? = null
    // The update for this question
    private var update: NewUpdate? = null
    // Discharge user after the survey
    var dischargeUser = false;

    // Boolean to check if we should show the user the app store so they can update the app
    private var showAppStore = false;

    // surveyUIElements
    private var uiElements: SurveyUIElements = SurveyUIElements();

    //spinner ProgressHub
    var progressHud: KProgressHUD?=null;

    override fun setAnswer(questionNumber: Int, answer: String) {
        // Only question numbers 1 to 6 map to an answer field. Any other number is silently
        // ignored.
        when (questionNumber) {
            1 -> answers.question1 = answer;
            2 -> answers.question2 = answer;
            3-> answers.question3 = answer;
            4 -> answers.question4 = answer;
            5 -> answers.question5 = answer;
            6 -> answers.question6 = answer;
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        progressHud = KProgressHUD.create(requireActivity());
        // The HUD is configured once per fragment instance. Later spinner show and hide calls
        // check progressHud for null instead of rebuilding it.
        progressHud!!.setAnimationSpeed(2);
        progressHud!!.setDimAmount(.5f);
        progressHud!!.setStyle(KProgressHUD.Style.SPIN_INDETERMINATE);
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_main, container, false);
    }

    override fun onViewCreated(
        view: View,
        savedInstanceState: Bundle?
    ) {
        super.onViewCreated(view, savedInstanceState)
        recyclerView = view.findViewById(R.id.list_recycler_view);
        listTitleText = view.findViewById(R.id.list_title);
        switchLanguageText = view.findViewById(R.id.switchlng);
        submitButton = view.findViewById(R.id.submitSurveyButton);
        surveyTitleText = view.findViewById(R.id.surveyTitle)
        cancelSurveyText = view.findViewById(R.id.cancelSurvey);
        //Hook up action bar nav controller
        navController = Navigation.findNavController(
            activity as Activity,
            R.id.nav_screen_updates
        );

        // Get init data
        val args: Bundle? = arguments;
        if (args != null) {
            // Get the questions data
            val surveyQuestions = args.getParcelableArrayList<QuestionObject>("SURVEYQUESTIONS");
            val surveyTranslatedQuestions  = args.getParcelableArrayList<QuestionObject>("SurveyTranslatedQuestion");
            val surveyUIElements =        args.getParcelable<SurveyUIElements>("SurveyTranslatedUIElementsBundleKey");

            if (surveyUIElements !=null) {
                uiElements = surveyUIElements
            }
             if (surveyTranslatedQuestions!=null&&surveyQuestions!=null) {
                 // With both keys present, the translated questions are shown and the original
                 // ones are kept in originalQuestions. The adapter below is bound to
                 // shownQuestions.
                 this.shownQuestions.addAll(surveyTranslatedQuestions);
                 this.originalQuestions.addAll(surveyQuestions);
             }
            else if (surveyQuestions !=null) {
                 // With only "SURVEYQUESTIONS" present, that list is shown and originalQuestions
                 // stays empty.
                 this.shownQuestions.addAll(surveyQuestions);
                }

            recyclerView.setLayoutManager(LinearLayoutManager(activity))

            // The adapter holds this fragment's list, so it is created after the lists are filled
            // and is only set up when arguments exist.
            val adapter = QuestionAdapter(this.shownQuestions, this, uiElements)
            recyclerView.setAdapter(adapter)

            // Get the survey questions ID
            surveyQuestionsId = args.getString("survey_questions_id");

            // Get the update
            update = args.getParcelable("update");

            // Get flag indicating if user should be discharged after answering survey
            dischargeUser = args.getBoolean("dischargeUserAfterSurveyBundleKey", false);

            //get flag indicating if we should show the user the App Store
            //to update the app (in case they don't)
            showAppStore = args.getBoolean("showAppStore");
        }

        // Hook up submission functionality
        submitButton.setOnClickListener(SurveyOrSmsSubmitListener(this, 1));

        //hook up cancel button functionality
        cancelSurveyText.setOnClickListener(RetryClickListener(this, 1))

        // The same argument bundle goes to the translation screen so it can rebuild this survey in
        // the other language.
        switchLanguageText.setOnClickListener(TranslationNavClickListener(this, args))

        //Update the labels when the ui is created
        cancelSurveyText.setText(uiElements.cancelButtonTitle);
        surveyTitleText.setText(uiElements.survey);
        listTitleText.setText(uiElements.surveyHeader);
        submitButton.setText(uiElements.submitButtonTitle);

    }

    override fun onBackPressed(): Boolean {
        // Discharge the user, if applicable
        handleExit();
        return true;
    }


    /**
     * Finish the survey and open the Updates screen.
     */
    fun finishSurvey() {
        // Remove the update
        update?.let { shownUpdate-> UpdatesManager.UpdateRemover.removeUpdate(shownUpdate) }

        // Set in foreground flag
        MyApplication.isInForeground = false;

        // If we should discharge the user, do it
        if (dischargeUser) {
            val procedureId: String? = this.update?.procedureId;
            procedureId?.let {
                // Set a flag indicating the user has been discharged
                AppPrefs.putString("discharged", it);
            }
        }

        //The fragment will need to know if it should show the app store
        val fragmentArgs:Bundle = Bundle();
        // The flag is passed on so the Updates screen can decide whether to send the user to the
        // app store.
        fragmentArgs.putBoolean("showAppStore", showAppStore);

        // Open the Updates screen
        activity?.runOnUiThread(UpdatesNavRunnable(this, fragmentArgs))
    }

    /**
     * show appropriate screen after user answers, or cancels survey
     */
   fun handleExit(){

        if (dischargeUser) {
                //check if user rated app
               val rateQuestionMark:Int? = AppPrefs.getInt("rateQuestionMark")
                // A missing "rateQuestionMark" counts as 0, so the foundation page is only fetched
                // for scores of 9 or 10.
                val ratedApp:Boolean = (rateQuestionMark ?: 0) >= 9
                //load appropriate screen
                 if (ratedApp) {
                     getFoundationPage(true)
                 }
                else{ //prompt user to answer
                     //hide spinner if it is showing
                     hideProgress();
                     finishWithRatingPrompt();
                 }
        }
        else {
            // Open the Updates screen
            finishSurvey()
        }

  }

    /**
     * Prompt the user to rate the app if it's the clinic version
     */
    fun finishWithRatingPrompt() {
        //Prevent the dialog if this version is not the clinic product
        val progressDialogHelper:ProgressDialogHelper = ProgressDialogHelper();

        val jsonConverter:Gson = Gson();
        var procedureData:LicenseInfo?=null;
        try{
         // Stored procedure data that fails to parse leaves procedureData null, which makes
         // isClinicProduct false and suppresses the prompt.
         procedureData=jsonConverter.fromJson((AppPrefs.getString("com.easereceiverapp.receiverqrimage.saveproceduretype.PROCEDURE_TYPE")),
             LicenseInfo::class.java);
        }catch(exception:JsonParseException) {
            exception.toString()
        }
        catch(exception:IllegalStateException) {
            exception.toString()
        }

        //check procedure data
        val isClinicProduct:Boolean = procedureData !=null&&procedureData.isClinicProduct;

         // The prompt needs an exact score of 10 and a clinic product, and is skipped once
         // "userRatedApp" is true. A missing flag counts as not rated.
         val promptRating:Boolean = isClinicProduct  && (AppPrefs.getInt("rateQuestionMark") ?: 0) == 10 &&  AppPrefs.getBoolean("userRatedApp") != true;

        progressDialogHelper.clearSessionState(context, true,promptRating);
        // Close all activities of this task
        activity?.finishAffinity();
    }

    /*
     * hide progress if it is showing
     */
    fun hideProgress(){
     progressHud?.let {
         // The spinner is hidden only when isShowing() reports it as showing, and it is always hidden on
         // the UI thread because callers may run on a coroutine thread.
         if (it.isShowing()) {activity?.runOnUiThread(FragmentActionRunnable(this, 3));  }
     }
    }

    /**
     * Get the foundation, and load it on the UI.
     *
     * @param showSpinner TRUE to show the progress spinner while loading
     */
    fun getFoundationPage(showSpinner:Boolean) {
        // The spinner is shown only when the caller asks for it and the HUD was created in
        // onCreate.
        if(showSpinner&&progressHud!=null){
            activity?.runOnUiThread(DispatchRunnable(this, 1));
        }
        val apiInterface: ProcedureApi = ApiClient.procedureApi()
        val token:String = SessionStore.getToken();
        //launch a coroutine
        try {
            GlobalScope.launch {
                val foundationRequest = apiInterface.getFoundation(token)
                try {
                    val response = foundationRequest?.await()
                    // Only a successful response with status 200 builds the page. A 404 and every
                    // other outcome, including a null request or response, fall through to the
                    // generic error.
                    if (response != null && response.isSuccessful && response.code() == 200) {
                        val foundation: BrandingInfo? = response.body()
                        // The branding fields are copied into a new object, so a null body yields
                        // a BrandingInfo with all-null fields instead of skipping the page.
                        val brandingInfo = BrandingInfo(foundation?.isActive,
                            foundation?.name, foundation?.description, foundation?.url, foundation?.imageUrl)
                        hideProgress();
                        // If the fragment has been detached while the request was running,
                        // activity is null and the coroutine returns without showing anything.
                        var mainActivity = activity ?: return@launch
                        mainActivity.runOnUiThread(
                          UiUpdateRunnable(1, brandingInfo, this@SurveyFragment))
                    }
                    else if (response != null && !(response.isSuccessful) && response.code() == 404) {
                        hideProgress()
                        showGenericError(
                            this@SurveyFragment, null)
                    }
                    else {
                        hideProgress()
                        showGenericError(
                            this@SurveyFragment, null)
                    }
                } catch (t: Throwable) {
                    showFoundationError(t)
                }
            }
        }
        catch(exception: Exception) {
            showFoundationError(exception)
        }
    }

    private fun showFoundationError(t:Throwable) {
        hideProgress()
        try {
            // Playback setup sits in its own try so a sound failure never prevents the error
            // screen below from showing.
            val context = MyApplication.instance
            val player = MediaPlayer.create(context.applicationContext, R.raw.softbellerror)
            // Keep a reference to the error sound player
            SoundHolder.player = player
            player?.setOnCompletionListener(PlaybackCompletionListener())
            val applicationContext = MyApplication.instance.applicationContext
            applicationContext.runOnUiThread(PlaySoundOnUiThread)
        } catch (e: Exception) {
            //ignore playback errors
        }
        // Timeouts, refused connections and ApiException are reported as a connectivity problem,
        // and every other throwable gets the generic error.
        if (t is ApiException || t is SocketTimeoutException || t is TimeoutException ||
            t is ConnectException) {
            showNoConnectivityError(this, null)
        }
        else {
            showGenericError(this, null)
        }
    }

}
