/*
 * ContactsManager reads the phone entries from the device contacts provider and matches incoming
 * numbers against them. It also has helpers that rewrite, print and combine exceptions.
 * matchContacts calls readContacts on every call. readContacts checks the READ_CONTACTS
 * permission, queries phone rows in display-name order and drops duplicates. matchContacts then
 * strips separators from each stored number and suffix-matches it against each input number. The
 * only shared state is the lazily created singleton instance.
 */
package app.contacts

import android.Manifest
import android.app.Activity
import android.content.pm.PackageManager
import android.provider.ContactsContract
import androidx.fragment.app.FragmentActivity
import com.cyrilin.receiver.R
import java.io.ByteArrayOutputStream
import java.io.IOException
import java.io.PrintStream
import java.util.regex.Pattern
import androidx.core.content.PermissionChecker

class ContactsManager {

    /**
     * Returns true only when System.loadLibrary succeeds; a missing library throws instead of
     * returning false.
     */
    fun loadNativeLibrary(libName: String): Boolean {
        System.loadLibrary(libName)
        return true
    }

    companion object {

        private var instance: ContactsManager? = null

        /**
         * Synchronized on the companion, so concurrent first calls create just one instance.
         */
        @Synchronized
        fun getInstance(): ContactsManager{
            if (instance == null) {
                instance = ContactsManager()
            }
            return instance!!
        }

        /**
         * Reads contacts stored on the mobile.
         */
        public fun readContacts(activity: FragmentActivity?): ArrayList<ContactPhone> {
            val contacts = ArrayList<ContactPhone>()
            // A null activity makes this cast throw before the try block, so the exception reaches
            // the caller.
            val result = PermissionChecker.checkSelfPermission(
                activity as Activity,
                Manifest.permission.READ_CONTACTS
            )
            // Without the permission, the empty list is returned and the provider is not queried.
            if (result == PackageManager.PERMISSION_GRANTED) {
                try {
                    val contentResolver = activity.contentResolver
                    // Each Phone row is one number, so a contact with two numbers yields two
                    // entries. Rows with no number or an empty number are filtered out, and rows
                    // come sorted by display name.
                    val cursor = contentResolver?.query(
                        ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null,
                        ContactsContract.CommonDataKinds.Phone.HAS_PHONE_NUMBER + ">0 AND LENGTH(" +
                                ContactsContract.CommonDataKinds.Phone.NUMBER + ")>0", null,
                        ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME
                    )
                    while (cursor!=null && cursor.moveToNext()) {
                        val name = cursor.getString(
                            cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME)
                        )
                        val phone = cursor.getString(
                            cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER)
                        )
                        val phoneTypeInt = cursor.getInt(
                            cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.TYPE)
                        )

                        val phoneLabel = cursor.getString(
                            cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.LABEL)
                        )
                        // For a custom type this returns the stored label; otherwise it returns
                        // the localized name of the standard type.
                        val phoneType: String = ContactsContract.CommonDataKinds.Phone.getTypeLabel(
                            activity.resources,
                            phoneTypeInt, phoneLabel
                        ).toString()
                        var isMobile = false
                        // TYPE_MOBILE is treated as mobile, as is any type label that equals the
                        // localized "mobile" string, ignoring case.
                        if (phoneTypeInt == ContactsContract.CommonDataKinds.Phone.TYPE_MOBILE ||
                            phoneType.equals(
                                activity.applicationContext
                                    .getString(R.string.mobile),
                                ignoreCase = true
                            )
                        ) {
                            isMobile = true
                        }
                        val contact = ContactPhone(name, phone, isMobile)
                        // Duplicates are detected with ContactPhone's equals through a linear scan
                        // of the list built so far.
                        if (!contacts.contains(contact))
                            contacts.add(contact)
                    }
                    cursor?.close()
                } catch (e: Exception) {
                    // A failed read keeps the contacts read so far.
                }
            }
            return contacts
        }

        /**
         * Matches the given numbers against the contacts stored on the mobile.
         */
        public fun matchContacts(numbers: ArrayList<String>?, activity: FragmentActivity?): ArrayList<ContactPhone> {
            val contacts = readContacts(activity)
            val matchedContacts = ArrayList<ContactPhone>()
            if (numbers != null) {
                if (contacts.size > 0) {
                    // Matches parentheses, hyphens and whitespace, so "(555) 123-4567" becomes
                    // "5551234567" before comparison.
                    val separators = "[()\\-\\s]"
                    val pattern = Pattern.compile(separators)
                    for (number in numbers) {
                        var added = false
                        for (phone in contacts) {
                            var phoneNumber = phone.number
                            if (phoneNumber != null) {
                                val matcher = pattern.matcher(phoneNumber)
                                phoneNumber = matcher.replaceAll("")
                            }
                            // An input number matches if it ends with the stripped stored number,
                            // or with that number followed by "1". For example, "+15551234567"
                            // matches "5551234567". The first match in name order wins, and the
                            // result keeps the input number with isMobile false.
                            if (number.endsWith(phoneNumber!!, false) || number.endsWith("${phoneNumber}1", false))
                            {
                                val contactPhone = ContactPhone(phone.name,number,false)
                                matchedContacts.add(contactPhone)
                                added = true
                                break
                            }
                        }
                        // Unmatched numbers still appear with a null name, so the output has one
                        // entry per input number, in input order.
                        if (!added)
                        {
                            val contactPhone = ContactPhone(null,number,false)
                            matchedContacts.add(contactPhone)
                        }
                    }
                } else {
                    // With no readable contacts (including a denied permission), every number is
                    // returned unnamed.
                    for (number in numbers) {
                        val contactPhone = ContactPhone(null,number,false)
                        matchedContacts.add(contactPhone)
                    }
                }
            }
            return matchedContacts
        }

        /**
         * Replaces the whole stack trace with one frame that holds the class name and method, no
         * file name and line -1, which marks the line as unknown.
         */
        fun setStackTraceOrigin(componentType: Class<*>, methodName: String, e: Exception) {
            val stackTraceElements = arrayOfNulls<StackTraceElement>(1)
            stackTraceElements[0] = StackTraceElement(componentType.name,methodName,null,-1)
            e.stackTrace = stackTraceElements as Array<StackTraceElement>?
        }

        /**
         * Get stack trace
         */
        public fun stackTraceToString(e: Throwable): String {
            // printStackTrace also writes causes and suppressed exceptions. The bytes are decoded
            // with the platform default charset.
            var result = ""

            var bos: ByteArrayOutputStream? = null
            var printStream: PrintStream? = null
            try {
                bos = ByteArrayOutputStream()
                printStream = PrintStream(bos)
                e.printStackTrace(printStream)
                printStream.flush()
                result = String(bos.toByteArray())
            } finally {
                if (null != bos) {
                    try {
                        bos.close()
                    } catch (ignored: IOException) {
                        // ignore
                    }
                }
            }
            return result
        }

        public fun addAllSuppressed(target: Throwable, suppressedThrowables: ArrayList<Throwable>) {
            for (throwable in suppressedThrowables) {
                addSuppressedSafely(target, throwable)
            }
            // Clearing the list after attaching means a later call with the same list does not
            // attach these throwables a second time.
            suppressedThrowables.clear()
        }

        public fun addSuppressedSafely(target: Throwable, e: Throwable) {
            // Suppressed exceptions are attached only where the platform has them (API 19, Java 7).
            // Below that they are dropped.
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT) {
                target.addSuppressed(e)
            }
        }
    }
}
