package updates

import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Bundle
import android.os.Looper
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import androidx.core.view.GravityCompat
import androidx.drawerlayout.widget.DrawerLayout
import androidx.fragment.app.Fragment
import androidx.navigation.Navigation
import androidx.navigation.fragment.NavHostFragment
import app.http.ProgressDialogHelper
import app.updates.UpdatesManager
import app.velrivo.async.CheckProcedureStateCoroutine
import applications.ease.com.easereceiverapp.getstartedfragment.GetStartedActivity
import applications.ease.com.easereceiverapp.registeruser.ReceivedInvitationFrag
import applications.ease.com.easereceiverapp.utilsclasses.MyApplication
import applications.ease.com.easereceiverapp.velrivo.PlayVideoFrag
import applications.ease.com.easereceiverapp.velrivo.ShowQRcodeForERFrag
import applications.ease.com.easereceiverapp.velrivo.UpdatedReceivedFrag
import applications.ease.com.easereceiverapp.velrivo.UpdatesScreenFrag
import applications.ease.com.easereceiverapp.velrivo.VelriVoActivity
import applications.ease.com.easereceiverapp.velrivo.ViewImageFrag
import applications.ease.com.easereceiverapp.velrivo.ViewUpdateDialogFrag
import backend.BackendStandIn
import backend.Update
import com.cyrilin.receiver.R
import com.google.android.material.navigation.NavigationView
import com.sun.net.httpserver.HttpServer
import java.io.File
import java.net.InetSocketAddress
import java.time.Duration
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Assert.fail
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowDialog
import preferences.AppPrefs

/** The updates screen (VelriVoActivity) against the backend stand-in's sample patient, proc-1. */
@RunWith(RobolectricTestRunner::class)
class UpdatesScreenTest {
    private lateinit var backend: BackendStandIn
    private lateinit var controller: ActivityController<VelriVoActivity>
    /**
     * A getter, so it always returns the controller's current activity; reading it before open
     * throws, because controller is lateinit.
     */
    private val activity get() = controller.get()

    @Before
    fun signIn() {
        backend = BackendStandIn.start(File("stubs/backend/sample-data.json"))
        System.setProperty("receiver.api.url", backend.url)
        // Signs in with the correct secret; aRefusedPollShowsTheClientErrorAfterFifteenSeconds
        // signs in again with a wrong one before opening.
        signInAs("secret-primary")
        AppPrefs.putBoolean("VC_CO_KEY", true)
        AppPrefs.putBoolean("firstTimeConnected", true)
        MyApplication.isLocked = false
        MyApplication.isInForeground = false
        MyApplication.isCaptureBlocked = false
        // UpdatesManager.pendingUpdates is shared across tests, so updates left by another test
        // are dropped here.
        UpdatesManager.pendingUpdates.clear()
    }

    @After
    fun stop() {
        // withoutAScreenTheSessionEndAndTheStateCheckDoNotCrash never opens the activity, so the
        // controller may be uninitialised.
        if (::controller.isInitialized) controller.pause().stop().destroy()
        backend.stop()
        System.clearProperty("receiver.api.url")
    }

    private fun signInAs(secret: String) = AppPrefs.putString(
        """{"accessId":"acc-primary","secretKey":"$secret","procedureId":"proc-1","id":"pat-1","isAdmitted":false,""" +
            """"senderAccessCode":"730216","senderQRURL":"${backend.url}media/qr-730216.png"}""",
        "applications.ease.com.easereceiverapp.registeruser.SERVER_RESPONSE__JSON")

    /**
     * Replaces the first procedure's updates in place; with no arguments the list is emptied. Call
     * it before open so the first poll sees the new list.
     */
    private fun updates(vararg keep: Update) = backend.data.procedures[0].updates.apply { clear(); addAll(keep) }

    private fun open() {
        // The theme is set on the activity before setup runs onCreate, so the layouts inflate with
        // AppTheme.
        controller = Robolectric.buildActivity(VelriVoActivity::class.java).also { it.get().setTheme(R.style.AppTheme) }.setup()
    }

