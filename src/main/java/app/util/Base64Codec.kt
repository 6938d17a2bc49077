package app.util

import buffer.BufferAllocator
import buffer.DataBuffer
import encoding.Base64Alphabet
import http.PortResolver
import http.UnsupportedProtocolException
import net.Host
import validation.NullChecks

import java.io.UnsupportedEncodingException
import java.nio.ByteOrder
import java.util.Arrays

class Base64Codec : Codec, PortResolver {

    @Throws(UnsupportedProtocolException::class)
    override fun getDefaultPort(
        host: Host?) : Int {
        NullChecks.notNull(host, "HTTP host")
        val port = host!!.port
        if (port > 0) {
            return port
        } else {
            val name: String = host.schemeName
            return if (name.equals("http", ignoreCase = true)) {
                80
            } else if (name.equals("https", ignoreCase = true)) {
                443
            } else {
                throw UnsupportedProtocolException("$name protocol is not supported")
            }
        }
    }

    companion object {
        @JvmField
        val DEFAULT : Base64Codec = Base64Codec()
        @JvmField
        var instance: Base64Codec? = null

        @JvmStatic
        @Synchronized
        fun getInstance(): Base64Codec {
            if (instance == null) {
                instance = Base64Codec()
            }
            return instance!!
        }

        @JvmStatic
        fun getAsciiBytes(data: String): ByteArray {
            return try {
                data.toByteArray(charset("ASCII"))
            } catch (e: UnsupportedEncodingException) {
                throw RuntimeException("ASCII not found!", e)
            }
        }

        @JvmStatic
        fun encodeBytes(
            src: DataBuffer?,
            off: Int,
            len: Int,
            breakLines: Boolean,
            options: Base64Alphabet,
            allocator: BufferAllocator
        ): DataBuffer {
            if (src == null) {
                throw NullPointerException("src")
            }
            // Each 3 input bytes become 4 characters, so len * 4 / 3 rounded up to a multiple of 4
            // is the padded length; len is widened to Long first so len * 4 cannot overflow. For
            // len = 10: len43 = 13, outLen = 16.
            val len43 = (len.toLong() shl 2) / 3
            var outLen = len43 + 3 and -4
            if (breakLines) {
                // With breakLines, one newline is reserved per 76 output characters; for len = 57,
                // len43 = 76 and one extra byte is added.
                outLen += len43 / 76
            }
            val dest = allocator
                .buffer(if (outLen < Int.MAX_VALUE) outLen.toInt() else Int.MAX_VALUE)
                .withOrder(src.order())
            var d: Int
            val alphabet = options.alphabet
            var e = 0 // Outbuffer index
            var len2 = len - 2
            var lineLength2 = 0
            d = 0
            // Only whole 3-byte groups are handled here, since encodeBlock reads three bytes and
            // must not read past off + len; the last one or two bytes are handled after the loop.
            while (d < len2) {
                val s: Int = off + d
                encodeBlock(src, s, 3, dest, e, alphabet)
                lineLength2 += 4

                // Nineteen 4-character blocks make one 76-character line. The newline goes at e +
                // 4, right after the block just written, and e is bumped once here and again by 4
                // below.
                if (breakLines && lineLength2 == 76) {
                    dest.setByte(e + 4, '\n'.code)
                    ++e
                    lineLength2 = 0
                }
                d += 3
                e += 4
            }
            // The one or two leftover bytes are encoded as a padded block, so the output length is
            // always a multiple of 4 plus any newlines.
            if (d < len) {
                encodeBlock(src, d + off, len - d, dest, e, alphabet)
                e += 4
            }
            // A newline written after the last full line would end the output, so it is dropped;
            // the rest of the output is never longer than e.
            if (e > 1 && dest.getByte(e - 1).toInt() == '\n'.code) {
                --e
            }
            return dest.slice(0, e)
        }

        /**
         * Encodes the readable bytes of [src] into a new buffer from the same allocator
         * and then marks them as read by moving the reader index to the writer index.
         *
         * @param src the buffer to encode
         * @param breakLines whether a line break follows every 76 output characters
         * @param options the alphabet to use for encoding
         * @return the buffer holding the Base-64 encoded data
         */
        @JvmStatic
        fun encodeBuffer(src: DataBuffer?, breakLines: Boolean, options: Base64Alphabet): DataBuffer? {
            if (src == null) {
                throw NullPointerException("src")
            }
            val ret: DataBuffer? = encodeBytes(
                src,
                src.readerIndex(),
                src.readableBytes(),
                breakLines,
                options,
                src.alloc()
            )
            // The reader index moves only after encoding succeeds, so if encodeBytes throws, src
            // is left unread.
            src.setReaderIndex(src.writerIndex())
            return ret
        }

        // Encodes up to three bytes at srcOffset into four Base-64 characters, written as one int
        // in the source buffer's byte order; missing input bytes become '=' padding.
        @JvmStatic
        fun encodeBlock(
            src: DataBuffer,
            srcOffset: Int,
            numSigBytes: Int,
            dest: DataBuffer,
            destOffset: Int,
            alphabet: ByteArray
        ) {
            // The four characters are stored with one setInt, so their order within the int must
            // match the buffer's byte order for them to land in the right positions.
            if (src.order() === ByteOrder.BIG_ENDIAN) {
                when (numSigBytes) {
                    1 -> {
                        val inBuff2 = (src.getByte(srcOffset).toInt() and 0xFF) shl 16
                        dest.setInt(
                            destOffset,
                            alphabet[inBuff2 ushr 18].toInt() shl 24
                                    or (alphabet[inBuff2 ushr 12 and 63].toInt() shl 16)
                                    or (EQUALITY_SIGN shl 8)
                                    or EQUALITY_SIGN
                        )
                    }
                    2 -> {
                        val inBuff2 = src.getShort(srcOffset).toInt() and 65535 shl 8
                        dest.setInt(
                            destOffset, alphabet[inBuff2 ushr 18].toInt() shl 24
                                    or (alphabet[inBuff2 ushr 12 and 63].toInt() shl 16)
                                    or (alphabet[inBuff2 ushr 6 and 63].toInt() shl 8)
                                    or EQUALITY_SIGN
                        )
                    }
                    3 -> {
                        // The group is read as a short and a byte, so nothing past it is read; only
                        // the low 24 bits go into the four 6-bit indexes.
                        val value = (src.getShort(srcOffset).toInt() and 65535 shl 8) or
                                (src.getByte(srcOffset + 2).toInt() and 0xFF)
                        val inBuff2 = (value and 0xFF0000) or (value and 0xFF00) or (value and 0xFF)
                        dest.setInt(
                            destOffset, alphabet[inBuff2 ushr 18].toInt() shl 24
                                    or (alphabet[inBuff2 ushr 12 and 63].toInt() shl 16)
                                    or (alphabet[inBuff2 ushr 6 and 63].toInt() shl 8)
                                    or (alphabet[inBuff2 and 63].toInt())
                        )
                    }
                    else -> {
                        // read as for three bytes, nothing is written
                        if (numSigBytes > 0) {
                            src.getInt(srcOffset)
                        }
                    }
                }
            } else {
                when (numSigBytes) {
                    1 -> {
                        val inBuff2 = (src.getByte(srcOffset).toInt() and 0xFF) shl 16
                        dest.setInt(
                            destOffset,
                            alphabet[inBuff2 ushr 18].toInt()
                                    or (alphabet[inBuff2 ushr 12 and 63].toInt() shl 8)
                                    or (EQUALITY_SIGN shl 16)
                                    or (EQUALITY_SIGN shl 24)
                        )
                    }
                    2 -> {
                        val value = src.getShort(srcOffset).toInt()
                        // In little-endian order the first byte is the low byte of the short. It
                        // is moved to bits 16..23 and the second byte stays in bits 8..15,
                        // rebuilding the big-endian 24-bit group.
                        val inBuff2 = (value and 0xFF shl 16) or (value and 0xFF00)
                        dest.setInt(
                            destOffset, alphabet[inBuff2 ushr 18].toInt()
                                    or (alphabet[inBuff2 ushr 12 and 63].toInt() shl 8)
                                    or (alphabet[inBuff2 ushr 6 and 63].toInt() shl 16)
                                    or (EQUALITY_SIGN shl 24)
                        )
                    }
                    3 -> {
                        // The group is read as a short and a byte, so nothing past it is read; the
                        // first and third bytes are then swapped into big-endian position.
                        val value = (src.getShort(srcOffset).toInt() and 65535) or
                                (src.getByte(srcOffset + 2).toInt() and 0xFF shl 16)
                        val inBuff2 = (value and 0xFF shl 16) or (value and 0xFF00) or (
                                value and 0xFF0000 ushr 16
                                )
                        dest.setInt(
                            destOffset, alphabet[inBuff2 ushr 18].toInt()
                                    or (alphabet[inBuff2 ushr 12 and 63].toInt() shl 8)
                                    or (alphabet[inBuff2 ushr 6 and 63].toInt() shl 16)
                                    or (alphabet[inBuff2 and 63].toInt() shl 24)
                        )
                    }
                    else -> {
                        // read as for three bytes, nothing is written
                        if (numSigBytes > 0) {
                            src.getInt(srcOffset)
                        }
                    }
                }
            }
        }

        @JvmStatic
        fun regionMatches(offset: Int, value: ByteArray, prefix: ByteArray): Boolean {
            if (offset + prefix.size > value.size) {
                return false
            }
            for (i in prefix.indices) {
                if (value[offset + i] != prefix[i]) {
                    return false
                }
            }
            return true
        }

        /**
         * Copies the elements of [c] into a new array in iteration order. The collection's size is
         * only a hint; the result holds exactly the elements the iterator returns.
         */
        @JvmStatic
        fun toObjectArray(c: Collection<*>): Array<Any?> {
            val n: Int = c.size
            // An empty collection, or an iterator that is empty even though size was nonzero,
            // returns the shared empty array instead of allocating.
            if (n == 0) {
                return EMPTY_ARRAY
            }
            val it: Iterator<*> = c.iterator()
            if (!it.hasNext()) {
                return EMPTY_ARRAY
            }
            var r: Array<Any?> = arrayOfNulls(n)
            var i = 0
            while (true) {
                r[i] = it.next()
                if (++i >= r.size) {
                    if (!it.hasNext()) {
                        return r
                    }
                    // The array grows by about 1.5 times when the iterator returns more elements
                    // than size reported. If that computation overflows (cap <= i), the capacity
                    // is clamped just below Int.MAX_VALUE, and an error is thrown if it is already
                    // there.
                    var cap: Int = (i * 3 + 1).ushr(1)
                    if (cap <= i) {
                        if (i >= Int.MAX_VALUE - 2) {
                            throw OutOfMemoryError()
                        }
                        cap = Int.MAX_VALUE - 2
                    }
                    r = Arrays.copyOf(r, cap)
                } else if (!it.hasNext()) {
                    // If the iterator returns fewer elements than size, the array is trimmed to
                    // the count actually returned.
                    return Arrays.copyOf(r, i)
                }
            }
        }

        /**
         * Copies the elements of [c] into [a] when they fit, otherwise into a new array of the
         * component type of [a]. When [a] is used and has room left, the slot after the last
         * element is set to `null`.
         */
        @JvmStatic
        fun toTypedArray(c: Collection<*>, a: Array<Any?>): Array<Any?> {
            val size: Int = c.size
            if (size == 0) {
                if (a.size > 0) a[0] = null
                return a
            }
            val it: Iterator<*> = c.iterator()
            if (!it.hasNext()) {
                if (a.size > 0) a[0] = null
                return a
            }
            var r: Array<Any?> =
                if (size <= a.size) a else java.lang.reflect.Array.newInstance(
                    a.javaClass.componentType,
                    size
                ) as Array<Any?>
            var i = 0
            while (true) {
                r[i] = it.next()
                if (++i >= r.size) {
                    if (!it.hasNext()) {
                        return r
                    }
                    var cap: Int = (i * 3 + 1).ushr(1)
                    if (cap <= i) {
                        if (i >= Int.MAX_VALUE - 2) {
                            throw OutOfMemoryError()
                        }
                        cap = Int.MAX_VALUE - 2
                    }
                    r = Arrays.copyOf(r, cap)
                } else if (!it.hasNext()) {
                    // When the caller's array is used, the slot after the last element is nulled
                    // so the end is visible, as with Collection.toArray(T[]).
                    if (r === a) {
                        a[i] = null // null-terminate
                    } else {
                        r = Arrays.copyOf(r, i)
                    }
                    return r
                }
            }
        }

        @JvmField
        val EMPTY_ARRAY = arrayOfNulls<Any?>(0)

        // The equal sign (=) as a byte
        private const val EQUALITY_SIGN = 61.toByte().toInt()
    }

}
