// startUndispatchedOrReturn works on coroutine internals that are not public.
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package preferences

import android.content.SharedPreferences
import android.util.Log
import crypto.StringCipher
import keystore.KeyStoreManager
import java.io.IOException
import java.io.InputStream
import java.io.PrintWriter
import java.io.StringWriter
import kotlin.coroutines.intrinsics.COROUTINE_SUSPENDED
import kotlinx.coroutines.COMPLETING_WAITING_CHILDREN
import kotlinx.coroutines.CompletedExceptionally
import kotlinx.coroutines.internal.ScopeCoroutine
import kotlinx.coroutines.unboxState

/**
 * Holds encrypted string preferences, along with numeric, list, logging and coroutine helpers.
 * Each stored value passes through StringCipher with the key from store, so both lateinit fields
 * must be assigned before any get or put call.
 */
object AppPrefs {
    /**
     * Reading it before assignment throws UninitializedPropertyAccessException.
     */
    lateinit var store: KeyStoreManager
    lateinit var preferences: SharedPreferences

    @JvmStatic
    fun putBoolean(key: String, value: Boolean) {
        // Booleans are kept as the encrypted text "true" or "false", which getBoolean reads back;
        // the value argument comes before the key.
        putString(if (value) "true" else "false", key)
    }

    @JvmStatic
    fun putString(value: String?, key: String) {
        // A null or empty value is ignored, so any earlier value for the key stays in place.
        if (value.isNullOrEmpty()) {
            return
        }
        val editor = preferences.edit()
        var encryptedValue: String? = null
        try {
            encryptedValue = StringCipher().encrypt(value, store.key())
        } catch (e: Exception) {
            // A value that cannot be encrypted is not stored.
        }

        if (encryptedValue != null) {
            editor.putString(key, encryptedValue)
        }
        // apply updates memory at once and writes to disk in the background, so no write error
        // reaches the caller.
        editor.apply()
    }

    /**
     * Drops null entries and copies the rest, e.g. [a, null, b] gives [a, b].
     */
    fun toList(elements: Array<String?>): ArrayList<String>? = ArrayList(elements.filterNotNull())

    @JvmStatic
    fun getInt(key: String): Int? {
        return if (preferences.contains(key)) {
            val string = getString(key)
            // Text that is not a decimal integer makes toInt throw NumberFormatException, which is
            // not caught here; an unreadable value gives null.
            string?.toInt()
        } else {
            null
        }
    }

    @JvmStatic
    fun getBoolean(key: String): Boolean? {
        try {
            if (preferences.contains(key)) {
                // Text other than "true" or "false" falls through to the null return below, and
                // any exception also yields null.
                when (getString(key)) {
                    "false" -> {
                        return false
                    }
                    "true" -> {
                        return true
                    }
                    null -> {
                        return null
                    }
                }

                return null
            } else {
                return null
            }
        } catch (e: Exception) {
            return null
        }
    }

    @JvmStatic
    fun getString(key: String): String? {
        if (!preferences.contains(key)) {
            return null
        }

        val encryptedValue: String? = preferences.getString(key, "")
        var value: String? = null

        if (encryptedValue != null && encryptedValue.isNotEmpty()) {
            try {
                value = StringCipher().decrypt(encryptedValue, store.key())
            } catch (e: Exception) {
                // An unreadable value is treated as missing.
            }
        }

        return value
    }

    @JvmStatic
    fun arrayListOfElements(vararg elements: Any?): ArrayList<Any?> {
        return if (elements.isEmpty()) ArrayList() else ArrayList(elements.asList())
    }

    @JvmStatic
    fun clamp(value: Int, min: Int, max: Int): Int {
        if (value < min) {
            return min
        }
        if (value > max) {
            return max
        }
        return value
    }

    @JvmStatic
    fun compareLongs(first: Long, second: Long): Int {
        if (first < second) {
            return -1
        }
        if (first > second) {
            return 1
        }
        return 0
    }

    @JvmStatic
    fun areEqual(first: Any?, second: Any?): Boolean {
        if (first == null) {
            return second == null
        }
        if (second == null) {
            return false
        }
        return first.equals(second)
    }

    @JvmStatic
    fun floorDiv(dividend: Long, divisor: Long): Long {
        // With a positive divisor, this rounds toward negative infinity. floorDiv(-7, 2) computes
        // (-6)/2 - 1 = -4 where plain division gives -3, and floorDiv(-6, 2) computes (-5)/2 - 1 =
        // -3.
        return if (dividend >= 0L) dividend / divisor else (dividend + 1L) / divisor - 1L
    }

    @JvmStatic
    fun singletonListOf(element: Any?): List<Any?> {
        return listOf(element)
    }

    @JvmStatic
    fun listOfElements(vararg elements: Any?): List<Any?> {
        return if (elements.isNotEmpty()) elements.asList() else emptyList()
    }

    @JvmStatic
    fun optimizeReadOnlyList(list: List<Any?>): List<Any?> {
        // Zero elements give the shared empty list and one gives a single-element list; larger
        // lists come back as the same instance.
        return when (list.size) {
            0 -> emptyList()
            1 -> singletonListOf(list[0])
            else -> list
        }
    }

