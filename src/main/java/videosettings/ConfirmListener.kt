package videosettings

/** Told once what the user chose in DisablePrimaryVideoDialog. */
interface ConfirmListener {
    /**
     * Both flags come in one call, so neither is reported alone.
     */
    fun onConfirmed(result: Boolean, deleteContact: Boolean)
}
