/*
 * A single hook through which a screen is told to open the updates screen.
 */
package callbacks

interface ContactsCallback {
    fun openUpdateScreen()
}
