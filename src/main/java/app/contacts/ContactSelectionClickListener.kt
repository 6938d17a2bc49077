/*
 * Handles a click for one of three pages, chosen by kind. With kind 0 and at least one added
 * contact, it either navigates to SMS confirmation with a Bundle of the contacts, or merges
 * contacts saved earlier in AppPrefs into the added list, stores that list as JSON and shows an
 * InvitesScheduledDialogFrag. With kind 1 it asks for READ_CONTACTS only if that permission is not
 * yet granted. Any other kind saves state on the image page and navigates back.
 */
package app.contacts

import android.Manifest
import android.app.Activity
import android.content.pm.PackageManager
import android.os.Bundle
import android.view.View
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import app.errorui.navigateSafely
import preferences.AppPrefs
import applications.ease.com.easereceiverapp.invitecontacts.AddContactFragment
import applications.ease.com.easereceiverapp.onboardingcontroller.OnBoardingFragContacts
import applications.ease.com.easereceiverapp.velrivo.ViewImageFrag
import com.cyrilin.receiver.R
import com.google.gson.Gson

/**
 * The kind value picks the cast: 0 means AddContactFragment, 1 means OnBoardingFragContacts, and
 * anything else means ViewImageFrag.
 */
class ContactSelectionClickListener(val fragment: Fragment, val kind: Int) : View.OnClickListener {
    override fun onClick(v: View) {
        when (kind) {
            0 -> {
                val fragment = fragment as AddContactFragment
                        // An empty addedContacts list makes this click do nothing.
                        if (fragment.addedContacts.size > 0) {
                            if (fragment.isSourceUpdates || fragment.isErPatient()) {  //arriving here from update screen or from er patient flow
                                // The copy holds addedContacts first, then invitedContacts, and
                                // goes under SAVED_CONTACTS_ARG, while NEWLY_INVITED_CONTACTS_LIST
                                // gets addedContacts alone; for example, 2 added and 3 invited
                                // give 5 and 2 entries.
                                val userArrayList = ArrayList(fragment.addedContacts)
                                userArrayList.addAll(fragment.invitedContacts)
                                val args = Bundle()
                                // "firstTime" is true exactly when updateScreenNeverDisplayed is
                                // true.
                                args.putBoolean("firstTime", fragment.updateScreenNeverDisplayed)
                                args.putBoolean("RESEND_TO_CONTACTS_ARG", false)
                                args.putParcelableArrayList("SAVED_CONTACTS_ARG", userArrayList)
                                args.putBoolean("IS_ER_PATIENT", fragment.isErPatient())
                                args.putBoolean("com.easereceiverapp.velrivo.IS_SOURCE_UPDATES", fragment.isSourceUpdates)
                                args.putParcelableArrayList("NEWLY_INVITED_CONTACTS_LIST", fragment.addedContacts)
                                fragment.navController?.navigateSafely(R.id.action_addContactFragment_to_confirmSMSgragment,args)
                            } else {
                                AppPrefs.putString("QR_CREEN", "currentscreen")
                                val activity = fragment.activity
                                val gson = Gson()
                                // contacts stored earlier are marked as saved
                                val list = ArrayList<ContactPhone>()
                                // A null or empty saved string leaves list empty, so nothing is
                                // merged.
                                val savedList = AppPrefs.getString("com.easereceiverapp.invitecontacts.CONTACTS_LIST")
                                if (!savedList.isNullOrEmpty()) {
                                    // Gson turns the JSON array into ContactPhone objects, and
                                    // each non-null one is flagged invited before it is added to
                                    // list.
                                    val savedContacts: Array<ContactPhone> = Gson().fromJson(savedList, Array<ContactPhone>::class.java)
                                    for (contact in savedContacts.asList()) {
                                        if (contact != null) {
                                            contact.invited = true
                                        }
                                        list.add(contact)
                                    }
                                }
                                for (contact in list) {
                                    // Saved contacts not already added are merged into
                                    // addedContacts.
                                    if (!fragment.addedContacts.contains(contact)) {
                                        fragment.addedContacts.add(contact)
                                    }
                                }
                                // This is serialised after the merge, so the JSON holds the added
                                // contacts followed by any earlier saved ones not already present.
                                val userListString = gson.toJson(fragment.addedContacts)
                                AppPrefs.putString(userListString, "com.easereceiverapp.invitecontacts.CONTACTS_LIST_RECENTLY_ADDED")
                                val transaction = activity?.supportFragmentManager?.beginTransaction()
                                val invitesScheduledDialog = InvitesScheduledDialogFrag()
                                // The preference writes happen even when there is no activity; in
                                // that case the transaction is null and no dialog is shown.
                                AppPrefs.putBoolean("SEND_SMS_TO_SCHEDULED_INVITEES", true)
                                transaction?.let { invitesScheduledDialog.show(it, "doneSelectingContactsSelectFrag") }
                            }
                        }
            }

            1 -> {
                val fragment = fragment as OnBoardingFragContacts
                // The cast to Activity throws if the page is detached, because activity is then
                // null.
                val activity = fragment.activity as Activity
                val permissions = arrayOf(Manifest.permission.READ_CONTACTS)
                // If the permission is already granted, the click does nothing.
                if (ContextCompat.checkSelfPermission(activity, permissions[0]) != PackageManager.PERMISSION_GRANTED) {
                    // The request only happens if the permission is missing. The result comes back
                    // to this page tagged with permissionRequestCode.
                    fragment.requestPermissions(permissions,
                            fragment.permissionRequestCode)
                }
            }

            else -> {
                val fragment = fragment as ViewImageFrag
                // Any kind other than 0 or 1 lands here.
                fragment.saveStateAndNavigateBack()
            }
        }
    }
}
