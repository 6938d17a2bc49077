/*
 * Reads a colour as four numbers from a JSON token reader, optionally wrapped in an array, and
 * packs them into an Android ARGB int. The companion adds small helpers: clamping a length to a
 * limit, appending a value to a StringBuilder, checking copy bounds and comparing characters with
 * optional case folding.
 */
package app.util

import android.content.Context
import android.graphics.Color

import checks.Conditions
import com.amazonaws.services.chime.sdk.meetings.session.MeetingSessionConfiguration
import events.EventSink
import gl.EglCoreFactory
import json.JsonReadException
import json.JsonTokenReader
import logging.Logger
import media.MediaSource
import parsing.Parser

import java.io.IOException
import java.util.Collections
import java.util.LinkedHashSet
import java.util.concurrent.ConcurrentHashMap

open class ColorDeserializer : ValueDeserializer, Parser {

    constructor()

    constructor(context: Context, logger: Logger, mediaSource: MediaSource?, configuration: MeetingSessionConfiguration?, eventSink: EventSink?, eglCoreFactory: EglCoreFactory) {
        LinkedHashSet<Any>()
        Collections.newSetFromMap(ConcurrentHashMap<Any, Boolean>())
    }

    // Components that are all at most 1 are fractions and get scaled to 0..255; alpha likewise.
    @Throws(JsonReadException::class)
    override fun deserialize(reader: JsonTokenReader, scale: Float): Any? {
        // A peeked token of 1 is taken as an array start, so the matching beginArray and endArray
        // calls wrap the four reads.
        val isArray = reader.peekToken() == 1
        if (isArray) reader.beginArray()
        var r = reader.nextDouble()
        var g = reader.nextDouble()
        var b = reader.nextDouble()
        var a = reader.nextDouble()
        if (isArray) reader.endArray()
        // Alpha is scaled only when the colour components are scaled, so a fractional alpha with
        // components above 1 stays as given; for example, r=0.5 gives 127.5, truncated to 127.
        if (r <= 1 && g <= 1 && b <= 1) {
            r *= 255
            g *= 255
            b *= 255
            if (a <= 1) a *= 255
        }
        return Color.argb(a.toInt(), r.toInt(), g.toInt(), b.toInt())
    }

    companion object {
        @JvmField
        val DEFAULT: ColorDeserializer = ColorDeserializer()
        @JvmField
        var instance: ColorDeserializer? = null

        @JvmStatic
        fun clampLength(offset: Int, length: Int, limit: Int): Int {
            // Example: offset 8, length 5, limit 10 gives min(max(0, 2), 5) = 2; an offset at or
            // past the limit gives 0.
            return Math.min(Math.max(0, limit - offset), length)
        }

        @JvmStatic
        @Throws(IOException::class)
        fun appendValue(builder: StringBuilder, value: Any?, method: ((Any?) -> CharSequence)?) {
            // The given method takes precedence over any type check, and a null value goes in as
            // the text "null".
            if (method != null) {
                builder.append(method.invoke(value))
            } else if (value == null || value is CharSequence) {
                builder.append(value as CharSequence?)
            } else if (value is Char) {
                builder.append(value)
            } else {
                builder.append(value.toString())
            }
        }

        @JvmStatic
        fun checkBounds(srcIndex: Int, dstLength: Int, dstIndex: Int, numChars: Int, srcLength: Int) {
            // Both the source range and the destination range must lie inside their lengths, with
            // a non-negative count and non-negative start indexes.
            Conditions.require(numChars >= 0)
            Conditions.require(srcIndex >= 0)
            Conditions.require(dstIndex >= 0)
            Conditions.require(srcIndex + numChars <= srcLength)
            Conditions.require(dstIndex + numChars <= dstLength)
        }

        @JvmStatic
        fun charsEqualIgnoreCase(a: Char, b: Char, ignoreCase: Boolean) : Boolean {
            if (a == b) return true
            if (!ignoreCase) return false

            // Both case forms are compared because some characters match only after lowercasing
            // their uppercase forms.
            var thisUp = a.uppercaseChar()
            var anotherUp = b.uppercaseChar()
            return (thisUp == anotherUp
                    || thisUp.lowercaseChar() == anotherUp.lowercaseChar())
        }
    }
}
