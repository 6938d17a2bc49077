/*
 * Collects unrelated helpers in one stateless object: cipher-name filtering, SLF4J-style "{}"
 * message formatting, bounded system-property reading, image-header sniffing, loading saved
 * contacts, blank-string testing and a permission-plus-app-op check. Formatting flows from i and h
 * into c, which renders each substituted argument through g, and g falls back to n for non-array
 * objects. q narrows p to Int.
 */
package androidx.lifecycle

import android.app.AppOpsManager
import android.content.Context
import app.contacts.ContactPhone
import com.google.gson.Gson
import preferences.AppPrefs
import java.io.File
import java.io.FileInputStream
import java.io.IOException
import java.util.Collections
import java.util.HashSet
import java.util.LinkedHashSet
import java.util.concurrent.Executor
import l7.b3_2
import l7.m1_2
import q9.k0_2
import q9.t0_2

object b0_2 : b8.f_2 {
    /**
     * Filters cipherSuites, or defaultCiphers when cipherSuites is null, down to names in
     * supportedCiphers, keeping order and duplicates: [A, X, A] with {A} gives [A, A]. Both null
     * checks run first, even for a list that goes unused.
     */
    override fun a(
        cipherSuites: Iterable<String?>?, defaultCiphers: List<String>?,
        supportedCiphers: Set<String>?
    ): Array<String?> {
        if (defaultCiphers == null) {
            throw NullPointerException("defaultCiphers")
        }
        if (supportedCiphers == null) {
            throw NullPointerException("supportedCiphers")
        }
        val newCipherSuites: ArrayList<String?>
        val ciphers: Iterable<String?>
        if (cipherSuites == null) {
            newCipherSuites = ArrayList(defaultCiphers.size)
            ciphers = defaultCiphers
        } else {
            newCipherSuites = ArrayList(supportedCiphers.size)
            ciphers = cipherSuites
        }
        for (cipher in ciphers) {
            // The first null ends the loop, so [A, null, B] yields [A] even if B is supported.
            if (cipher == null) {
                break
            }
            if (supportedCiphers.contains(cipher)) {
                newCipherSuites.add(cipher)
            }
        }
        return newCipherSuites.toTypedArray()
    }

    fun Throwable.b(exception: Throwable) {
        if (this !== exception) {
            e9.b_2.a.a(this, exception)
        }
    }

    /**
     * A trailing Throwable argument is returned as the throwable only if no placeholder consumed
     * it. With [1, ex], "a {}" gives "a 1" plus ex, while "a {} b {}" renders ex into the second
     * slot and returns no throwable. With no arguments the pattern comes back unformatted.
     */
    fun c(messagePattern: String?, arguments: Array<Any?>): h8.b_2 {
        val argCount = arguments.size
        if (argCount == 0) {
            return h8.b_2(messagePattern, null)
        }

        // check if last argument is an exception
        val lastIndex = arguments.size - 1
        val throwableCandidate = arguments[lastIndex] as? Throwable
        if (messagePattern == null) {
            return h8.b_2(null, throwableCandidate)
        }

        var placeholderIndex = messagePattern.indexOf("{}")
        if (placeholderIndex == -1) {
            return h8.b_2(messagePattern, throwableCandidate)
        }

        val builder = StringBuilder(messagePattern.length + 50)
        var previousIncrement = 0
        var placeHolderCount = 0

        do {
            // A single backslash escapes the placeholder: the backslash is dropped and a literal
            // {} is emitted without using an argument, so "\{} {}" with ["x"] gives "{} x".
            var substitute = !(placeholderIndex != 0 && messagePattern[placeholderIndex - 1] == '\\')
            if (substitute) {
                builder.append(messagePattern, previousIncrement, placeholderIndex)
            } else {
                builder.append(messagePattern, previousIncrement, placeholderIndex - 1)
                // a double backslash escapes the backslash, so the placeholder is still substituted
                substitute = placeholderIndex >= 2 && messagePattern[placeholderIndex - 2] == '\\'
            }

            previousIncrement = placeholderIndex + 2

            if (substitute) {
                builder.g(arguments[placeHolderCount], null)
                placeHolderCount++
                if (placeHolderCount > lastIndex) {
                    break
                }
            } else {
                builder.append("{}")
            }

            placeholderIndex = messagePattern.indexOf("{}", previousIncrement)
        } while (placeholderIndex != -1)

        val message = builder.append(messagePattern, previousIncrement, messagePattern.length).toString()
        return h8.b_2(message, if (placeHolderCount <= lastIndex) throwableCandidate else null)
    }


