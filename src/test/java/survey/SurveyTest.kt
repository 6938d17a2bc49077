/*
 * Tests the survey screens reached from the updates graph of VelriVoActivity. Each test uses a
 * fresh backend whose first procedure has no updates, plus a saved registration naming proc-1.
 * openSurvey fetches the survey as the updates screen would, starts the activity, then navigates
 * to SurveyFragment with the questions, survey id and discharge flag as arguments. Submitting
 * rates the first question through its spinner. The tests then check what reached backend.data,
 * which dialog appeared, or where navigation and started intents went. Further cases cover
 * translation through TranslationService.phrases, discharge ending on the foundation page or the
 * rate prompt, unreadable surveys, cancelled or failing submit callbacks, and recycled question
 * rows.
 */
package survey

import android.app.AlertDialog
import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.os.Looper
import android.os.Parcelable
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.RadioGroup
import android.widget.Spinner
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.navigation.Navigation
import androidx.navigation.fragment.NavHostFragment
import applications.ease.com.easereceiverapp.foundation.FoundationFragment
import applications.ease.com.easereceiverapp.getstartedfragment.GetStartedActivity
import applications.ease.com.easereceiverapp.survey.SurveyFragment
import applications.ease.com.easereceiverapp.survey.TranslationFragment
import applications.ease.com.easereceiverapp.velrivo.VelriVoActivity
import androidx.recyclerview.widget.RecyclerView
import app.http.ProgressDialogHelper
import backend.BackendStandIn
import com.cyrilin.receiver.R
import com.google.gson.JsonParser
import java.io.File
import java.time.Duration
import java.util.Collections
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.cancelAndJoin
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import network.ApiClient
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Assert.fail
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowDialog
import preferences.AppPrefs
import requests.fetchClosingSurvey
import requests.fetchDischargeSurvey
import requests.fetchSurveyQuestions
import translation.TranslationService

