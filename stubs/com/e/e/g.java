/* Stand-in (protobuf runtime, short names): ByteString; hands on to protobuf-java's. */
package com.e.e;

import com.google.protobuf.ByteString;

public final class g {

    final ByteString bytes;

    g(ByteString bytes) {
        this.bytes = bytes;
    }

    /** The UTF-8 bytes of the text. */
    public static g a(String text) {
        return new g(ByteString.copyFromUtf8(text));
    }

    /** The bytes as UTF-8 text. */
    public String h() {
        return bytes.toStringUtf8();
    }

    /** Whether the bytes are valid UTF-8. */
    public boolean i() {
        return bytes.isValidUtf8();
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof g && bytes.equals(((g) other).bytes);
    }

    @Override
    public int hashCode() {
        return bytes.hashCode();
    }
}
