/*
 * Joins first and last names from a PrimaryInfo with a space, and passes null on when either name
 * is missing.
 */
package app.errorui

import app.contacts.callbacks.PrimaryInfo

class FullNameFormatter(
    val callback: (String?) -> Unit
) : Function1<PrimaryInfo?, Unit> {

    override fun invoke(result: PrimaryInfo?) {
        val first = result?.firstName
        val last = result?.lastName
        val fullName = if (first != null && last != null) "$first $last" else null
        callback(fullName)
    }
}
