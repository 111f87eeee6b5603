/* Stand-in (protobuf runtime, short names): AbstractParser. Every parse reads the whole input and
 * rejects a message whose required fields are missing. */
package com.e.e;

import java.io.IOException;
import java.io.InputStream;

import com.google.protobuf.ByteString;
import com.google.protobuf.CodedInputStream;
import com.google.protobuf.ExtensionRegistryLite;

public abstract class c_2<T extends p> implements B<T> {

    public T parseFrom(h input) throws s {
        // Passes a null extension registry here and in the other overloads without one, where
        // protobuf's AbstractParser passes the empty registry.
        return parseFrom(input, null);
    }

    public T parseFrom(h input, ExtensionRegistryLite extensionRegistry) throws s {
        T message = parsePartialFrom(input, extensionRegistry);
        // Checks that the last tag read was 0 even for a caller's own coded stream, a check
        // protobuf's parseFrom on a CodedInputStream does not make.
        input.end(message);
        if (!message.isInitialized()) {
            // The message names no fields, while protobuf's exception lists the required fields
            // that are unset.
            throw new s("Message missing required fields").a(message);
        }
        return message;
    }

    public T parseFrom(ByteString data) throws s {
        return parseFrom(data, null);
    }

    public T parseFrom(ByteString data, ExtensionRegistryLite extensionRegistry) throws s {
        return parseFrom(new h(data.newCodedInput()), extensionRegistry);
    }

    public T parseFrom(byte[] data) throws s {
        return parseFrom(data, null);
    }

    public T parseFrom(byte[] data, ExtensionRegistryLite extensionRegistry) throws s {
        return parseFrom(new h(CodedInputStream.newInstance(data)), extensionRegistry);
    }

    public T parseFrom(InputStream input) throws s {
        return parseFrom(input, null);
    }

    public T parseFrom(InputStream input, ExtensionRegistryLite extensionRegistry) throws s {
        return parseFrom(new h(CodedInputStream.newInstance(input)), extensionRegistry);
    }

    public T parseDelimitedFrom(InputStream input) throws s {
        return parseDelimitedFrom(input, null);
    }

    public T parseDelimitedFrom(InputStream input, ExtensionRegistryLite extensionRegistry) throws s {
        try {
            int first = input.read();
            if (first == -1) {
                return null;
            }
            byte[] data = new byte[CodedInputStream.readRawVarint32(first, input)];
            int read = 0;
            while (read < data.length) {
                int count = input.read(data, read, data.length - read);
                if (count < 0) {
                    throw new s("While parsing a protocol message, the input ended unexpectedly");
                }
                read += count;
            }
            return parseFrom(data, extensionRegistry);
        } catch (s e) {
            throw e;
        } catch (IOException e) {
            throw new s(e.getMessage());
        }
    }
}
