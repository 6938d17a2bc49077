/*
 * Provides HTTP header tokenizing helpers and shared constants. Both token readers scan
 * buffer.chars from cursor.c up to cursor.b while cursor.a() is false, pass the index they reach
 * to cursor.b(int), stop before any character in the delimiter BitSet, and join runs of whitespace
 * into single spaces between words. bitSetOf builds those delimiter sets, and isWhitespace fixes
 * which four characters count as space. The class also holds marker constants, an unwrapper for
 * IncompleteBox states and a LoadListener whose callbacks do nothing.
 */
package app.http;

import android.graphics.drawable.Animatable;
import android.util.Log;

import androidx.transition.u_2;

import auth.HttpComponent;

import buffers.TextBuffer;

import coroutines.EmptyState;
import coroutines.IncompleteBox;
import coroutines.IncompleteState;

import events.LoadListener;

import java.util.BitSet;

import kotlinx.coroutines.internal.Symbol;

import logs.LogTags;

import org.apache.http.message.o;

public class HeaderTokenParser implements HttpComponent, LoadListener {
    /**
     * Shared zero-length arrays, so empty results need no new allocation.
     */
    public static final byte[] EMPTY_BYTES = new byte[0];
    public static final Object[] EMPTY_OBJECTS = new Object[0];
    public static final String[] EMPTY_STRINGS = new String[0];
    public static final HeaderTokenParser INSTANCE = new HeaderTokenParser();
    /**
     * Named Symbol markers shared by callers.
     */
    public static final Symbol COMPLETING_ALREADY_MARKER = new Symbol("COMPLETING_ALREADY");

    public static final Symbol COMPLETING_WAITING_CHILDREN_MARKER = new Symbol("COMPLETING_WAITING_CHILDREN");
    public static final Symbol COMPLETING_RETRY_MARKER = new Symbol("COMPLETING_RETRY");
    public static final Symbol TOO_LATE_TO_CANCEL_MARKER = new Symbol("TOO_LATE_TO_CANCEL");
    public static final Symbol SEALED_MARKER = new Symbol("SEALED");

    /**
     * Two shared EmptyState instances, one built with false and one with true.
     */
    public static final EmptyState FALSE_VALUE = new EmptyState(false);
    public static final EmptyState TRUE_VALUE = new EmptyState(true);

    public HeaderTokenParser() {
    }

    /**
     * Sets every bit that is listed; a repeated bit is harmless, and a negative bit makes
     * BitSet.set throw IndexOutOfBoundsException.
     */
    public static BitSet bitSetOf(int... bits) {
        BitSet bitSet = new BitSet();
        int count = bits.length;

        for(int index = 0; index < count; ++index) {
            int bit = bits[index];
            bitSet.set(bit);
        }

        return bitSet;
    }

    public static boolean isWhitespace(char ch) {
        // Only space, tab, CR and LF count; a form feed or any other Unicode space does not.
        return ch == ' ' || ch == '\t' || ch == '\r' || ch == '\n';
    }

    // Reads up to a delimiter, folding runs of whitespace into single spaces.
    public static String readUnquotedToken(TextBuffer buffer, o cursor, BitSet delimiters) {
        StringBuilder builder = new StringBuilder();
        boolean whitespace = false;

        while (!cursor.a()) {
            char current = buffer.chars[cursor.c];
            // The delimiter is checked before anything is consumed, so it is left in place at
            // cursor.c for the caller.
            if (delimiters != null && delimiters.get(current)) {
                break;
            }

            int upperBound = cursor.b;
            // A whitespace run is skipped and only flagged, so trailing whitespace never reaches
            // the output.
            if (isWhitespace(current)) {
                int pos = cursor.c;
                for (int i = cursor.c; i < upperBound && isWhitespace(buffer.chars[i]); i++) {
                    pos++;
                }
                cursor.b(pos);
                whitespace = true;
                continue;
            }

            // A space goes in only between words, so "  foo   bar;baz" with ';' as a delimiter
            // gives "foo bar".
            if (whitespace && builder.length() > 0) {
                builder.append(' ');
            }

            int pos = cursor.c;
            // Copies characters until a delimiter or whitespace, then moves past exactly what was
            // copied.
            for (int i = cursor.c; i < upperBound; i++) {
                char ch = buffer.chars[i];
                if (delimiters != null && delimiters.get(ch) || isWhitespace(ch)) {
                    break;
                }
                pos++;
                builder.append(ch);
            }
            cursor.b(pos);
            whitespace = false;
        }

        return builder.toString();
    }

