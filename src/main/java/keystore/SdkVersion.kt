/*
 * Gives the running device's API level, read anew on each access.
 */
package keystore

import android.os.Build

object SdkVersion {
    val sdkInt: Int
        get() = Build.VERSION.SDK_INT
}
