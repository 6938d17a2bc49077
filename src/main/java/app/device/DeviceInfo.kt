/*
 * Holds app and device metadata in companion-level fields that loadDeviceInfo fills from
 * DeviceInfoFields, the package manager and the OS release. It also offers small check helpers
 * that throw IllegalStateException or IllegalArgumentException with a formatted message.
 * loadDeviceInfo must run before any metadata field is read.
 */
package app.device

import android.content.Context
import android.os.Build
import android.provider.Settings
import config.DeviceInfoFields

internal class DeviceInfo {

    companion object {
        /** This device's id (ANDROID_ID), sent where the backend asks for a device token. */
        fun deviceId(context: Context): String =
            Settings.Secure.getString(context.contentResolver, Settings.Secure.ANDROID_ID) ?: ""

        /**
         * Each lateinit field throws UninitializedPropertyAccessException if it is read before
         * loadDeviceInfo has assigned it.
         */
        lateinit var appName: String
        lateinit var appId: String
        lateinit var sdkName: String
        lateinit var osVersion: String
        lateinit var buildNumber: String
        lateinit var sdkVersion: String

        fun checkState(message: String, condition: Boolean) {
            if (!condition) throw IllegalStateException(message)
        }

        fun checkAtLeast(capacity: Int, minimum: Int, name: String) {
            if (capacity < minimum) throw IllegalArgumentException("$name: $capacity (expected: >= $minimum)")
        }

        /**
         * Requires initialCapacity to be strictly below capacity, so 16 and 16 throws while 15 and
         * 16 passes.
         */
        fun checkCapacity(initialCapacity: Int, capacity: Int) {
            if (initialCapacity >= capacity) throw IllegalArgumentException(
                "initialCapacity: $initialCapacity (expected: < $capacity)"
            )
        }

        fun checkAvailableInQueue(availableInQueue: Long) {
            if (availableInQueue <= 0) throw IllegalArgumentException(
                "availableInQueue: $availableInQueue (expected: > 0)"
            )
        }

/** Reads the app name, ids and version strings into the fields above. */

        fun loadDeviceInfo(context: Context) {
            appName = DeviceInfoFields.appName
            appId = DeviceInfoFields.appId
            sdkName = DeviceInfoFields.sdkName

            val pm = context.packageManager
            val packageName = context.packageName
            val packageInfo = pm.getPackageInfo(packageName, 0)

            // A release string of "14" becomes "Android 14".
            osVersion = String.format("Android %s", Build.VERSION.RELEASE)
            // The integer versionCode is stored as its decimal string, for example 42 becomes
            // "42".
            buildNumber = packageInfo.versionCode.toString()

            sdkVersion = DeviceInfoFields.sdkVersion
        }
    }
}
