/*
 * Supplies a fresh RequestConfig as a ValueProvider and, through its companion, shared helpers for
 * argument checks, null-aware comparison, file tree traversal and deletion, dp conversion, device
 * metadata, bit offsets and HTTP method rules. The only mutable state is the companion's cached
 * screen density, shared by every caller of dpToPx.
 */
package util

import meeting.analytics.DeviceInfoKey
import android.content.Context
import config.RequestConfig
import config.ValueProvider
import app.device.BitConstants
import deviceinfo.DeviceInfoFields
import java.io.File

open class AppUtils : ValueProvider {

    /**
     * Builds a new RequestConfig on each call, so callers never share an instance.
     */
    override fun get(): RequestConfig {
        return RequestConfig()
    }

    companion object {
        /**
         * Zero means not yet read; after the first dpToPx call it keeps the density of whichever
         * context came first.
         */
        private var density = 0f
        fun checkArgument(z: Boolean, str: String?) {
            if (!z) {
                throw IllegalArgumentException(str)
            }
        }

        fun checkNotNull(t: Any?) {
            if (t == null) {
                throw NullPointerException("Argument must not be null")
            }
        }

        /**
         * Identical references, including two nulls, give 0, and null sorts first, e.g.
         * compareNullable(null, "a") returns -1 and compareNullable("a", null) returns 1.
         */
        fun <T : Comparable<T>?> compareNullable(x: T, y: T): Int {
            if (x === y) {
                return 0
            }
            if (x == null) {
                return -1
            }
            if (y == null) {
                return 1
            }
            return x.compareTo(y)
        }

        /**
         * Children are deleted before their parent so the directory is empty by then; child
         * results are ignored, so only the top file's delete decides the return value.
         */
        fun deleteRecursively(file: File): Boolean {
            if (file.isDirectory) {
                val listFiles = file.listFiles()
                if (listFiles != null) {
                    for (file2 in listFiles) {
                        deleteRecursively(file2)
                    }
                }
            }
            return file.delete()
        }

        fun dpToPx(context: Context, dp: Float): Int {
            if (density == 0f) {
                density = context.resources.displayMetrics.density
            }
            // toInt truncates toward zero, e.g. 10 dp at density 2.625 gives 26.25 and returns 26.
            return (dp * density).toInt()
        }

        /**
         * Builds a new map on every access, reading the current DeviceInfoFields values.
         */
        val deviceInfo: Map<DeviceInfoKey, String?>
            get() = mapOf(
                Pair(
                    DeviceInfoKey.deviceName,
                    DeviceInfoFields.deviceName
                ),
                Pair(
                    DeviceInfoKey.deviceManufacturer,
                    DeviceInfoFields.deviceManufacturer
                ),
                Pair(
                    DeviceInfoKey.deviceModel,
                    DeviceInfoFields.deviceModel
                ),
                Pair(
                    DeviceInfoKey.mediaSdkVersion,
                    DeviceInfoFields.mediaSdkVersion
                ),
                Pair(
                    DeviceInfoKey.osName,
                    DeviceInfoFields.osName
                ),
                Pair(
                    DeviceInfoKey.osVersion,
                    DeviceInfoFields.osVersion
                ),
                Pair(
                    DeviceInfoKey.sdkName,
                    DeviceInfoFields.sdkName
                ), Pair(
                    DeviceInfoKey.sdkVersion,
                    DeviceInfoFields.sdkVersion
                )
            )

        fun bitFieldOffset(value: Long, i: Long): Long {
            // Kotlin's infix and/shl share one precedence below arithmetic and group left to
            // right, so this is (value and i) shl (shift - 1), added to base.
            return BitConstants.base + (value and i shl BitConstants.shift - 1)
        }

        fun permitsRequestBody(method: String): Boolean {
            // The comparison is case-sensitive, so "get" or "head" returns true.
            return method != "GET" && method != "HEAD"
        }

        /**
         * Each directory gets onEnterDirectory before its entries and onExitDirectory after them,
         * with subdirectories visited depth-first; a plain file or unreadable directory as root
         * still gets both callbacks and nothing between.
         */
        fun walkFiles(file: File, visitor: FileVisitor) {
            visitor.onEnterDirectory(file)
            val listFiles = file.listFiles()
            if (listFiles != null) {
                for (file2 in listFiles) {
                    if (file2.isDirectory) {
                        walkFiles(file2, visitor)
                    } else {
                        visitor.onFile(file2)
                    }
                }
            }
            visitor.onExitDirectory(file)
        }
    }
}
