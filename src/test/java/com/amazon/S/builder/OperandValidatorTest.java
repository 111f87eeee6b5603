/*
 * Checks that a transform reference resolves when the transform was built by a NameBuilder holding
 * the same Directory that the validator is given. The name and version 1.0 are set before build(),
 * and validating from Path2.ROOT must not throw.
 */
package com.amazon.S.builder;

import static org.junit.jupiter.api.Assertions.assertDoesNotThrow;

import com.amazon.S.transform.Directory;
import com.amazon.schema.NativeTransform;
import com.amazon.schema.Path2;
import com.amazon.schema.TransformReference;

import org.junit.jupiter.api.Test;

class OperandValidatorTest {

    @Test
    void referenceToATransformInTheDirectoryPasses() {
        Directory directory = new Directory();
        NameBuilder builder = new NameBuilder(directory);
        builder.setName("ov.to_upper");
        builder.setMajor(1);
        builder.setMinor(0);
        NativeTransform transform = builder.build();
        TransformReference reference = new TransformReference(directory, transform.getContext());

        assertDoesNotThrow(() -> OperandValidator.validateOperandResolved(reference, directory, Path2.ROOT));
    }
}
