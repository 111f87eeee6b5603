/* Stand-in for the Ion library's text writer builder (see com.amazon.ion.IonValue): pretty or compact Ion text. */
package com.amazon.ion.system;

import com.amazon.ion.IonWriter;
import com.amazon.ion.impl.IonSystemImpl;

import java.io.OutputStream;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;

public class IonTextWriterBuilder {
    public static final Charset UTF8 = StandardCharsets.UTF_8;
    public static final Charset o = UTF8;

    private boolean pretty;
    private Charset charset = UTF8;

    public static IonTextWriterBuilder standard() {
        return new IonTextWriterBuilder();
    }

    public static IonTextWriterBuilder pretty() {
        IonTextWriterBuilder b = new IonTextWriterBuilder();
        b.pretty = true;
        return b;
    }

    public static IonTextWriterBuilder p() {
        return pretty();
    }

    /**
     * Any charset is stored here, unlike the Ion library, which supports only ASCII and UTF-8 and
     * throws IllegalArgumentException for others.
     */
    public IonTextWriterBuilder withCharset(Charset charset) {
        this.charset = charset;
        return this;
    }

    public IonTextWriterBuilder a(Charset charset) {
        return withCharset(charset);
    }

    public IonWriter build(Appendable out) {
        return new IonSystemImpl().newTextWriter(out, pretty);
    }

    public IonWriter build(OutputStream out) {
        return build(new java.io.OutputStreamWriter(out, charset));
    }

    public IonWriter a(Appendable out) {
        return build(out);
    }
}
