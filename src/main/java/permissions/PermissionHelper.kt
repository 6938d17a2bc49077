package permissions

import android.content.Context
import android.content.pm.PackageManager
import androidx.core.content.ContextCompat

class PermissionHelper {
    /**
     * Gives PERMISSION_GRANTED or PERMISSION_DENIED. In the result check below, empty arrays, as
     * from a cancelled request, count as not granted.
     */
    fun checkPermission(context: Context, permission: String): Int = ContextCompat.checkSelfPermission(context, permission)

    /** True when the result answers the expected request and every permission was granted. */
    fun onPermissionResultAllGranted(permissions: Array<String?>, grantResults: IntArray, requestCode: Int, expected: Int): Boolean =
        requestCode == expected && permissions.isNotEmpty() && grantResults.isNotEmpty() &&
            grantResults.all { it == PackageManager.PERMISSION_GRANTED }
}