    // Like readUnquotedToken, but also copies quoted sections with their escapes resolved.
    public static String readQuotedToken(TextBuffer buffer, o cursor, BitSet delimiters) {
        StringBuilder builder = new StringBuilder();
        boolean whitespace = false;

        while (!cursor.a()) {
            char current = buffer.chars[cursor.c];
            if (delimiters != null && delimiters.get(current)) {
                break;
            }

            int upperBound = cursor.b;
            if (isWhitespace(current)) {
                int pos = cursor.c;
                for (int i = cursor.c; i < upperBound && isWhitespace(buffer.chars[i]); i++) {
                    pos++;
                }
                cursor.b(pos);
                whitespace = true;
                continue;
            }

            if (whitespace && builder.length() > 0) {
                builder.append(' ');
            }
            // The flag is cleared before either branch runs, so text glued directly to a quote
            // gets no space added.
            whitespace = false;

            // The quoted branch starts at the opening quote and resolves escapes until the closing
            // quote.
            if (current == '"') {
                if (cursor.a()) {
                    continue;
                }

                int pos = cursor.c;
                if (buffer.chars[pos] != '"') {
                    continue;
                }

                // Steps past the opening quote; pos and newPos then move together through the
                // loop.
                pos++;
                boolean escaped = false;
                int newPos = pos;
                // On a closing quote at index k, newPos becomes k+1, so the quote is consumed; an
                // unclosed quote runs to upperBound.
                for (; pos < upperBound; pos++, newPos++) {
                    char ch = buffer.chars[pos];
                    if (escaped) {
                        // Only \" and \\ lose their backslash; for input "a\"b\q" the result is
                        // a"b\q.
                        if (ch != '"' && ch != '\\') {
                            builder.append('\\');
                        }
                        builder.append(ch);
                        escaped = false;
                    } else {
                        if (ch == '"') {
                            newPos++;
                            break;
                        }
                        if (ch == '\\') {
                            escaped = true;
                        } else if (ch != '\r' && ch != '\n') {
                            builder.append(ch);
                        }
                    }
                }
                cursor.b(newPos);
            } else {
                int pos = cursor.c;
                for (int i = cursor.c; i < upperBound; i++) {
                    char ch = buffer.chars[i];
                    // Unquoted text also stops at '"', so ab"cd" gives abcd with no space between
                    // the two parts.
                    if (delimiters != null && delimiters.get(ch) || isWhitespace(ch) || ch == '"') {
                        break;
                    }
                    pos++;
                    builder.append(ch);
                }
                cursor.b(pos);
            }
        }

        return builder.toString();
    }

    /**
     * Returns the boxed state when given an IncompleteBox whose state is non-null; any other
     * input, null included, comes back unchanged.
     */
    public static final Object unwrapWrapper(Object state) {
        IncompleteBox box;
        if (state instanceof IncompleteBox) {
            box = (IncompleteBox) state;
        } else {
            box = null;
        }

        if (box != null) {
            IncompleteState boxed = box.state;
            if (boxed != null) {
                state = boxed;
            }
        }

        return state;
    }

    /**
     * Each LoadListener callback here does nothing with its arguments.
     */
    @Override
    public void error(String id, Throwable throwable) {
    }

    @Override
    public void debug(Object info, String id) {
    }

    @Override
    public void info(String id) {
    }

    @Override
    public void traceAnimatable(String id, Object info, Animatable animatable) {
    }

    @Override
    public void trace(Object info, String id) {
    }

    @Override
    public void warn(String id, Throwable throwable) {
    }

    public void logError(Exception mException) {
        // Logs the exception text under LogTags.TAG and then calls u_2.b with null.
        Log.e(LogTags.TAG, mException.toString());
        u_2.b(null);
    }
}
