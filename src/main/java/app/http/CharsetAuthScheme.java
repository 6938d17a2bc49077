package app.http;

import core.Encodings;

import java.io.Serializable;
import java.nio.charset.Charset;
import java.util.HashMap;

/**
 * It is Serializable, but its parent is not, so AuthSchemeBase's no-arg constructor runs on
 * deserialization.
 */
public abstract class CharsetAuthScheme extends AuthSchemeBase implements Serializable {
    // Neither the parameter map nor the resolved charset is kept.
    public CharsetAuthScheme(Charset charset) {
        new HashMap<>();
        if (charset == null) {
            Charset defaultCharset = Encodings.DEFAULT_CHARSET;
        }
    }
}
