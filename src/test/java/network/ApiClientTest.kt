/*
 * Tests the app's API client and its error handling, with a fresh BackendStandIn per test
 * published through receiver.api.url. checkAppUpdate sets MyApplication.isUpdateRequired from the
 * version answer, so the flag is reset before each test. handleRequestError turns request failures
 * into dialogs, shown from a fragment added to a bare themed activity. The tests compare each
 * dialog's message with the string resource expected for an HTTP error and for no connectivity.
 */
package network

import android.content.Context
import android.net.ConnectivityManager
import android.os.Looper
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import app.errorui.checkAppUpdate
import app.errorui.handleRequestError
import applications.ease.com.easereceiverapp.utilsclasses.MyApplication
import backend.BackendStandIn
import com.cyrilin.receiver.R
import java.io.File
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import retrofit2.HttpException
import shared.ApiException

/** The app's client against the backend stand-in, started from its sample data file. */
@RunWith(RobolectricTestRunner::class)
class ApiClientTest {
    private lateinit var backend: BackendStandIn

    @Before
    fun startBackend() {
        backend = BackendStandIn.start(File("stubs/backend/sample-data.json"))
        System.setProperty("receiver.api.url", backend.url)
        // The flag lives on MyApplication rather than on a test, so it starts false here;
        // otherwise a blocked version in one test could decide the next test's result.
        MyApplication.isUpdateRequired = false
    }

    @After
    fun stopBackend() {
        backend.stop()
        System.clearProperty("receiver.api.url")
    }

    /** Shows the error dialog for e in a fragment and returns the dialog's message. */
    private fun errorDialogMessage(e: Exception): String {
        // The theme is set before setup() creates the activity, so the AppCompat views and dialog
        // can inflate.
        val activity = Robolectric.buildActivity(AppCompatActivity::class.java).also { it.get().setTheme(R.style.AppTheme) }.setup().get()
        val fragment = Fragment()
        // commitNow attaches the fragment before handleRequestError receives it.
        activity.supportFragmentManager.beginTransaction().add(fragment, "request").commitNow()
        handleRequestError(fragment, e, null)
        // Idling runs whatever the error handling posted to the main thread, so the dialog is
        // showing when it is read.
        shadowOf(Looper.getMainLooper()).idle()
        return ShadowDialog.getLatestDialog().findViewById<TextView>(android.R.id.message).text.toString()
    }

    @Test
    fun currentVersionProceeds() {
        // Version name with code, then name. The test expects 2.4.0 to pass against the sample
        // data and 1.9.0 to be below its oldest supported version.
        runBlocking { checkAppUpdate(ApiClient.procedureApi(), "2.4.0-240", "2.4.0") }
        assertFalse(MyApplication.isUpdateRequired)
    }

    @Test
    fun versionOlderThanOldestSupportedIsBlocked() {
        runBlocking { checkAppUpdate(ApiClient.procedureApi(), "1.9.0-190", "1.9.0") }
        assertTrue(MyApplication.isUpdateRequired)
    }

    @Test
    fun httpErrorShowsTheGenericErrorDialog() {
        // The backend refuses this Authorization value with 401; runCatching keeps the
        // HttpException as a value for the assertions.
        val error = runCatching { runBlocking { ApiClient.procedureApi().getProcedureTypeAsync("Basic bm86b25l").await() } }.exceptionOrNull()
        assertEquals(401, (error as HttpException).code())
        val context = MyApplication.instance
        assertEquals(context.getString(R.string.generic_error_msg), errorDialogMessage(error))
    }

    @Test
    fun noConnectionShowsTheNoConnectivityDialog() {
        val context = MyApplication.instance
        val connectivity = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        // With no active network the call must fail with the app's ApiException rather than an
        // HTTP error.
        shadowOf(connectivity).setActiveNetworkInfo(null)
        val error = runCatching { runBlocking { ApiClient.procedureApi().getVersionInfo("2.4.0-240").await() } }.exceptionOrNull()
        assertTrue(error is ApiException)
        assertEquals(context.getString(R.string.no_connectivity_detected_msg), errorDialogMessage(error as Exception))
    }
}
