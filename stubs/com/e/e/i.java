/* Stand-in (protobuf runtime, short names): CodedOutputStream; hands on to protobuf-java's. */
package com.e.e;

import java.io.IOException;

import com.google.protobuf.ByteString;
import com.google.protobuf.CodedOutputStream;
import com.google.protobuf.WireFormat;

public final class i {

    final CodedOutputStream out;

    i(CodedOutputStream out) {
        this.out = out;
    }

    /** Writes an int32 field. */
    public void c(int field, int value) throws IOException {
        out.writeInt32(field, value);
    }

    /** Writes a bytes field. */
    public void a(int field, ByteString value) throws IOException {
        out.writeBytes(field, value);
    }

    /** Writes an embedded message. */
    public void c(int field, p message) throws IOException {
        out.writeTag(field, WireFormat.WIRETYPE_LENGTH_DELIMITED);
        out.writeRawVarint32(message.getSerializedSize());
        message.writeTo(this);
    }

    /** The size of an int32 field. */
    public static int i(int field, int value) {
        return CodedOutputStream.computeInt32Size(field, value);
    }

    /** The size of a bytes field. */
    public static int c(int field, ByteString value) {
        return CodedOutputStream.computeBytesSize(field, value);
    }

    /** The size of bytes without their tag. */
    public static int b(ByteString value) {
        return CodedOutputStream.computeBytesSizeNoTag(value);
    }

    /** The size of an embedded message field. */
    public static int g(int field, p message) {
        int size = message.getSerializedSize();
        return CodedOutputStream.computeTagSize(field) + CodedOutputStream.computeRawVarint32Size(size) + size;
    }
}
