package app.onboarding

import applications.ease.com.easereceiverapp.videoConference.onboarding.ConfirmVideoConferenceFragment

/**
 * Function object that, when invoked, retries enabling video contact for the stored phone number
 * through the fragment.
 */
class PrimaryPhoneRetryCallback(val fragment: ConfirmVideoConferenceFragment, val phoneNumber: String) : () -> Unit {
        override fun invoke() {
            fragment.enableVideoContactForPrimary(phoneNumber)
        }
    }