    /**
     * A throwing toString() is logged to System.err with its stack trace and replaced by a fixed
     * marker, so one bad argument cannot abort formatting.
     */
    fun StringBuilder.n(obj: Any) {
        try {
            this.append(obj.toString())
        } catch (t: Throwable) {
            System.err.println(
                ("SLF4J: Failed toString() invocation on an object of type ["
                        + obj.javaClass.name + "]")
            )
            t.printStackTrace()
            this.append("[FAILED toString()]")
        }

    }

    fun StringBuilder.g(arg: Any?, seenSet: MutableSet<Any?>?) {
        when {
            arg == null -> this.append("null")
            !arg.javaClass.isArray -> when (arg) {
                is Long, is Int, is Short, is Byte, is Double, is Float -> this.append(arg)
                else -> n(arg)
            }
            else -> {
                this.append('[')
                when (arg) {
                    is BooleanArray -> arg.joinTo(this, ", ")
                    is ByteArray -> arg.joinTo(this, ", ")
                    is CharArray -> arg.joinTo(this, ", ")
                    is ShortArray -> arg.joinTo(this, ", ")
                    is IntArray -> arg.joinTo(this, ", ")
                    is LongArray -> arg.joinTo(this, ", ")
                    is FloatArray -> arg.joinTo(this, ", ")
                    is DoubleArray -> arg.joinTo(this, ", ")
                    else -> {
                        val objArray = arg as Array<Any?>
                        if (objArray.isNotEmpty()) {
                            // seen holds the arrays on the current recursion path, so a
                            // self-containing array prints "..." instead of recursing forever: a =
                            // [1, a] renders "[1, [...]]". Removing each array after its elements
                            // are written lets siblings such as [b, b] both print fully.
                            val seen = seenSet ?: HashSet(objArray.size)
                            if (seen.add(arg)) {
                                g(objArray[0], seen)
                                for (i in 1 until objArray.size) {
                                    this.append(", ")
                                    g(objArray[i], seen)
                                }
                                seen.remove(arg)
                            } else {
                                this.append("...")
                            }
                        }
                    }
                }
                this.append(']')
            }
        }
    }
    fun e(): m1_2 =
        if (b3_2.e == null) b3_2() else m4.b_2()

    /**
     * Several items give a LinkedHashSet that keeps first-occurrence order and drops duplicates,
     * so o(3, 1, 3) is {3, 1}. Zero items give an empty set and one item gives a singleton.
     */
    fun o(vararg items: Any?): Set<Any?> = when (items.size) {
        0 -> emptySet()
        1 -> Collections.singleton(items[0])
        else -> items.toCollection(LinkedHashSet(g5.c_2.h(items.size)))
    }

    fun f(exception: Throwable): z8.e_2.a_2 = z8.e_2.a_2(exception)

    /**
     * An unset property, or one hidden by a SecurityException, returns default without a range
     * check. Otherwise a non-number or a value outside min..max throws IllegalStateException, so
     * with 1..10 "20" and "abc" throw and "7" returns 7.
     */
    fun p(default: Long, min: Long, max: Long, key: String): Long {
        val value = try { System.getProperty(key) } catch (e: SecurityException) { null }
            ?: return default
        val overriden = value.toLongOrNull()
            ?: error("System property '$key' has unrecognized value '$value'")
        if (overriden !in min..max) {
            error("System property '$key' should be in range $min..$max, but is '$overriden'")
        }
        return overriden
    }

    fun q(propertyName: String, defaultValue: Int, minValue: Int = 1, maxValue: Int = Integer.MAX_VALUE): Int =
        p(defaultValue.toLong(), minValue.toLong(), maxValue.toLong(), propertyName).toInt()

    fun Any?.r() {
        if (this is z8.e_2.a_2) throw this.c
    }

    fun j(executor: Executor): t0_2 {
        if (executor is k0_2) {
            val dispatcherExecutor: k0_2 = executor
        }
        return t0_2(executor)
    }

