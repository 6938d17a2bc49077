/*
 * Provides Robolectric fixtures for the contacts tests: a fake contacts provider with two fixed
 * phone entries, installed before each test along with the read-contacts permission, and helpers
 * to sign in as a primary receiver and to drive the updates activity. Subclasses also inherit the
 * registration helpers, such as waitFor, that these helpers use. To reach an updates screen, call
 * signedInAsPrimary, then startUpdates, then openUpdates. openUpdates waits for the navigation
 * host to show a first fragment before it navigates, then waits until the shown fragment has the
 * requested type.
 */
package applications.ease.com.easereceiverapp.contacts

import android.Manifest
import android.content.ContentProvider
import android.content.ContentValues
import android.content.pm.ProviderInfo
import android.database.Cursor
import android.database.MatrixCursor
import android.net.Uri
import android.provider.ContactsContract.CommonDataKinds.Phone
import android.provider.ContactsContract
import androidx.fragment.app.Fragment
import androidx.navigation.Navigation
import androidx.navigation.fragment.NavHostFragment
import applications.ease.com.easereceiverapp.registration.RegistrationTestSupport
import applications.ease.com.easereceiverapp.utilsclasses.MyApplication
import applications.ease.com.easereceiverapp.velrivo.VelriVoActivity
import com.cyrilin.receiver.R
import org.junit.Before
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import preferences.AppPrefs

/** The phone's contacts app, as the contacts provider gives its phone numbers. */
class PhoneContactsProvider : ContentProvider() {
    override fun onCreate() = true
    /**
     * Uri, projection, selection and sort order are all ignored, so every query returns these same
     * two rows in this order; any filtering the tests observe happens outside the provider.
     */
    override fun query(uri: Uri, projection: Array<out String>?, selection: String?, args: Array<out String>?, sort: String?): Cursor =
        MatrixCursor(arrayOf(Phone.DISPLAY_NAME, Phone.NUMBER, Phone.TYPE, Phone.LABEL)).apply {
            // The two numbers are written in different formats, so the tests also cover numbers
            // that contain punctuation and spaces.
            addRow(arrayOf("Alan Turing", "(555) 010-0003", Phone.TYPE_HOME, null))
            addRow(arrayOf("Grace Hopper", "555-010-0007", Phone.TYPE_MOBILE, null))
        }
    override fun getType(uri: Uri): String? = null
    override fun insert(uri: Uri, values: ContentValues?): Uri? = null
    override fun delete(uri: Uri, selection: String?, args: Array<out String>?) = 0
    override fun update(uri: Uri, values: ContentValues?, selection: String?, args: Array<out String>?) = 0
}

/** The backend stand-in and registration helpers, plus the phone's contacts and the updates host. */
abstract class ContactsTestSupport : RegistrationTestSupport() {

    @Before
    fun phoneContacts() {
        // Registering under ContactsContract.AUTHORITY makes contact queries in the app reach
        // PhoneContactsProvider, and granting READ_CONTACTS lets the app read them without asking
        // the user.
        Robolectric.buildContentProvider(PhoneContactsProvider::class.java)
            .create(ProviderInfo().apply { authority = ContactsContract.AUTHORITY })
        shadowOf(MyApplication.instance).grantPermissions(Manifest.permission.READ_CONTACTS)
    }

    /** Signs in as the sample procedure's primary receiver (patient Ada Byron, contacts ...0002 and ...0003). */
    fun signedInAsPrimary() = AppPrefs.putString(
        """{"accessId":"acc-primary","secretKey":"secret-primary","id":"pat-1","procedureId":"proc-1"}""",
        "applications.ease.com.easereceiverapp.registeruser.SERVER_RESPONSE__JSON"
    )

    fun startUpdates(): VelriVoActivity = Robolectric.buildActivity(VelriVoActivity::class.java).setup().get()

    fun shownUpdates(activity: VelriVoActivity): Fragment? =
        (activity.supportFragmentManager.findFragmentById(R.id.nav_screen_updates) as NavHostFragment)
            .childFragmentManager.fragments.firstOrNull()

    /**
     * T is reified so that the `is T` check and the cast work at run time. The first wait stops
     * navigate from running before the host has its start destination, and the second wait covers
     * the fragment transaction that completes later.
     */
    inline fun <reified T : Fragment> openUpdates(activity: VelriVoActivity, destination: Int, args: android.os.Bundle? = null): T {
        waitFor { shownUpdates(activity) != null }
        Navigation.findNavController(activity, R.id.nav_screen_updates).navigate(destination, args)
        waitFor { shownUpdates(activity) is T }
        return shownUpdates(activity) as T
    }
}
