package app.invite.tasks

/** Told by ConfirmPhoneNumberFragment that the user confirmed the phone number. */
interface PhoneNumberConfirmedListener {
    /**
     * Called when the confirm dialog's Confirm button is pressed.
     */
    fun proceedToConfirmation()
}
