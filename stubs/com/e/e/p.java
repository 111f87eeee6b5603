/* Stand-in (protobuf runtime, short names): GeneratedMessage, with its Builder (a_2), BuilderParent
 * (b_2) and FieldAccessorTable (g). */
package com.e.e;

import java.io.IOException;
import java.io.ObjectStreamException;
import java.io.Serializable;
import java.lang.reflect.InvocationTargetException;
import java.util.Collection;
import java.util.Collections;

import com.google.protobuf.CodedOutputStream;
import com.google.protobuf.Descriptors;
import com.google.protobuf.ExtensionRegistryLite;
import com.google.protobuf.UninitializedMessageException;

public abstract class p implements x, Serializable {

    protected static boolean alwaysUseFieldBuilders = false;

    protected p() {
    }

    protected p(a_2<?> builder) {
    }

    public abstract P getUnknownFields();

    protected abstract g internalGetFieldAccessorTable();

    public abstract B<? extends p> getParserForType();

    protected abstract x.a_2 newBuilderForType(b_2 parent);

    public abstract p getDefaultInstanceForType();

    public abstract boolean isInitialized();

    public abstract void writeTo(i output) throws IOException;

    public abstract int getSerializedSize();

    protected boolean parseUnknownField(h input, P.a_2 unknownFields, ExtensionRegistryLite extensionRegistry, int tag)
            throws IOException {
        return unknownFields.a(tag, input);
    }

    protected void makeExtensionsImmutable() {
    }

    /**
     * Returns the message itself, where protobuf's GeneratedMessage substitutes a serialized form
     * that holds the message's bytes.
     */
    protected Object writeReplace() throws ObjectStreamException {
        return this;
    }

    public byte[] toByteArray() {
        try {
            byte[] result = new byte[getSerializedSize()];
            CodedOutputStream output = CodedOutputStream.newInstance(result);
            writeTo(new i(output));
            output.checkNoSpaceLeft();
            return result;
        } catch (IOException e) {
            throw new IllegalStateException("Serializing to a byte array threw an IOException", e);
        }
    }

    public boolean hasField(Descriptors.FieldDescriptor field) {
        return internalGetFieldAccessorTable().has(this, field);
    }

    public Object getField(Descriptors.FieldDescriptor field) {
        return internalGetFieldAccessorTable().get(this, field);
    }

    /** GeneratedMessage.Builder. */
    public abstract static class a_2<B extends a_2<B>> implements x.a_2 {
        private final b_2 parent;
        private P unknownFields = P.b();

        protected a_2() {
            this(null);
        }

        protected a_2(b_2 parent) {
            this.parent = parent;
        }

        protected abstract g internalGetFieldAccessorTable();

        public abstract p buildPartial();

        /** Merges a message of another type: the generated builders merge their own type. */
        public B mergeFrom(x other) {
            // Throws for every argument, where protobuf's builder merges a message of the same
            // type field by field.
            throw new IllegalArgumentException("Cannot merge a " + other.getClass().getName());
        }

        @SuppressWarnings("unchecked")
        public B clear() {
            unknownFields = P.b();
            onChanged();
            return (B) this;
        }

        public P getUnknownFields() {
            return unknownFields;
        }

        @SuppressWarnings("unchecked")
        public B mergeUnknownFields(P other) {
            unknownFields = P.a().a(unknownFields).a(other).a();
            onChanged();
            return (B) this;
        }

        public Object getField(Descriptors.FieldDescriptor field) {
            return internalGetFieldAccessorTable().get(this, field);
        }

        protected void onBuilt() {
        }

        protected final void onChanged() {
            // Tells the parent on every change, where protobuf's builder tells it only on the
            // first change after a build.
            if (parent != null) {
                parent.a();
            }
        }

        protected boolean isClean() {
            return true;
        }

        protected b_2 getParentForChildren() {
            return this::onChanged;
        }

        protected static UninitializedMessageException newUninitializedMessageException(p message) {
            // Lists no missing fields, where protobuf names the unset required fields.
            return new UninitializedMessageException(Collections.<String>emptyList());
        }

        protected static <T> void addAll(Iterable<T> values, Collection<? super T> list) {
            for (T value : values) {
                if (value == null) {
                    throw new NullPointerException();
                }
                list.add(value);
            }
        }
    }

    /** BuilderParent: a() tells that a child builder changed. */
    public interface b_2 {
        void a();
    }

    /** FieldAccessorTable: reads a field through the message's or builder's generated accessors. */
    public static final class g {
        private final k.a_2 descriptor;
        private final String[] camelCaseNames;

        public g(k.a_2 descriptor, String[] camelCaseNames) {
            this.descriptor = descriptor;
            this.camelCaseNames = camelCaseNames;
        }

        public g a(Class<? extends p> messageClass, Class<? extends a_2> builderClass) {
            return this;
        }

        Object get(Object target, Descriptors.FieldDescriptor field) {
            return call(target, (field.isRepeated() ? "get%sList" : "get%s"), field);
        }

        boolean has(Object target, Descriptors.FieldDescriptor field) {
            // For a repeated field this says whether it has elements, where protobuf's accessor
            // table throws UnsupportedOperationException.
            return field.isRepeated() ? (Integer) call(target, "get%sCount", field) > 0
                    : (Boolean) call(target, "has%s", field);
        }

        private Object call(Object target, String accessor, Descriptors.FieldDescriptor field) {
            String name = String.format(accessor, camelCaseNames[field.getIndex()]);
            try {
                return target.getClass().getMethod(name).invoke(target);
            } catch (InvocationTargetException e) {
                throw new IllegalStateException(e.getCause());
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException("No accessor " + name, e);
            }
        }
    }
}
