/*
 * Tests sending invitations and managing invited contacts. The confirm helper opens the SMS
 * confirmation screen of the registration graph for an ER patient. The other tests sign in as the
 * primary receiver and move through the updates graph: the drawer leads to the invited-contacts
 * list, the list leads to contact details, and deletion runs from the details screen. Results are
 * checked against the backend data, which records sent SMS, contacts and receivers, and against
 * the screens' fields.
 */
package applications.ease.com.easereceiverapp.contacts

import android.content.DialogInterface
import android.os.Bundle
import android.os.Looper
import android.view.View
import android.view.View.MeasureSpec
import androidx.core.view.GravityCompat
import androidx.drawerlayout.widget.DrawerLayout
import androidx.navigation.Navigation
import app.contacts.ContactPhone
import applications.ease.com.easereceiverapp.invitecontacts.InvitedContactsFragment
import applications.ease.com.easereceiverapp.invitecontacts.SMSConfirmationFragment
import applications.ease.com.easereceiverapp.velrivo.UpdatesScreenFrag
import applications.ease.com.easereceiverapp.velrivo.VelriVoActivity
import com.cyrilin.receiver.R
import com.google.android.material.navigation.NavigationView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import preferences.AppPrefs
import videosettings.DisablePrimaryVideoDialog

@RunWith(RobolectricTestRunner::class)
class SendAndManageInvitesTest : ContactsTestSupport() {

    /** The ER patient's confirmation screen (registration graph) for these newly chosen contacts. */
    private fun confirm(vararg contacts: ContactPhone): SMSConfirmationFragment {
        // The same list is passed both as the saved contacts and as the newly invited ones, and
        // resend is off.
        registered()
        val activity = startRegistration()
        val chosen = arrayListOf(*contacts)
        return open(activity, R.id.confirmSMSgragment, Bundle().apply {
            putBoolean("IS_ER_PATIENT", true)
            putBoolean("RESEND_TO_CONTACTS_ARG", false)
            putParcelableArrayList("SAVED_CONTACTS_ARG", chosen)
            putParcelableArrayList("NEWLY_INVITED_CONTACTS_LIST", chosen)
        })
    }

    @Test
    fun confirmAndSendTheInvitation() {
        val screen = confirm(ContactPhone("Grace Hopper", "555-010-0007", true))
        // The message is built from the registered patient's name, so the test waits until that
        // name appears before tapping.
        waitFor { screen.smsMessage.text.contains("named Ada Lovelace") }

        // Tapping Yes before the SMS terms are accepted shows an error and sends nothing.
        screen.yesButton.performClick()
        assertEquals(screen.getString(R.string.error_accept_sms_terms), dialogMessage())
        latestDialog()!!.dismiss()
        assertTrue(backend.data.sentSms.isEmpty())

        // Tapping the terms text accepts the terms, just as checking the box does in
        // aFailingSendShowsTheError.
        screen.agreeSMSTermsTextView.performClick()
        screen.yesButton.performClick()
        waitFor { backend.data.sentSms.isNotEmpty() }
        // The recipient is sent digits only: "555-010-0007" becomes "5550100007".
        assertEquals("5550100007", backend.data.sentSms.single().to)
        assertTrue(backend.data.sentSms.single().text.contains("Ada"))
        // The registration goes on to the updates screen.
        val activity = screen.requireActivity()
        waitFor { shadowOf(activity).peekNextStartedActivity() != null }
        assertEquals(VelriVoActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)
        assertEquals("UPDATE_SCREEN", AppPrefs.getString("currentscreen"))
    }

    @Test
    fun aFailingSendShowsTheError() {
        // The backend refuses the three-digit number "555", so the send fails, the generic error
        // shows and no SMS is recorded.
        val screen = confirm(ContactPhone("Nobody", "555", false))
        waitFor { screen.smsMessage.text.isNotEmpty() }
        screen.agreeCheckBox.isChecked = true
        screen.yesButton.performClick()
        waitFor { dialogMessage() == screen.getString(R.string.generic_error_msg) }
        assertTrue(backend.data.sentSms.isEmpty())
    }

