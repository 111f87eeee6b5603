/* Stand-in (protobuf runtime, short names): Parser. */
package com.e.e;

import java.io.InputStream;

import com.google.protobuf.ByteString;

public interface B<T> {

    T parsePartialFrom(h input, n extensionRegistry) throws s;

    T parseFrom(h input) throws s;

    T parseFrom(h input, n extensionRegistry) throws s;

    T parseFrom(ByteString data) throws s;

    T parseFrom(ByteString data, n extensionRegistry) throws s;

    T parseFrom(byte[] data) throws s;

    T parseFrom(byte[] data, n extensionRegistry) throws s;

    T parseFrom(InputStream input) throws s;

    T parseFrom(InputStream input, n extensionRegistry) throws s;

    T parseDelimitedFrom(InputStream input) throws s;

    T parseDelimitedFrom(InputStream input, n extensionRegistry) throws s;
}
