/*
 * Shared base for the registration tests. Each test gets a fresh BackendStandIn built from the
 * sample data file, and its URL is published through the receiver.api.url system property before
 * any screen starts. After the test the server is stopped and the property cleared. Tests start
 * TermsAndConditionsActivity with Robolectric, reach screens through the registration
 * NavController and the nav host's first child, and use waitFor to run the main looper while
 * background requests answer. The dialog helpers read and click the latest AlertDialog that is
 * still showing, while registered and setOnline prepare saved registration state and connectivity
 * before a screen runs.
 */
package applications.ease.com.easereceiverapp.registration

import android.content.Context
import android.content.Intent
import android.net.ConnectivityManager
import android.net.NetworkInfo
import android.os.Looper
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.Fragment
import androidx.navigation.NavController
import androidx.navigation.Navigation
import androidx.navigation.fragment.NavHostFragment
import applications.ease.com.easereceiverapp.getstartedfragment.GetStartedActivity
import applications.ease.com.easereceiverapp.termsandconditions.TermsAndConditionsActivity
import applications.ease.com.easereceiverapp.utilsclasses.MyApplication
import backend.BackendStandIn
import com.cyrilin.receiver.R
import com.google.gson.Gson
import com.google.gson.JsonObject
import kotlinx.coroutines.runBlocking
import network.ApiClient
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowNetworkInfo
import preferences.AppPrefs
import java.io.File

/** The backend stand-in from its sample data, and the registration screens started as the app does. */
abstract class RegistrationTestSupport {
    /**
     * Replaced before each test, so every test reads and edits only its own server's data through
     * backend.data.
     */
    lateinit var backend: BackendStandIn

    @Before
    fun startBackend() {
        // The URL is only known once the server runs, so the property is set after start and
        // before any test builds an activity.
        backend = BackendStandIn.start(File("stubs/backend/sample-data.json"))
        System.setProperty("receiver.api.url", backend.url)
    }

    @After
    fun stopBackend() {
        backend.stop()
        // Clearing it means no later test sees the URL of a server that has already stopped.
        System.clearProperty("receiver.api.url")
    }

    /** Runs the main looper until cond holds; background requests and timers answer meanwhile. */
    fun waitFor(cond: () -> Boolean) {
        // The limit is 8 seconds of real time, because answers arrive from other threads. cond is
        // checked after each idle, so work posted by an answer runs before the check.
        val end = System.currentTimeMillis() + 8000
        while (true) {
            shadowOf(Looper.getMainLooper()).idle()
            if (cond()) return
            // check throws IllegalStateException with this message once the deadline passes,
            // failing the test instead of looping forever.
            check(System.currentTimeMillis() < end) { "condition not reached" }
            // The pause gives background threads time to deliver before the next idle.
            Thread.sleep(20)
        }
    }

    /**
     * setup() runs create, start and resume and makes the activity visible, so the nav host exists
     * when it returns.
     */
    fun startRegistration(): TermsAndConditionsActivity =
        Robolectric.buildActivity(TermsAndConditionsActivity::class.java).setup().get()

    fun nav(activity: TermsAndConditionsActivity): NavController =
        Navigation.findNavController(activity, R.id.nav_registration_fragment)

    /**
     * The first child fragment of the nav host, treated by open and the tests as the screen on
     * show; null while the host has none.
     */
    fun shown(activity: TermsAndConditionsActivity): Fragment? =
        (activity.supportFragmentManager.findFragmentById(R.id.nav_registration_fragment) as NavHostFragment)
            .childFragmentManager.fragments.firstOrNull()

    /** Navigates the registration graph to destination and waits for its screen. */
    inline fun <reified T : Fragment> open(activity: TermsAndConditionsActivity, destination: Int, args: android.os.Bundle? = null): T {
        // Waiting for a first screen makes sure the graph is in place before navigate is called.
        waitFor { shown(activity) != null }
        nav(activity).navigate(destination, args)
        // The reified type check that ends this wait is what lets the cast below hold.
        waitFor { shown(activity) is T }
        return shown(activity) as T
    }

    /**
     * Only AlertDialogs still showing count, and the last one shown wins, so an earlier dismissed
     * dialog is skipped.
     */
    fun latestDialog(): AlertDialog? = ShadowDialog.getShownDialogs().filterIsInstance<AlertDialog>().lastOrNull { it.isShowing }

    /** Clicks the dialog's positive button; the framework posts the click, so the looper runs it. */
    fun clickPositive() {
        // The !! makes the test fail here when no dialog is showing.
        latestDialog()!!.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick()
        shadowOf(Looper.getMainLooper()).idle()
    }

    /**
     * Null when no AlertDialog is showing or it has no message view, which lets waitFor poll this
     * before the dialog appears.
     */
    fun dialogMessage(): String? = latestDialog()?.findViewById<TextView>(android.R.id.message)?.text?.toString()

    /** A patient registered at the backend, its response saved as registration saves it. */
    fun registered() {
        // Creates the procedure through the app's own client so the server records it. The
        // response is then stored as JSON under the key that registration reads.
        val body = JsonObject().apply {
            addProperty("givenName", "Ada"); addProperty("familyName", "Lovelace"); addProperty("phoneNumber", "5550100042")
        }
        // runBlocking waits for the call on the test thread; body() is null for an unsuccessful
        // response.
        val response = runBlocking { ApiClient.procedureApi().createProcedureEx(body).await() }.body()
        AppPrefs.putString(Gson().toJson(response), "applications.ease.com.easereceiverapp.registeruser.SERVER_RESPONSE__JSON")
    }

    /** The cancelled registration starts over on the start screen, in a fresh task without the registration screens. */
    fun assertStartsOver(activity: android.app.Activity) {
        // nextStartedActivity takes the next intent this activity started that no earlier call
        // consumed.
        val started = shadowOf(activity).nextStartedActivity
        assertEquals(GetStartedActivity::class.java.name, started.component!!.className)
        // Masking with both flags and comparing to both requires each flag to be set while
        // ignoring any others; for example, NEW_TASK alone masks to NEW_TASK only and fails.
        val freshTask = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
        assertEquals(freshTask, started.flags and freshTask)
    }

    fun setOnline(online: Boolean) {
        // Sets what the shadowed ConnectivityManager reports as the active network: a connected
        // Wi-Fi network when online, none when offline.
        val cm = MyApplication.instance.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        val wifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED)
        shadowOf(cm).setActiveNetworkInfo(if (online) wifi else null)
    }
}