    /**
     * Returns 1 for a "GIF" header, 2 for RIFF/WEBP with a VP8X chunk whose flags byte at offset
     * 20 has bit 0x02 set, and 3 for other RIFF/WEBP. It returns 0 otherwise, including for an
     * empty file or after a caught IOException such as a missing file.
     */
    fun k(file: File): Int {
        var imageType = 0
        try {
            val inputStream = FileInputStream(file)
            val header = ByteArray(21)
            var bytesRead = inputStream.read(header)

            if (bytesRead >= 3 && header[0].toInt() == 'G'.toInt() && header[1].toInt() == 'I'.toInt() && header[2].toInt() == 'F'.toInt()) {
                 imageType = 1
            }
            else if (bytesRead >= 12
                && header[0].toInt() == 'R'.toInt()
                && header[1].toInt() == 'I'.toInt()
                && header[2].toInt() == 'F'.toInt()
                && header[3].toInt() == 'F'.toInt()
                && header[8].toInt() == 'W'.toInt()
                && header[9].toInt() == 'E'.toInt()
                && header[10].toInt() == 'B'.toInt()
                && header[11].toInt() == 'P'.toInt()
            ) {

                if (bytesRead >= 17
                    && header[12].toInt() == 'V'.toInt()
                    && header[13].toInt() == 'P'.toInt()
                    && header[14].toInt() == '8'.toInt()
                    && header[15].toInt() == 'X'.toInt()
                ) {
                    //extended
                    //is animated
                    if ((header[20].toInt() and 2) != 0) {
                        imageType = 2
                    } else {
                        imageType = 3
                    }
                } else {
                    imageType = 3
                }
            }

            inputStream.close()
        } catch (e: IOException) {
            e.printStackTrace()
        }
        return imageType
    }

    
    /**
     * A null or empty stored string gives an empty list. Otherwise Gson parses it as a
     * ContactPhone array, and malformed JSON throws to the caller.
     */
    fun l(): ArrayList<ContactPhone> {
        // contacts are stored as a JSON array in the preferences
        val contactsList = ArrayList<ContactPhone>()

        val savedContactsString = AppPrefs.getString("com.easereceiverapp.invitecontacts.CONTACTS_LIST_RECENTLY_ADDED")
        if (!savedContactsString.isNullOrEmpty()) {

            val savedProducts = Gson().fromJson<Array<ContactPhone>>(
                savedContactsString,
                Array<ContactPhone>::class.java
            )
            for (contact in savedProducts) {
                contactsList.add(contact)
            }
        }

        contactsList.size

        return contactsList
    }

    /**
     * True for null, empty or all-whitespace input: "\t\n " is blank, but a no-break space
     * (U+00A0) is not Character.isWhitespace and gives false.
     */
    fun m(sequence: CharSequence?): Boolean {
        if (sequence == null) {
            return true
        }
        for (i in 0 until sequence.length) {
            if (!Character.isWhitespace(sequence[i])) {
                return false
            }
        }
        return true
    }


    /**
     * Returns 0 if granted, -1 if the runtime permission is denied or the uid has no package, and
     * -2 if the app op is not MODE_ALLOWED. The runtime check comes first, and a permission
     * without an app op counts as granted.
     */
    fun d(context: Context, permission: String): Int {
        val pid = android.os.Process.myPid()
        val uid = android.os.Process.myUid()
        var packageName = context.packageName
        if (context.checkPermission(permission, pid, uid) == -1) {
            return -1
        }

        val permissionToOp = AppOpsManager.permissionToOp(permission) ?: // Undefined op?
        return 0
        if (packageName == null) {
            val packageNames = context.packageManager.getPackagesForUid(uid)
            if (packageNames == null || packageNames.size <= 0) {
                return -1
            }
            packageName = packageNames[0]
        }
        val appOpsManager = context.getSystemService(
            AppOpsManager::class.java)
        val checkOp = appOpsManager.noteProxyOpNoThrow(permissionToOp, packageName)
        return if (checkOp != AppOpsManager.MODE_ALLOWED) {
            -2
        } else 0
    }



    /**
     * Both i and h wrap c, so the last argument may come back as the throwable: h(ex, "failed")
     * returns ex, whereas h(ex, "failed: {}") consumes it and returns none.
     */
    fun i(anyPair: Any?, s: String?, arg2: Any?): h8.b_2 {
        return c(s, arrayOf(anyPair, arg2))
    }

    fun h(arg: Any?, s: String?): h8.b_2 {
        return c(s, arrayOf(arg))
    }
}
