/*
 * Basic authentication scheme named "basic" that is not connection-based and reports its complete
 * flag in toString.
 */
package app.http;

import core.Encodings;

import java.nio.charset.Charset;

public final class BasicAuthScheme extends CharsetAuthScheme {
    /**
     * Starts false in every constructor shown here.
     */
    public boolean complete;

    public BasicAuthScheme(Charset charset) {
        super(charset);
        this.complete = false;
    }

    public BasicAuthScheme() {
        // Uses Encodings.DEFAULT_CHARSET when no charset is given.
        this(Encodings.DEFAULT_CHARSET);
    }

    @Override
    public boolean isConnectionBased() {
        return false;
    }

    @Override
    public String getSchemeName() {
        return "basic";
    }

    @Override
    public String toString() {
        return "BASIC [complete=" + this.complete + "]";
    }
}