    @Test
    fun invitedContactsAreMatchedWithThePhoneAndResentToAll() {
        signedInAsPrimary()
        val activity = startUpdates()
        // The drawer's Add contacts, as an OR patient's receiver.
        waitFor { shownUpdates(activity) is UpdatesScreenFrag }
        val updates = shownUpdates(activity)!!.requireView()
        // The drawer is opened without animation, and the looper is idled so the menu action runs
        // on a settled drawer. The drawer is closed again before the next fragment is awaited.
        updates.findViewById<DrawerLayout>(R.id.drawerLayout).openDrawer(GravityCompat.START, false)
        shadowOf(Looper.getMainLooper()).idle()
        updates.findViewById<NavigationView>(R.id.navigationView).menu.performIdentifierAction(R.id.navItemAddContacts, 0)
        updates.findViewById<DrawerLayout>(R.id.drawerLayout).closeDrawer(GravityCompat.START, false)
        waitFor { shownUpdates(activity) is InvitedContactsFragment }
        val screen = shownUpdates(activity) as InvitedContactsFragment
        waitFor { screen.invitedContacts.size == 2 && screen.resendButtonContainer.visibility == View.VISIBLE }
        // The first invited number has no matching phone contact, so its name is null. The second
        // number matches "(555) 010-0003" and takes the name Alan Turing.
        assertEquals(listOf(null, "Alan Turing"), screen.invitedContacts.map { it.name })
        // For this receiver the list is locked and the add-more control is hidden, while resending
        // stays available.
        assertEquals(View.VISIBLE, screen.invitedContactsLocked.visibility)
        assertEquals(View.GONE, screen.addMoreContact.visibility)

        screen.resendToAllButton.performClick()
        waitFor { shownUpdates(activity) is SMSConfirmationFragment }
        // Resend to all carries every invited number, digits only, in list order.
        assertEquals(listOf("5550100002", "5550100003"), (shownUpdates(activity) as SMSConfirmationFragment).savedContacts.map { it?.number })
    }

    /** Opens the second invited contact's details from the list, then meanwhile, then back to the list. */
    private fun toDetailsAndBack(activity: VelriVoActivity, screen: InvitedContactsFragment, meanwhile: () -> Unit = {}) {
        // The list is laid out by hand for the same reason as the row helper in
        // InviteAndAddContactsTest. Position 1 is the second invited contact, Alan Turing.
        val list = screen.recyclerView!!
        list.measure(MeasureSpec.makeMeasureSpec(1080, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(1920, MeasureSpec.EXACTLY))
        list.layout(0, 0, 1080, 1920)
        list.findViewHolderForAdapterPosition(1)!!.itemView.findViewById<View>(R.id.contactRow).performClick()
        // The wait ends only when the details screen has shown its name, so meanwhile runs against
        // a loaded screen.
        waitFor { (shownUpdates(activity) as? ContactDetailsFragment)?.nameContainer?.visibility == View.VISIBLE }
        meanwhile()
        Navigation.findNavController(activity, R.id.nav_screen_updates).popBackStack()
        waitFor { screen.view != null }
    }

    @Test
    fun backOnTheInvitedContactsListsEachOnceOrShowsTheError() {
        signedInAsPrimary()
        val activity = startUpdates()
        val screen = openUpdates<InvitedContactsFragment>(activity, R.id.invitedContactsFrag)
        waitFor { screen.invitedContacts.size == 2 && !screen.progressHud!!.isShowing() }
        toDetailsAndBack(activity, screen)
        waitFor { !screen.progressHud!!.isShowing() }
        // Returning reloads the list without appending, so each contact appears once and the
        // adapter count stays at 2.
        assertEquals(listOf(null, "Alan Turing"), screen.invitedContacts.map { it.name })
        assertEquals(2, screen.recyclerView!!.adapter?.itemCount)

        // The list is refused (signed out meanwhile): the spinner goes before the error shows.
        toDetailsAndBack(activity, screen) { backend.data.procedures[0].receivers.first { it.accessId == "acc-primary" }.secretKey = "changed" }
        waitFor { dialogMessage() == screen.getString(R.string.generic_error_msg) }
        // The progress HUD is already hidden when the error dialog is shown.
        assertFalse(screen.progressHud!!.isShowing())
    }

    @Test
    fun deleteAContactFromItsDetails() {
        signedInAsPrimary()
        val activity = startUpdates()
        val screen = openUpdates<ContactDetailsFragment>(activity, R.id.contactDetailsFragment,
            Bundle().apply { putParcelable("NEWLY_INVITED_CONTACTS_LIST", ContactPhone("Alan Turing", "5550100003", false)) })
        waitFor { screen.nameContainer.visibility == View.VISIBLE }
        assertEquals("Alan Turing", screen.contactName.text.toString())

        screen.deleteContactButton.performClick()
        waitFor { latestDialog() != null }
        latestDialog()!!.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        waitFor { shownUpdates(activity) is InvitedContactsFragment }
        // Deleting a contact sets blocked on the backend contact rather than removing the record.
        assertTrue(backend.data.procedures[0].contacts.first { it.phoneNumber == "5550100003" }.blocked)
    }

    @Test
    fun theMainVideoContactMustBeReplacedBeforeDeleting() {
        signedInAsPrimary()
        val activity = startUpdates()
        val screen = openUpdates<ContactDetailsFragment>(activity, R.id.contactDetailsFragment,
            Bundle().apply { putParcelable("NEWLY_INVITED_CONTACTS_LIST", ContactPhone(null, "5550100002", false)) })
        waitFor { screen.nameContainer.visibility == View.VISIBLE }
        screen.deleteContactButton.performClick()
        waitFor { latestDialog() != null }
        latestDialog()!!.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        waitFor { activity.supportFragmentManager.findFragmentByTag("ConfirmDisablePrimaryVideoFrag") is DisablePrimaryVideoDialog }
        assertFalse(backend.data.procedures[0].contacts.first { it.phoneNumber == "5550100002" }.blocked)
    }
}
