/* Stand-in (protobuf runtime, short names): UnknownFieldSet; hands on to protobuf-java's. */
package com.e.e;

import java.io.IOException;

import com.google.protobuf.UnknownFieldSet;

public final class P {

    private static final P EMPTY = new P(UnknownFieldSet.getDefaultInstance());

    private final UnknownFieldSet fields;

    private P(UnknownFieldSet fields) {
        this.fields = fields;
    }

    /** The empty set. */
    public static P b() {
        return EMPTY;
    }

    /** A new builder. */
    public static a_2 a() {
        return new a_2();
    }

    public int getSerializedSize() {
        return fields.getSerializedSize();
    }

    public void writeTo(i output) throws IOException {
        fields.writeTo(output.out);
    }

    /** UnknownFieldSet.Builder. */
    public static final class a_2 {
        private final UnknownFieldSet.Builder builder = UnknownFieldSet.newBuilder();

        /** Builds the set. */
        public P a() {
            return new P(builder.build());
        }

        /** Reads the field of the tag into the set; false for an end-group tag. */
        boolean a(int tag, h input) throws IOException {
            return builder.mergeFieldFrom(tag, input.in);
        }

        a_2 a(P other) {
            builder.mergeFrom(other.fields);
            return this;
        }
    }
}
