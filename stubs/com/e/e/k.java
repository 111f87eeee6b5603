/* Stand-in (protobuf runtime, short names): Descriptors; hands on to protobuf-java's. a_2 is a
 * message's Descriptor, g a FileDescriptor; a field is protobuf-java's own FieldDescriptor. */
package com.e.e;

import java.util.ArrayList;
import java.util.List;

import com.google.protobuf.Descriptors;
import com.google.protobuf.ExtensionRegistry;

public final class k {

    private k() {
    }

    /** A message type. */
    public static final class a_2 {
        private final Descriptors.Descriptor descriptor;

        a_2(Descriptors.Descriptor descriptor) {
            this.descriptor = descriptor;
        }

        /** The field of that name, or null. */
        public Descriptors.FieldDescriptor findFieldByName(String name) {
            return descriptor.findFieldByName(name);
        }
    }

    /** A .proto file. */
    public static final class g {
        private final Descriptors.FileDescriptor file;

        g(Descriptors.FileDescriptor file) {
            this.file = file;
        }

        /** The file's message types. */
        public List<k.a_2> e() {
            List<k.a_2> types = new ArrayList<>();
            for (Descriptors.Descriptor type : file.getMessageTypes()) {
                types.add(new k.a_2(type));
            }
            return types;
        }

        /** Builds the file from its serialized descriptor and hands it to the assigner. */
        public static void a(String[] descriptorData, g[] dependencies, a_2 assigner) {
            Descriptors.FileDescriptor[] files = new Descriptors.FileDescriptor[dependencies.length];
            for (int index = 0; index < files.length; index++) {
                files[index] = dependencies[index].file;
            }
            Descriptors.FileDescriptor.internalBuildGeneratedFileFrom(descriptorData, files, root -> {
                assigner.assignDescriptors(new g(root));
                return (ExtensionRegistry) null;
            });
        }

        /** InternalDescriptorAssigner. */
        public interface a_2 {
            ExtensionRegistry assignDescriptors(g root);
        }
    }
}
