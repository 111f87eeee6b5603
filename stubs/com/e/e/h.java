/* Stand-in (protobuf runtime, short names): CodedInputStream; hands on to protobuf-java's. */
package com.e.e;

import java.io.IOException;

import com.google.protobuf.ByteString;
import com.google.protobuf.CodedInputStream;
import com.google.protobuf.ExtensionRegistryLite;
import com.google.protobuf.InvalidProtocolBufferException;

public final class h {

    final CodedInputStream in;

    h(CodedInputStream in) {
        this.in = in;
    }

    /** Reads a field's tag, 0 at the end of the input. */
    public int a() throws s {
        try {
            return in.readTag();
        } catch (IOException e) {
            throw wrap(e);
        }
    }

    /** Reads a bytes field. */
    public ByteString l() throws s {
        try {
            return in.readBytes();
        } catch (IOException e) {
            throw wrap(e);
        }
    }

    /** Reads an int32 field. */
    public int m() throws s {
        try {
            return in.readInt32();
        } catch (IOException e) {
            throw wrap(e);
        }
    }

    /** Reads an embedded message. */
    public <T extends p> T a(B<T> parser, ExtensionRegistryLite extensionRegistry) throws s {
        try {
            // No nesting depth is counted here, so the recursion limit that protobuf's readMessage
            // enforces never applies.
            int limit = in.pushLimit(in.readRawVarint32());
            T message = parser.parsePartialFrom(this, extensionRegistry);
            end(message);
            in.popLimit(limit);
            return message;
        } catch (s e) {
            throw e;
        } catch (IOException e) {
            throw wrap(e);
        }
    }

    void end(p message) throws s {
        try {
            in.checkLastTagWas(0);
        } catch (InvalidProtocolBufferException e) {
            throw new s(e.getMessage()).a(message);
        }
    }

    private static s wrap(IOException e) {
        return e instanceof s ? (s) e : new s(e.getMessage());
    }
}
