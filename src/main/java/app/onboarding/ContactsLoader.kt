package app.onboarding

import android.app.Activity
import androidx.fragment.app.FragmentActivity
import app.contacts.ContactsManager

/** Reads the phone's contacts in the background once the permission is granted; countText gets their count. */
class ContactsLoader(val activity: Activity, val countText: StringBuilder) : Runnable {
    override fun run() {
        // Appends, so a builder that is reused keeps the earlier counts in front.
        countText.append(ContactsManager.readContacts(activity as? FragmentActivity).size)
    }
}
