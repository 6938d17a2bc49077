/*
 * Companion helpers with no instance state: a fixed list of easing names, and a writer that
 * appends an object's short class name, an opening brace and its identity hash in hex (for example
 * "Foo{1b6d3586"). A cleanup deletes a fixed-name png or mp4 from the app's files directory.
 */
package app.http

import android.content.Context
import java.io.File

class AppUtils {
    companion object {
        val EASING_NAMES = arrayOf("standard", "accelerate", "decelerate", "linear")


        fun appendObjectTag(sb: StringBuilder, obj: Any?) {
            if (obj == null) {
                sb.append("null")
            } else {
                var name: String
                name = obj.javaClass.simpleName
                // Anonymous classes have an empty simple name, so the binary name after the last
                // dot is used instead, turning "com.x.Outer$1" into "Outer$1".
                if (name.length <= 0) {
                    name = obj.javaClass.name
                    val lastDot = name.lastIndexOf('.')
                    if (lastDot > 0) {
                        name = name.substring(lastDot + 1)
                    }
                }
                sb.append(name)
                sb.append('{')
                val hash = System.identityHashCode(obj)
                sb.append(Integer.toHexString(hash))
            }
        }

        /**
         * Only one file is removed per call: the photo takes precedence, and the video is tried
         * only when no photo exists. A null context gives a null parent, so both paths resolve
         * against the process's working directory.
         */
        fun deleteDownloadedMedia(context: Context?) {

            val photoFile = File(context?.filesDir, "ease_download_src.png")
            val videoFile = File(context?.filesDir, "ease_download_src.mp4")

            try {
                if (photoFile.exists()) {
                    val file = photoFile.canonicalFile
                    file.delete()
                    // If deleting the canonical file left the photo in place, Context.deleteFile
                    // tries again by name.
                    if (photoFile.exists() && context != null) {
                        context.deleteFile(photoFile.name)
                    }
                } else if (videoFile.exists()) {
                    videoFile.delete()
                }

            } catch (e: Exception) {
                // A file that cannot be deleted is left as it is.
            }
        }




    }
}
