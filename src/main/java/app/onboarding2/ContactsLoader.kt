package app.onboarding2

import android.app.Activity
import androidx.fragment.app.FragmentActivity
import app.contacts.ContactsManager

/** Reads the phone's contacts in the background once the permission is granted; sb gets their count. */
class ContactsLoader(val activity: Activity, val sb: StringBuilder) : Runnable {
    override fun run() {
        sb.append(ContactsManager.readContacts(activity as? FragmentActivity).size)
    }
}
