/*
 * Tests the invite flow during registration. The tests reach the contact picker either through the
 * invite screen, or by navigating to it directly with arguments. They also cover the two
 * permission-denial cases, skipping and cancelling, searching and picking contacts, scheduling the
 * invites, offering a typed number, and refusing duplicate or already-invited numbers. Picker rows
 * are read through a RecyclerView that the test measures and lays out itself.
 */
package applications.ease.com.easereceiverapp.contacts

import android.content.pm.PackageManager
import android.view.View
import android.view.View.MeasureSpec
import android.widget.Button
import android.widget.SearchView
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import androidx.recyclerview.widget.RecyclerView
import app.contacts.ContactPhone
import app.contacts.RecentContacts
import applications.ease.com.easereceiverapp.invitecontacts.AddContactFragment
import applications.ease.com.easereceiverapp.invitecontacts.ContactSettingsFrag
import applications.ease.com.easereceiverapp.invitecontacts.InviteContactsFrag
import applications.ease.com.easereceiverapp.receiverqrimage.LanneNexFrag
import applications.ease.com.easereceiverapp.termsandconditions.TermsAndConditionsActivity
import com.cyrilin.receiver.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import preferences.AppPrefs

@RunWith(RobolectricTestRunner::class)
class InviteAndAddContactsTest : ContactsTestSupport() {

