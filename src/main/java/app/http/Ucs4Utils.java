/*
 * Raises CharConversionException for a UCS-4 endianness it cannot handle, putting the given
 * endianness text in the message.
 */
package app.http;

import androidx.transition.u_2;

import auth.HttpComponent;

import java.io.CharConversionException;

public final class Ucs4Utils implements HttpComponent {

    public static void throwUnsupportedEndianness(String endian) throws CharConversionException {
        throw new CharConversionException(u_2.a("Unsupported UCS-4 endianness (",
                endian, ") detected"));
    }
}