/** The survey screens on the updates graph, against the backend stand-in's sample data, on a phone tall enough to list both questions. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "h800dp")
class SurveyTest {
    private lateinit var backend: BackendStandIn
    private lateinit var activity: VelriVoActivity

    @Before
    fun signIn() {
        backend = BackendStandIn.start(File("stubs/backend/sample-data.json"))
        // Clears the first procedure's updates, so the updates screen starts with none.
        backend.data.procedures[0].updates.clear()
        System.setProperty("receiver.api.url", backend.url)
        // The saved registration supplies the access id, secret and procedure that requests use;
        // proc-1 is the procedure the submitted answers must name.
        AppPrefs.putString("""{"accessId":"acc-primary","secretKey":"secret-primary","procedureId":"proc-1","id":"pat-1"}""",
            "applications.ease.com.easereceiverapp.registeruser.SERVER_RESPONSE__JSON")
        // phrases outlives a single test, so translations one test adds are cleared before the
        // next.
        TranslationService.phrases.clear()
    }

    @After
    fun stopBackend() {
        backend.stop()
        System.clearProperty("receiver.api.url")
    }

    /** Runs the main thread (and time) until done() holds; requests answer on other threads. */
    private fun waitFor(done: () -> Boolean) {
        // At most 100 rounds of 50 ms looper time plus a 50 ms sleep, about 5 seconds of real
        // time, before the test fails.
        repeat(100) {
            // idleFor also advances the looper clock, so delayed posts such as timers fire while
            // waiting.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
            if (done()) return
            Thread.sleep(50)
        }
        fail("timed out")
    }

    /**
     * The nav host's primary navigation fragment is the destination on show; null before the graph
     * shows one.
     */
    private fun current(): Fragment? = (activity.supportFragmentManager.findFragmentById(R.id.nav_screen_updates) as NavHostFragment)
        .childFragmentManager.primaryNavigationFragment

    /** The facility's OR survey as the updates screen fetches it, opened on the updates graph. */
    private fun openSurvey(discharge: Boolean = false, surveyId: String? = null): SurveyFragment {
        // The fetch answers through its callback, so the result lands in this var and waitFor
        // polls for it.
        var survey: Pair<ArrayList<Parcelable>, String>? = null
        fetchSurveyQuestions(null) { survey = it }
        activity = Robolectric.buildActivity(VelriVoActivity::class.java).also { it.get().setTheme(R.style.AppTheme) }.setup().get()
        waitFor { survey != null }
        val args = Bundle()
        args.putParcelableArrayList("SURVEYQUESTIONS", survey!!.first)
        // surveyId replaces the fetched id when given, so a submit can name a survey the backend
        // does not have.
        args.putString("survey_questions_id", surveyId ?: survey!!.second)
        args.putBoolean("dischargeUserAfterSurveyBundleKey", discharge)
        // This action starts from updatesScreenFrag, which is why the activity is set up before
        // navigating.
        Navigation.findNavController(activity, R.id.nav_screen_updates).navigate(R.id.action_updatesScreenFrag_to_SurveyFragment, args)
        waitFor { current() is SurveyFragment }
        return current() as SurveyFragment
    }

    /**
     * Collects texts depth first in view order. Buttons count as TextViews; other leaf views add
     * nothing, and a null view gives an empty list.
     */
    private fun texts(view: View?): List<String> = when (view) {
        is TextView -> listOf(view.text.toString())
        is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> emptyList()
    }

    private fun click(view: View, text: String) {
        // Depth-first search for the first TextView whose text matches exactly; the !! below fails
        // the test when none does.
        fun find(v: View): View? = if (v is TextView && v.text.toString() == text) v
            else (v as? ViewGroup)?.let { g -> (0 until g.childCount).firstNotNullOfOrNull { find(g.getChildAt(it)) } }
        find(view)!!.performClick()
    }

    private fun rateAndSubmit(survey: SurveyFragment, rating: Int?) {
        // A null rating leaves the spinner untouched, so the first question stays unanswered.
        // Idling lets the posted selection listener run before the click.
        rating?.let { survey.requireView().findViewById<Spinner>(R.id.spinner).setSelection(it) }
        shadowOf(Looper.getMainLooper()).idle()
        survey.requireView().findViewById<Button>(R.id.submitSurveyButton).performClick()
    }

    private fun dialogMessage() = ShadowDialog.getLatestDialog()?.findViewById<TextView>(android.R.id.message)?.text?.toString()

    @Test
    fun submittedAnswersReachTheBackendAndTheUpdatesScreenReturns() {
        val survey = openSurvey()
        assertTrue(texts(survey.view).containsAll(listOf("Were the updates helpful?", "How likely are you to recommend us (1-10)?")))
        rateAndSubmit(survey, 8)
        // Waits on the backend's record, because the submit reaches it from a background request.
        waitFor { backend.data.surveyAnswers.isNotEmpty() }
        val sent = backend.data.surveyAnswers[0]
        assertEquals("proc-1", sent.get("procedureId").asString)
        assertEquals("survey-or", sent.get("facilitySurveyId").asString)
        // q1 carries the spinner value 8, and q2 is sent as Strongly Agree even though the test
        // never touches it.
        assertEquals("""[{"questionId":"q1","answer":"8"},{"questionId":"q2","answer":"Strongly Agree"}]""", sent.get("surveyAnswerList").toString())
        // The rating is also kept locally under rateQuestionMark.
        assertEquals(8, AppPrefs.getInt("rateQuestionMark"))
        waitFor { current() !is SurveyFragment }
        assertEquals(R.id.updatesScreenFrag, Navigation.findNavController(activity, R.id.nav_screen_updates).currentDestination?.id)
    }

    @Test
    fun theFirstQuestionMustBeAnswered() {
        val survey = openSurvey()
        rateAndSubmit(survey, null)
        waitFor { dialogMessage() == activity.getString(R.string.error_missing_answer_survey) }
        assertTrue(backend.data.surveyAnswers.isEmpty())
    }

    @Test
    fun aRefusedSubmitShowsTheErrorAndKeepsTheSurvey() {
        val survey = openSurvey(surveyId = "survey-gone")
        rateAndSubmit(survey, 8)
        // The refusal's text comes from the failed request, so it is compared literally rather
        // than with a resource.
        waitFor { dialogMessage() == "Failed Request error" }
        // The survey stays on screen and nothing is stored, so the user can submit again.
        assertTrue(current() is SurveyFragment)
        assertTrue(backend.data.surveyAnswers.isEmpty())
    }

    @Test
    fun anotherLanguageTranslatesQuestionsAndLabels() {
        // Only these two phrases have German entries; the second question has none and must stay
        // in English, as checked below.
        TranslationService.phrases["de"] = mutableMapOf("Were the updates helpful?" to "Waren die Updates hilfreich?", "Submit" to "Senden")
        openSurvey().requireView().findViewById<View>(R.id.switchlng).performClick()
        waitFor { current() is TranslationFragment }
        click(current()!!.requireView(), "German")
        waitFor { current() is SurveyFragment }
        val survey = current()!!.requireView()
        waitFor { texts(survey).contains("Waren die Updates hilfreich?") }
        assertTrue(texts(survey).contains("How likely are you to recommend us (1-10)?"))
        assertEquals("Senden", survey.findViewById<Button>(R.id.submitSurveyButton).text.toString())
    }

    @Test
    fun aFailedTranslationShowsTheErrorAndKeepsTheOriginal() {
        // No phrases are set for French, and the test expects this translation to fail with the
        // translation error dialog.
        openSurvey().requireView().findViewById<View>(R.id.switchlng).performClick()
        waitFor { current() is TranslationFragment }
        click(current()!!.requireView(), "French")
        waitFor { dialogMessage() == activity.getString(R.string.error_google_translation) }
        (ShadowDialog.getLatestDialog() as androidx.appcompat.app.AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        // Once the error is confirmed, the survey must come back with its English texts and the
        // Submit label.
        waitFor { current() is SurveyFragment }
        waitFor { texts(current()!!.view).contains("Were the updates helpful?") }
        assertEquals("Submit", current()!!.requireView().findViewById<Button>(R.id.submitSurveyButton).text.toString())
    }

    @Test
    fun aHighRatingOnDischargeOpensTheFoundationPage() {
        // An image URL on the same server lets the foundation page load its logo locally.
        backend.data.facilities[0].foundation!!.addProperty("imageUrl", backend.url + "media/logo.png")
        rateAndSubmit(openSurvey(discharge = true), 10)
        waitFor { current() is FoundationFragment }
        val page = current()!!.requireView()
        page.findViewById<Button>(R.id.foundationYesButton).performClick()
        // Yes must start an ACTION_VIEW intent for the foundation's website; No must start
        // GetStartedActivity and finish this activity.
        val site = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, site.action)
        assertEquals("https://northwind.example/foundation", site.dataString)
        page.findViewById<Button>(R.id.foundationNoButton).performClick()
        assertEquals(GetStartedActivity::class.java.name, shadowOf(activity).nextStartedActivity.component?.className)
        assertTrue(activity.isFinishing)
    }

    @Test
    fun aFoundationWithoutAWebsiteLeavesYesWithNothingToOpen() {
        // Without url, Yes must start nothing that views a site. The sequence drains every started
        // intent until null and checks none is ACTION_VIEW.
        backend.data.facilities[0].foundation!!.remove("url")
        rateAndSubmit(openSurvey(discharge = true), 10)
        waitFor { current() is FoundationFragment }
        current()!!.requireView().findViewById<Button>(R.id.foundationYesButton).performClick()
        assertFalse(generateSequence { shadowOf(activity).nextStartedActivity }.any { it.action == Intent.ACTION_VIEW })
    }

    @Test
    fun aTopRatingOfTheLicensedProductEndsInTheRatePrompt() {
        // With the foundation inactive and a licensed procedure type saved, a top rating on
        // discharge must finish the activity and pass the appstore extra to the next one.
        backend.data.facilities[0].foundation!!.addProperty("isActive", false)
        AppPrefs.putString("""{"licensed":true}""", "com.easereceiverapp.receiverqrimage.saveproceduretype.PROCEDURE_TYPE")
        rateAndSubmit(openSurvey(discharge = true), 10)
        waitFor { activity.isFinishing }
        val next = shadowOf(activity).nextStartedActivity
        assertTrue(next.getBooleanExtra("appstore", false))
        // Clearing means the intent read above is not returned again by a later
        // nextStartedActivity on this activity.
        shadowOf(activity).clearNextStartedActivities()

        // The same intent starts GetStartedActivity, which must show the rate prompt; its positive
        // button opens the store listing and closes the prompt.
        val start = Robolectric.buildActivity(GetStartedActivity::class.java, next).setup().get()
        shadowOf(Looper.getMainLooper()).idle()
        val prompt = ShadowAlertDialog.getLatestAlertDialog() as AlertDialog
        prompt.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        assertEquals("market://details?id=com.cyrilin.receiver", shadowOf(start).nextStartedActivity.dataString)
        assertFalse(prompt.isShowing)

        // A second start with the same intent shows the prompt again; its negative button closes
        // it without starting anything.
        val later = Robolectric.buildActivity(GetStartedActivity::class.java, next).setup().get()
        shadowOf(Looper.getMainLooper()).idle()
        val again = ShadowAlertDialog.getLatestAlertDialog() as AlertDialog
        again.getButton(DialogInterface.BUTTON_NEGATIVE).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertFalse(again.isShowing)
        assertNull(shadowOf(later).nextStartedActivity)
    }

    @Test
    fun unreadableSurveysStillAnswerTheUpdatesScreen() {
        // For both OR and EX the questions field is a string instead of a list.
        for (type in listOf("OR", "EX")) backend.data.facilities[0].surveys[type] = JsonParser.parseString("""{"questions":"none"}""").asJsonObject
        // Synchronized because the callbacks may add from other threads.
        val results = Collections.synchronizedList(mutableListOf<Any?>())
        fetchSurveyQuestions(null) { results.add(it) }
        fetchDischargeSurvey(null, "EX", { results.add(it) }, ProgressDialogHelper())
        fetchClosingSurvey(null, { results.add(it) }, ProgressDialogHelper())
        waitFor { results.size == 3 }
        // Each of the three fetches must still call back, with null, rather than never answering.
        assertEquals(listOf(null, null, null), results.toList())
    }

    @Test
    fun aCancelledSubmitOrAFailingCallbackIsNotReportedAsAnError() = runBlocking {
        val results = mutableListOf<HashMap<String, String>?>()
        val answers = SurveyAllAnswersObject("proc-1", "survey-or", listOf(SurveyAnswerObject("q1", "8")))
        // UNDISPATCHED runs submit up to its first suspension straight away, so cancelAndJoin
        // cancels it mid-request; a cancelled submit must not call the callback.
        launch(start = CoroutineStart.UNDISPATCHED) { SubmitSurveyCoroutine(ApiClient.procedureApi(), "proc-1", answers) { results.add(it) }.submit() }.cancelAndJoin()
        assertEquals(emptyList<Any>(), results)
        // A throwing callback is called once with null, and submit returns normally, so the
        // assertion after it runs.
        SubmitSurveyCoroutine(ApiClient.procedureApi(), "proc-1", answers) { results.add(it); error("screen gone") }.submit()
        assertEquals(listOf(null), results)
    }

    @Test
    fun recycledRowsShowAndKeepTheirOwnAnswers() {
        // A third question adds a second radio row, so one view holder can be bound to two
        // questions in turn.
        backend.data.facilities[0].surveys["OR"]!!.getAsJsonArray("questions")
            .add(JsonParser.parseString("""{"questionId":"q3","question":"Was the wait explained?","displayOrder":3,"active":true}"""))
        val survey = openSurvey()
        val list = survey.requireView().findViewById<RecyclerView>(R.id.list_recycler_view)
        val adapter = list.adapter as QuestionAdapter
        survey.requireView().findViewById<Spinner>(R.id.spinner).setSelection(8)
        shadowOf(Looper.getMainLooper()).idle()
        // View type 1 is the rating row and 2 the radio row in this test. The holders are created
        // directly to control which position each binds.
        val rate = adapter.createViewHolder(list, 1)
        adapter.bindViewHolder(rate, 0)
        assertEquals(8, rate.itemView.findViewById<Spinner>(R.id.spinner).selectedItemPosition)

        val row = adapter.createViewHolder(list, 2)
        adapter.bindViewHolder(row, 2)
        // Checking Strongly Disagree at position 2 and then rebinding the holder to position 1
        // must store the answer for question3. The rebound row must show question2's own answer
        // instead of carrying the check over.
        row.itemView.findViewById<RadioGroup>(R.id.radiogroup).check(R.id.list_disagree)
        adapter.bindViewHolder(row, 1)
        assertEquals("Strongly Disagree", survey.answers.question3)
        assertEquals("Strongly Agree", survey.answers.question2)
    }
}