    /**
     * Robolectric does not lay out a detached RecyclerView on its own, so the test measures and
     * lays it out at a fixed 1080×1920. Without this, findViewHolderForAdapterPosition returns
     * null and the `!!` throws.
     */
    private fun row(list: RecyclerView, position: Int): View {
        list.measure(MeasureSpec.makeMeasureSpec(1080, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(1920, MeasureSpec.EXACTLY))
        list.layout(0, 0, 1080, 1920)
        return list.findViewHolderForAdapterPosition(position)!!.itemView
    }

    /** Invite, with the contacts permission granted, lists the phone's contacts. */
    private fun addContacts(args: android.os.Bundle? = null): Pair<TermsAndConditionsActivity, AddContactFragment> {
        // With no args the picker is reached by tapping the invite button. With args it is opened
        // directly with them. In both cases the helper waits until the spinner is gone, so the
        // contact list has loaded.
        registered()
        val activity = startRegistration()
        if (args == null) {
            val invite = open<InviteContactsFrag>(activity, R.id.inviteContactsFrag)
            invite.inviteContactsBtnInviteFrag.performClick()
            waitFor { shown(activity) is AddContactFragment }
        } else open<AddContactFragment>(activity, R.id.selectContactsFrag, args)
        val screen = shown(activity) as AddContactFragment
        waitFor { screen.spinner.visibility == View.GONE }
        return activity to screen
    }

    @Test
    fun inviteListsThePhoneContacts() {
        val (_, screen) = addContacts()
        // The names come back in the order the fake provider returns its rows.
        assertEquals(listOf("Alan Turing", "Grace Hopper"), screen.allContacts.map { it?.name })
        assertEquals("Grace Hopper", row(screen.view!!.findViewById(R.id.recyclerViewAllContact), 1)
            .findViewById<TextView>(R.id.addContactNameCardView).text.toString())
    }

    @Test
    fun deniedPermissionShowsContactSettingsOnlyTheFirstTime() {
        registered()
        val activity = startRegistration()
        val invite = open<InviteContactsFrag>(activity, R.id.inviteContactsFrag)
        // Calls the permission callback directly with a denial. The first denial leads to
        // ContactSettingsFrag.
        invite.onRequestPermissionsResult(99, arrayOf(android.Manifest.permission.READ_CONTACTS), intArrayOf(PackageManager.PERMISSION_DENIED))
        waitFor { shown(activity) is ContactSettingsFrag }
        nav(activity).popBackStack()
        waitFor { shown(activity) is InviteContactsFrag }
        (shown(activity) as InviteContactsFrag).onRequestPermissionsResult(99, arrayOf(android.Manifest.permission.READ_CONTACTS), intArrayOf(PackageManager.PERMISSION_DENIED))
        waitFor { shown(activity) is AddContactFragment }
    }

    @Test
    fun skipInvitingGoesToTheQrScreen() {
        registered()
        val activity = startRegistration()
        open<InviteContactsFrag>(activity, R.id.inviteContactsFrag).skipContactsBtnInviteFrag.performClick()
        // The skip dialog is a DialogFragment found by tag, and its view exists only after the
        // transaction runs, so the test waits for the view.
        waitFor { activity.supportFragmentManager.findFragmentByTag("skipContactsBtnInviteFrag")?.view != null }
        val skip = activity.supportFragmentManager.findFragmentByTag("skipContactsBtnInviteFrag") as DialogFragment
        skip.requireView().findViewById<Button>(R.id.skipPositiveBtn).performClick()
        waitFor { shown(activity) is LanneNexFrag }
    }

    @Test
    fun cancelRegistrationFromTheInviteScreen() {
        registered()
        val activity = startRegistration()
        open<InviteContactsFrag>(activity, R.id.inviteContactsFrag).cancelBtnInviteFrag.performClick()
        clickPositive()
        assertStartsOver(activity)
    }

    @Test
    fun searchPickAndScheduleTheInvites() {
        val (activity, screen) = addContacts()
        // The query "grace" narrows the list to one contact without any help from the provider.
        screen.requireView().findViewById<SearchView>(R.id.searchContactEditText).setQuery("grace", false)
        assertEquals(listOf("Grace Hopper"), screen.allContacts.map { it?.name })
        row(screen.view!!.findViewById(R.id.recyclerViewAllContact), 0).performClick()
        assertEquals(listOf("Grace Hopper"), screen.addedContacts.map { it?.name })
        // After the pick, allContacts holds both phone contacts again.
        assertEquals(2, screen.allContacts.size)

        screen.requireView().findViewById<View>(R.id.nextButton).performClick()
        waitFor { activity.supportFragmentManager.findFragmentByTag("doneSelectingContactsSelectFrag")?.view != null }
        // The recent contact keeps the number exactly as the phone stored it, "555-010-0007",
        // punctuation included.
        assertEquals(listOf("555-010-0007"), RecentContacts.load().map { it.number })
        assertEquals(true, AppPrefs.getBoolean("SEND_SMS_TO_SCHEDULED_INVITEES"))
        assertEquals("QR_CREEN", AppPrefs.getString("currentscreen"))
        val scheduled = activity.supportFragmentManager.findFragmentByTag("doneSelectingContactsSelectFrag") as DialogFragment
        scheduled.requireView().findViewById<Button>(R.id.okBtnInvitesScheduled).performClick()
        waitFor { shown(activity) is LanneNexFrag }
    }

    @Test
    fun aTypedNumberIsOfferedWhenNothingMatches() {
        val (_, screen) = addContacts()
        // A digits-only query that matches no contact turns row 0 into an entry for the typed
        // number, with its own invite button.
        screen.requireView().findViewById<SearchView>(R.id.searchContactEditText).setQuery("5550109999", false)
        val typed = row(screen.view!!.findViewById(R.id.recyclerViewAllContact), 0)
        typed.findViewById<Button>(R.id.inviteButton).performClick()
        assertEquals(listOf("5550109999"), screen.addedContacts.map { it?.number })
    }

    @Test
    fun duplicateAndAlreadyInvitedNumbersAreRefused() {
        // "5550100003" is Alan Turing's "(555) 010-0003" with the punctuation removed. Row 0 is
        // therefore marked as already invited, and picking it shows the duplicate message.
        val invited = arrayListOf(ContactPhone(null, "5550100003", false))
        val (_, screen) = addContacts(android.os.Bundle().apply { putParcelableArrayList("INVITED_CONTACT_FROM_SERVER", invited) })
        val list = screen.requireView().findViewById<RecyclerView>(R.id.recyclerViewAllContact)
        assertEquals(View.VISIBLE, row(list, 0).findViewById<View>(R.id.alreadyInvited).visibility)
        row(list, 0).performClick()
        assertEquals(screen.getString(R.string.duplicateContacts_msg), dialogMessage())
        latestDialog()!!.dismiss()

        row(list, 1).performClick()
        // A second tap on Grace Hopper shows error_custom_number and leaves her in addedContacts
        // only once.
        row(list, 1).performClick()
        assertEquals(screen.getString(R.string.error_custom_number), dialogMessage())
        assertEquals(listOf("Grace Hopper"), screen.addedContacts.map { it?.name })
    }

    @Test
    fun doneWithNothingSelectedSchedulesNothing() {
        val (activity, screen) = addContacts()
        screen.requireView().findViewById<View>(R.id.nextButton).performClick()
        waitFor { true }
        assertNull(activity.supportFragmentManager.findFragmentByTag("doneSelectingContactsSelectFrag"))
        // A null result means the flag was never written, unlike the true stored in the scheduling
        // test.
        assertNull(AppPrefs.getBoolean("SEND_SMS_TO_SCHEDULED_INVITEES"))
        assertTrue(shown(activity) is AddContactFragment)
    }
}