    /** Runs the main thread until done() holds; the poll and requests answer on other threads. */
    private fun waitFor(done: () -> Boolean) {
        // The loop runs at most 200 rounds of 50 ms of looper time and 50 ms of sleep, about ten
        // seconds, before it fails; done is checked after each idle, so a condition already true
        // ends the wait in the first round.
        repeat(200) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
            if (done()) return
            Thread.sleep(50)
        }
        fail("timed out")
    }

    /**
     * Returns null until the nav host has shown a destination.
     */
    private fun current(): Fragment? = (activity.supportFragmentManager.findFragmentById(R.id.nav_screen_updates) as NavHostFragment)
        .childFragmentManager.primaryNavigationFragment

    /**
     * Returns null while no update dialog is shown.
     */
    private fun updateDialog() = activity.supportFragmentManager.findFragmentByTag("viewUpdateDialogFrag") as ViewUpdateDialogFrag?

    private fun text(view: View?, id: Int) = view!!.findViewById<TextView>(id).text.toString()

    /**
     * Returns null when no dialog has been shown, or when the latest one has no standard message
     * view.
     */
    private fun dialogMessage() = ShadowDialog.getLatestDialog()?.findViewById<TextView>(android.R.id.message)?.text?.toString()

    private fun chooseInDrawer(item: Int) {
        val screen = current()!!.requireView()
        // Opens without animation, then idles so the drawer is open before the menu item runs.
        screen.findViewById<DrawerLayout>(R.id.drawerLayout).openDrawer(GravityCompat.START, false)
        shadowOf(Looper.getMainLooper()).idle()
        screen.findViewById<NavigationView>(R.id.navigationView).menu.performIdentifierAction(item, 0)
        // The drawer's slide does not run here; the item's action runs once the drawer is closed.
        screen.findViewById<DrawerLayout>(R.id.drawerLayout).closeDrawer(GravityCompat.START, false)
    }

    /** Opens the text update m1 from the update dialog. */
    private fun openTextUpdate(): UpdatedReceivedFrag {
        // Opening the update's dialog and pressing its button must land on UpdatedReceivedFrag;
        // callers get that fragment to inspect or to navigate on from.
        updates(Update("m1", "Ada is in the operating room.", createTime = "2024-05-02T09:00:00.000Z"))
        open()
        waitFor { updateDialog()?.view != null }
        updateDialog()!!.requireView().findViewById<Button>(R.id.viewUpdateBtnUpdateFag).performClick()
        waitFor { current() is UpdatedReceivedFrag }
        return current() as UpdatedReceivedFrag
    }

    @Test
    fun thePollListsTheNewestUpdateWithItsTime() {
        updates(Update("m1", "Ada is in the operating room.", createTime = "2024-05-02T09:00:00.000Z"))
        open()
        // The connected text is checked right after setup, before any poll has answered.
        assertEquals(activity.getString(R.string.device_connected), text(current()!!.view, R.id.connectionTextViewUpdatesFrag))
        waitFor { updateDialog()?.view != null }
        val dialog = updateDialog()!!.requireView()
        assertEquals(View.VISIBLE, dialog.findViewById<View>(R.id.textOnlyDialog).visibility)
        assertEquals(activity.getString(R.string.you_have_a_new_ease_update_ready_to_view), text(dialog, R.id.alertSubTitleTextOnly))
        // LastSetMessage holds the createTime of the newest update the poll has seen.
        assertEquals("2024-05-02T09:00:00.000Z", AppPrefs.getString("LastSetMessage"))
        assertTrue(text(current()!!.view, R.id.lastSentMsgTextView).startsWith(activity.getString(R.string.last_update)))
    }

    @Test
    fun aTextUpdateShowsAndItsReactionsReachTheBackendOnLeaving() {
        val update = openTextUpdate().requireView()
        assertEquals("Ada is in the operating room.", text(update, R.id.msgTextViewReceivedUpdateFrag))
        assertEquals(View.GONE, update.findViewById<View>(R.id.mediaContainer).visibility)
        update.findViewById<View>(R.id.thumbsImageViewReceivedUpdateFrag).performClick()
        update.findViewById<View>(R.id.heartImageViewReceivedUpdateFrag).performClick()
        update.findViewById<View>(R.id.backBtnUpdatesReceivedFrag).performClick()
        waitFor { backend.data.reactions.isNotEmpty() && current() is UpdatesScreenFrag }
        val sent = backend.data.reactions[0]
        assertEquals("m1", sent.get("messageId").asString)
        // Reactions reach the backend as strings: thumb and heart were tapped once each and read
        // "true", while prayer was left alone and reads "false".
        assertEquals(listOf("true", "true", "false"), listOf("thumb", "heart", "prayer").map { sent.get(it).asString })
        assertEquals("acc-primary", sent.get("receivingIdentityId").asString)
    }

    @Test
    fun aPhotoUpdateIsDownloadedThenEnlargedAndBack() {
        updates(Update("m2", "Ada is in recovery.", "photo", "recovery-room.png", "2024-05-02T11:30:00.000Z"))
        open()
        // The media button is enabled only after the download finishes, so this waits for the
        // download.
        waitFor { updateDialog()?.view?.findViewById<Button>(R.id.viewUpdateBtnUpdateFagMedia)?.isEnabled == true }
        assertEquals("Media Downloaded", text(updateDialog()!!.view, R.id.mediaDownloadedTextViewUpdateFra))
        // The photo is saved in filesDir as ease_download_src.png.
        assertTrue(File(activity.filesDir, "ease_download_src.png").length() > 0)
        updateDialog()!!.requireView().findViewById<Button>(R.id.viewUpdateBtnUpdateFagMedia).performClick()
        waitFor { current() is UpdatedReceivedFrag }
        val image = current()!!.requireView().findViewById<ImageView>(R.id.imageViewReceivedUpdateFrag)
        // The image loads asynchronously after navigation.
        waitFor { image.drawable != null }
        image.performClick()
        waitFor { current() is ViewImageFrag }
        // Drawing the screen, as the phone does, decodes the photo into the viewer.
        val viewer = (current() as ViewImageFrag).enlargedImageView
        // Each round draws the viewer onto a bitmap of its own size, until ssiv reports the image
        // as loaded.
        waitFor {
            viewer.draw(Canvas(Bitmap.createBitmap(viewer.width, viewer.height, Bitmap.Config.ARGB_8888)))
            viewer.ssiv?.isImageLoaded == true
        }
        current()!!.requireView().findViewById<View>(R.id.backBtnViewImageFrag).performClick()
        waitFor { current() is UpdatedReceivedFrag }
    }

    @Test
    fun aFailedDownloadIsRetriedThenOffersTheTextOnly() {
        updates(Update("m2", "Ada is in recovery.", "photo", "missing.png", "2024-05-02T11:30:00.000Z"))
        open()
        // unableToDownload becomes visible only after the retries have failed.
        waitFor { updateDialog()?.view?.findViewById<View>(R.id.unableToDownload)?.visibility == View.VISIBLE }
        // A download that has reached 99% is not done yet.
        updateDialog()!!.onDownloadProgress(99, 100)
        // Runs the progress update posted to the main thread: 99 of 100 must read "Downloading
        // Media 99%" and leave the media button disabled.
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals("Downloading Media 99%", text(updateDialog()!!.view, R.id.mediaDownloadedTextViewUpdateFra))
        assertFalse(updateDialog()!!.requireView().findViewById<Button>(R.id.viewUpdateBtnUpdateFagMedia).isEnabled)
        // Falling back to text only opens the update without its media.
        updateDialog()!!.requireView().findViewById<View>(R.id.viewUpdateBtnViewAsTextOnly).performClick()
        waitFor { current() is UpdatedReceivedFrag }
        assertEquals("Ada is in recovery.", text(current()!!.view, R.id.msgTextViewReceivedUpdateFrag))
    }

    @Test
    fun aVideoPlaysAndBackKeepsTheCountdown() {
        val received = openTextUpdate()
        // Copies the update's own arguments and adds a countdown of 5, so PlayVideoFrag receives
        // what the update screen would pass it.
        val args = Bundle(received.requireArguments()).apply { putInt("com.easereceiverapp.velrivo.COUNT_DOWN_TIMER", 5) }
        Navigation.findNavController(activity, R.id.nav_screen_updates).navigate(R.id.action_updatedReceivedFrag_to_playVideoFrag, args)
        waitFor { current() is PlayVideoFrag }
        current()!!.requireView().findViewById<View>(R.id.backVideo).performClick()
        waitFor { current() is UpdatedReceivedFrag }
        // After going back, the countdown is not below 5, so the value survives the round trip to
        // the video.
        assertTrue(current()!!.requireArguments().getInt("com.easereceiverapp.velrivo.COUNT_DOWN_TIMER") >= 5)
    }

    @Test
    fun theDrawerOpensHelpAndFollowingAnotherPatient() {
        // An empty list keeps the update dialog from covering the drawer.
        updates()
        open()
        chooseInDrawer(R.id.navItemHelp)
        // Help starts an outside activity whose data is the FAQ address.
        assertEquals("https://www.northwind.example/faq", shadowOf(activity).nextStartedActivity.dataString)
        val menu = current()!!.requireView().findViewById<NavigationView>(R.id.navigationView).menu
        // Video settings stay hidden from the drawer.
        assertFalse(menu.findItem(R.id.navItemVideoSettings).isVisible)
        chooseInDrawer(R.id.navItemFollowPatients)
        waitFor { current() is ReceivedInvitationFrag }
        // Following another patient opens the invitation screen, flagged for an additional
        // patient.
        assertTrue(current()!!.requireArguments().getBoolean("FOLLOW_ADDITIONAL_PATIENT_KEY"))
    }

    @Test
    fun theQrScreenWaitsForTheTransferThenReturnsToUpdates() {
        // An ER patient, at a facility without a logo.
        backend.data.procedures[0].facilityId = "fac-er"
        val crashes = mutableListOf<Throwable>()
        // Records exceptions that escape any thread, such as the logo or QR image loads, instead
        // of letting them end the run.
        Thread.setDefaultUncaughtExceptionHandler { _, e -> crashes.add(e) }
        updates()
        open()
        chooseInDrawer(R.id.navItemShowQR)
        waitFor { current() is ShowQRcodeForERFrag }
        val qr = current()!!.requireView()
        // The access code comes from senderAccessCode in the saved sign-in JSON.
        assertEquals("730216", text(qr, R.id.accessCodeERFrag))
        waitFor { qr.findViewById<ImageView>(R.id.qrImageViewERFrag).drawable != null }
        assertEquals(emptyList<Throwable>(), crashes)
        qr.findViewById<View>(R.id.continueBtnERFrag).performClick()
        // While transferredTo is unset, Continue shows the not-transferred message and stays on
        // the QR screen.
        waitFor { dialogMessage() == activity.getString(R.string.patient_not_transferred_yet_msg) }
        ShadowDialog.getLatestDialog().dismiss()
        // Marking the procedure as transferred lets the second press of Continue return to the
        // updates.
        backend.data.procedures[0].transferredTo = "proc-1"
        qr.findViewById<View>(R.id.continueBtnERFrag).performClick()
        waitFor { current() is UpdatesScreenFrag }
        // Once the screen is connected, the transfer's message shows.
        waitFor { dialogMessage() == activity.getString(R.string.er_assigned_alert_message) }
    }

    @Test
    fun anEjectShowsTheOverlayAndItsButtonEndsTheSession() {
        // The eject arrives as an update carrying this text.
        updates(Update("m9", "Updates have been discontinued for this device", createTime = "2024-05-02T12:00:00.000Z"))
        open()
        val screen = current()!!.requireView()
        waitFor { screen.findViewById<View>(R.id.userBooted).visibility == View.VISIBLE }
        screen.findViewById<View>(R.id.userEjectedButton).performClick()
        assertEquals(GetStartedActivity::class.java.name, shadowOf(activity).nextStartedActivity.component?.className)
        assertTrue(activity.isFinishing)
        // Ending the session removes the saved sign-in response.
        assertEquals(null, AppPrefs.getString("applications.ease.com.easereceiverapp.registeruser.SERVER_RESPONSE__JSON"))
    }

    @Test
    fun theOperationsEndWhileCaptureIsBlockedLeavesNoSpinner() {
        updates(Update("m5", "OR procedure has ended, display OR survey now", createTime = "2024-05-02T12:00:00.000Z"))
        // The operations-end update arrives while capture is blocked.
        MyApplication.isCaptureBlocked = true
        open()
        // The error dialog appears by its tag; one more idle lets any spinner dismissal run before
        // the check.
        waitFor { activity.supportFragmentManager.findFragmentByTag("GENERIC_ERROR_DIALOG") != null }
        shadowOf(Looper.getMainLooper()).idle()
        assertFalse((current() as UpdatesScreenFrag).progressHud!!.isShowing())
    }

    @Test
    fun withoutAScreenTheSessionEndAndTheStateCheckDoNotCrash() {
        // Called with a null first argument, it still clears the saved sign-in response.
        ProgressDialogHelper().clearSessionState(null, true, false)
        assertEquals(null, AppPrefs.getString("applications.ease.com.easereceiverapp.registeruser.SERVER_RESPONSE__JSON"))
        // The fragment was never attached to an activity.
        runBlocking { CheckProcedureStateCoroutine(UpdatesScreenFrag()).invoke() }
    }

    @Test
    fun aRefusedPollShowsTheClientErrorAfterFifteenSeconds() {
        signInAs("wrong-secret")
        // The refused logo request must not crash the app either.
        val crashes = mutableListOf<Throwable>()
        Thread.setDefaultUncaughtExceptionHandler { _, e -> crashes.add(e) }
        open()
        // Four seconds of wall time pass before the wait, then each round adds a full second of
        // looper time, so about fifteen rounds reach fifteen seconds on the looper.
        Thread.sleep(4000)
        waitFor {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
            dialogMessage() == activity.getString(R.string.error_client_msg)
        }
        assertEquals(emptyList<Throwable>(), crashes)
    }

    /** A server that answers every request with [code], standing where the backend was. */
    private fun answerEveryPollWith(code: Int): HttpServer = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0).apply {
        // Every path gets the status code with no body (length -1), and then the exchange is
        // closed.
        createContext("/") { it.sendResponseHeaders(code, -1); it.close() }
        start()
        // Port 0 lets the system pick a free port, and address.port reads the one it chose; the
        // property is overwritten here and cleared in stop.
        System.setProperty("receiver.api.url", "http://127.0.0.1:${address.port}/")
    }

    @Test
    fun aServerErrorShowsTheServerMessage() {
        val server = answerEveryPollWith(503)
        open()
        Thread.sleep(4000)
        waitFor {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
            dialogMessage() == activity.getString(R.string.error_server_msg)
        }
        server.stop(0)
    }

    @Test
    fun aConflictRelaunchesIntoTheQrFlow() {
        val server = answerEveryPollWith(409)
        open()
        Thread.sleep(4000)
        waitFor {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
            activity.isFinishing
        }
        // A conflict finishes the activity and stores QR_CREEN as the current screen.
        assertEquals("QR_CREEN", AppPrefs.getString("currentscreen"))
        server.stop(0)
    }
}
