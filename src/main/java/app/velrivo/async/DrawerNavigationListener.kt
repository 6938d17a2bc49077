/*
 * Stores a numeric code for the chosen drawer item on the updates screen, marks the item checked
 * and closes the drawer.
 */
package app.velrivo.async

import android.view.MenuItem
import applications.ease.com.easereceiverapp.velrivo.UpdatesScreenFrag
import com.cyrilin.receiver.R
import com.google.android.material.navigation.NavigationView

class DrawerNavigationListener(private val fragment: UpdatesScreenFrag) : NavigationView.OnNavigationItemSelectedListener {
    override fun onNavigationItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            R.id.navItemShowQR       -> fragment.drawerAction = 1
            R.id.navItemAddContacts  -> fragment.drawerAction = 2
            R.id.navItemHelp         -> fragment.drawerAction = 3
            R.id.navItemFollowPatients -> fragment.drawerAction = 4
            // Codes are 1 to 4 and 6, and 5 is never set here. An unlisted item leaves
            // drawerAction unchanged.
            R.id.navItemVideoSettings  -> fragment.drawerAction = 6
        }
        item.isChecked = true
        fragment.drawerLayout.closeDrawers()
        // Returning true marks the selection as handled.
        return true
    }
}
