/* Stand-in (protobuf runtime, short names): InvalidProtocolBufferException; a(m) records the
 * message read so far and a() gives it. */
package com.e.e;

import com.google.protobuf.InvalidProtocolBufferException;

public class s extends InvalidProtocolBufferException {

    private p unfinished;

    public s(String message) {
        super(message);
    }

    public s a(p message) {
        unfinished = message;
        return this;
    }

    public p a() {
        return unfinished;
    }
}
