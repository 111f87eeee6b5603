/* Stand-in (protobuf runtime, short names): Parser. */
package com.e.e;

import java.io.InputStream;

import com.google.protobuf.ByteString;
import com.google.protobuf.ExtensionRegistryLite;

/**
 * Has fewer methods than protobuf's Parser: no partial parse of bytes or streams, and no partial
 * delimited read.
 */
public interface B<T> {

    T parsePartialFrom(h input, ExtensionRegistryLite extensionRegistry) throws s;

    T parseFrom(h input) throws s;

    T parseFrom(h input, ExtensionRegistryLite extensionRegistry) throws s;

    T parseFrom(ByteString data) throws s;

    T parseFrom(ByteString data, ExtensionRegistryLite extensionRegistry) throws s;

    T parseFrom(byte[] data) throws s;

    T parseFrom(byte[] data, ExtensionRegistryLite extensionRegistry) throws s;

    T parseFrom(InputStream input) throws s;

    T parseFrom(InputStream input, ExtensionRegistryLite extensionRegistry) throws s;

    T parseDelimitedFrom(InputStream input) throws s;

    T parseDelimitedFrom(InputStream input, ExtensionRegistryLite extensionRegistry) throws s;
}