    @JvmStatic
    fun log(priority: Int, tag: String, message: String?, throwable: Throwable?) {
        // Every tag gets the fixed prefix, and the message is followed by a newline and the stack
        // trace text, which is empty without a throwable.
        val fullTag = "unknown:$tag"
        val stackTrace = if (throwable == null) {
            ""
        } else {
            val writer = StringWriter()
            throwable.printStackTrace(PrintWriter(writer))
            writer.toString()
        }
        Log.println(priority, fullTag, "$message\n$stackTrace")
    }

    @JvmStatic
    fun readInt(stream: InputStream, byteCount: Int, littleEndian: Boolean): Int {
        var result = 0
        // For bytes 0x01 then 0x02 with byteCount 2, little-endian gives 0x0201 (513) and
        // big-endian gives 0x0102 (258).
        for (index in 0 until byteCount) {
            val read = stream.read()
            // Running out of bytes before byteCount throws rather than returning a partial value.
            if (read == -1) {
                throw IOException("no more bytes")
            }
            val part: Int
            if (littleEndian) {
                part = (read and 0xff) shl (index * 8)
            } else {
                result = result shl 8
                part = read and 0xff
            }
            result = result or part
        }
        return result
    }

    @JvmStatic
    fun checkArgumentNotNull(value: Any?, name: String) {
        if (value == null) {
            throw NullPointerException("$name must not be null")
        }
    }

    @JvmStatic
    fun safeAdd(first: Long, second: Long): Long {
        val sum = first + second
        // Overflow happens only when both operands share a sign and the sum's sign differs, e.g.
        // Long.MAX_VALUE + 1 wraps negative and throws.
        if ((first xor sum) < 0L && (first xor second) >= 0L) {
            throw ArithmeticException("Addition overflows a long: $first + $second")
        }
        return sum
    }

    @JvmStatic
    fun safeMultiplyByInt(factor: Int, value: Long): Long {
        // -1 needs its own check because negating Long.MIN_VALUE wraps back to Long.MIN_VALUE.
        when (factor) {
            -1 -> {
                if (value == Long.MIN_VALUE) {
                    throw ArithmeticException("Multiplication overflows a long: $value * $factor")
                }
                return -value
            }
            0 -> return 0L
            1 -> return value
        }
        val longFactor = factor.toLong()
        val product = value * longFactor
        if (product / longFactor != value) {
            throw ArithmeticException("Multiplication overflows a long: $value * $factor")
        }
        return product
    }

    @JvmStatic
    fun safeMultiply(first: Long, second: Long): Long {
        if (second == 1L) {
            return first
        }
        if (first == 1L) {
            return second
        }
        if (first == 0L || second == 0L) {
            return 0L
        }
        val product = first * second
        // Long.MIN_VALUE * -1 wraps to Long.MIN_VALUE, and dividing that by -1 gives
        // Long.MIN_VALUE again, so the division test alone passes; the explicit pair check catches
        // it.
        if (product / second != first ||
            first == Long.MIN_VALUE && second == -1L ||
            second == Long.MIN_VALUE && first == -1L
        ) {
            throw ArithmeticException("Multiplication overflows a long: $first * $second")
        }
        return product
    }

    @JvmStatic
    fun safeDecrement(value: Int): Int {
        val result = value - 1
        // (value xor 1) < 0 means value is negative, so this throws only when subtracting one
        // turns a negative value non-negative, which happens only for Int.MIN_VALUE.
        if ((value xor result) < 0 && (value xor 1) < 0) {
            throw ArithmeticException("Subtraction overflows an int: $value - 1")
        }
        return result
    }

    @JvmStatic
    fun safeSubtract(first: Long, second: Long): Long {
        val difference = first - second
        // Overflow needs operands of different sign and a result whose sign differs from first,
        // e.g. Long.MIN_VALUE - 1.
        if ((first xor difference) < 0L && (first xor second) < 0L) {
            throw ArithmeticException("Subtraction overflows a long: $first - $second")
        }
        return difference
    }

    @JvmStatic
    fun safeToInt(value: Long): Int {
        // For example, 2147483648L is one above Int.MAX_VALUE and throws instead of wrapping to a
        // negative int.
        if (value > Int.MAX_VALUE.toLong() || value < Int.MIN_VALUE.toLong()) {
            throw ArithmeticException("Calculation overflows an int: $value")
        }
        return value.toInt()
    }

    @JvmStatic
    internal fun startUndispatchedOrReturn(
        coroutine: ScopeCoroutine<*>,
        receiver: ScopeCoroutine<*>,
        block: Function2<*, *, *>,
    ): Any? {
        // Runs the block on the current thread with receiver and coroutine as its two arguments; a
        // thrown exception becomes a completed-exceptionally result instead of escaping.
        val result: Any? = try {
            @Suppress("UNCHECKED_CAST")
            (block as Function2<Any?, Any?, Any?>).invoke(receiver, coroutine)
        } catch (e: Throwable) {
            CompletedExceptionally(e, false)
        }
        // If the block suspended, the caller suspends too.
        if (result === COROUTINE_SUSPENDED) {
            return COROUTINE_SUSPENDED
        }
        // If children are still running, the caller must suspend until they finish. A failed state
        // is rethrown; otherwise the unboxed value is returned.
        val state = coroutine.makeCompletingOnce(result)
        if (state === COMPLETING_WAITING_CHILDREN) {
            return COROUTINE_SUSPENDED
        }
        if (state is CompletedExceptionally) {
            throw state.cause
        }
        return state.unboxState()
    }
}
