/*
 * Checks references to transforms, each holding either an inline transform or a named ref. The
 * plain check validates only an inline transform's structure through BinaryBuilder. The resolved
 * check also requires a named ref to be a builtin or to be found through the directory, and throws
 * NotFoundException otherwise. The list forms apply the single check to each element at an
 * index-numbered child path, and the Default forms pass no directory.
 */
package com.amazon.S.builder;

import com.amazon.schema.NotFoundException;
import com.amazon.schema.Path2;
import com.amazon.schema.ReferenceDirectory;
import com.amazon.schema.Transform;
import com.amazon.schema.TransformReference;
import com.amazon.schema.VersionedName;

import java.util.List;

public class OperandValidator
{

    public static void validateOperand(TransformReference node, Path2 location) {

        // A null reference is accepted as an absent operand.
        if (node == null) return;

        if (node.getTransform() != null) {

            BinaryBuilder.validateBinary(node.getTransform(), location);
        }
    }


    public static void validateOperandDefault(TransformReference node, Path2 location) {
        validateOperandResolved(node, null, location);
    }


    public static void validateOperandResolved(TransformReference node,
        ReferenceDirectory directory, Path2 location) {

        if (node == null) return;

        // When an inline transform is present it is checked in place, and any ref is not looked
        // up.
        if (node.getTransform() != null) {
            BinaryBuilder.validateBinaryResolved(node.getTransform(), directory, location);
        }
        else if (node.getRef() != null) {
            VersionedName name = node.getRef();
            // Builtin names are accepted as they stand; other names must resolve to a transform
            // through the directory.
            if (! Transform.isBuiltin(name)) {
                if (Transform.resolveTransform(directory, name) == null) throw new NotFoundException(name, location);
            }
        }
    }


    public static void validateOperands(List<TransformReference> all, Path2 location) {
        if (all == null) return;

        // The counter starts at zero, so the first operand's errors carry location.child(0).
        int i = 0;
        for (TransformReference item: all) {
            validateOperand(item, location.child( i++));
        }
    }

    public static void validateOperandsDefault(List<TransformReference> all, Path2 location) {
        validateOperandsResolved(all, null, location);
    }


    public static void validateOperandsResolved(
            List<TransformReference> all, ReferenceDirectory directory, Path2 location) {

        // A null list is treated as having no operands.
        if (all == null) return;

        int i = 0;
        for (TransformReference item: all) {
            validateOperandResolved(item, directory, location.child( i++));
        }
    }

}
