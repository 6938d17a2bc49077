package app.onboarding

import applications.ease.com.easereceiverapp.videoConference.onboarding.ConfirmVideoConferenceFragment

/**
 * Function object that, when invoked, asks the fragment to load all contacts again through
 * getAllContacts.
 */
class ContactsRetryCallback(val fragment: ConfirmVideoConferenceFragment) : () -> Unit {
    override fun invoke() {
        fragment.getAllContacts()
    }
}
