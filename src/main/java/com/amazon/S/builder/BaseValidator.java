/*
 * Validates base references for an ER document, singly or as lists, in two passes. The structural
 * pass only descends into an inline document. The context pass also checks that a named reference
 * resolves in a directory. The list forms give each element its index as a child of the given
 * path, and every entry point treats a null reference or null list as nothing to check.
 */
package com.amazon.S.builder;

import com.amazon.schema.Path2;
import com.amazon.schema.Reference;
import com.amazon.schema.ReferenceDirectory;
import com.amazon.schema.Values;

import java.util.List;

public class BaseValidator {
    public static void validateElement(Reference entry, Path2 location) {
        if (entry == null) {
            return;
        }

        if (entry.getDocument() != null) {
            ERDocumentBuilder.validate(entry.getDocument(), location);
        }
    }

    public static void validateElementDefault(Reference entry, Path2 location) {
        validateElementWith(entry, null, location);
    }

    public static void validateElementWith(Reference entry, ReferenceDirectory context, Path2 location) {
        if (entry == null) {
            return;
        }

        if (entry.getDocument() != null) {
            ERDocumentBuilder.validateWith(entry.getDocument(), context, location);
        } else if (entry.getName() != null) {
            Values.requireResolvableIn(entry.getName(), context, location);
        }
    }

    public static void validateElements(List<Reference> entries, Path2 location) {
        if (entries == null) {
            return;
        }

        int i = 0;
        for (Reference entry : entries) {
            validateElement(entry, location.child(i++));
        }
    }

    public static void validateElementsDefault(List<Reference> entries, Path2 location) {
        validateElementsWith(entries, null, location);
    }

    public static void validateElementsWith(List<Reference> entries, ReferenceDirectory context, Path2 location) {
        if (entries == null) {
            return;
        }

        int i = 0;
        for (Reference entry : entries) {
            validateElementWith(entry, context, location.child(i++));
        }
    }
}
