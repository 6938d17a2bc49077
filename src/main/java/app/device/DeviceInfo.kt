package app.device

import android.content.Context
import b9.f_2
import config.DeviceInfoFields
import logging.Logger
import q9.y_2
import q9.z_2
import app.util.ColorDeserializer

internal class DeviceInfo(
    log: Logger,
    colorDeserializer: ColorDeserializer
) {

    companion object {
        /**
         * Set only by loadDeviceInfo; reading any field before that throws
         * UninitializedPropertyAccessException.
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
            // For example, checkAtLeast(3, 4, "size") throws "size: 3 (expected: >= 4)".
            if (capacity < minimum) throw IllegalArgumentException("$name: $capacity (expected: >= $minimum)")
        }

        fun checkCapacity(initialCapacity: Int, capacity: Int) {
            // Equal values are rejected too; initialCapacity must be strictly below capacity.
            if (initialCapacity >= capacity) throw IllegalArgumentException(
                "initialCapacity: $initialCapacity (expected: < $capacity)"
            )
        }

        fun checkAvailableInQueue(availableInQueue: Long) {
            // Zero is rejected as well as negatives.
            if (availableInQueue <= 0) throw IllegalArgumentException(
                "availableInQueue: $availableInQueue (expected: > 0)"
            )
        }

        fun handleCoroutineException(context: f_2, exception: Throwable) {
            try {
                context.w(y_2.a_2.c)?.let {
                    it.m(context, exception)
                    // Returning here keeps the fallback report below from running a second time.
                    return
                }
            }
            catch (t: Throwable) {
                // A failure inside the handler is reported with the original attached as
                // suppressed, unless the handler rethrew that same exception.
                z_2.a(context, if (t === exception) exception else RuntimeException("Exception while trying to handle coroutine exception", t).apply { addSuppressed(exception) })
                return
            }
            z_2.a(context, exception)
        }

/** Reads the app name, ids and version strings into the fields above. */

        fun loadDeviceInfo(context: Context) {
            appName = DeviceInfoFields.appName
            appId = DeviceInfoFields.appId
            sdkName = DeviceInfoFields.sdkName

            val pm = context.packageManager
            val packageName = context.packageName
            val packageInfo = pm.getPackageInfo(packageName, 0)

            osVersion = String.format("Android %s", packageInfo.versionName)
            // versionCode is stored as its decimal string.
            buildNumber = packageInfo.versionCode.toString()

            sdkVersion = DeviceInfoFields.sdkVersion
        }
    }
}
