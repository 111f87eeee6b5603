/*
 * Checks type references, each holding either an anonymous inline type or a type name. The plain
 * checks validate only an inline type through IonTypeBuilder. The resolved checks validate the
 * inline type against the directory, or else require the name to resolve in it. The list forms
 * check each element at an index-numbered child path.
 */
package com.amazon.S.builder;

import com.amazon.schema.Path2;
import com.amazon.schema.ReferenceDirectory;
import com.amazon.schema.TypeReference;
import com.amazon.schema.Values;

import java.util.List;

public class TypeRefValidator
{

    public static void validateType(TypeReference node, Path2 location) {

        if (node == null) return;

        // A reference that holds only a name passes here; names are checked only by the resolved
        // form.
        if (node.getRef() != null) IonTypeBuilder.validateSchema(node.getRef(), location);
    }


    public static void validateTypeDefault(TypeReference node, Path2 location) {
        validateTypeResolved(node, null, location);
    }


    public static void validateTypeResolved(TypeReference node, ReferenceDirectory directory,
        Path2 location) {

        if (node == null) return;

        // The inline type wins over the name when both are set, so the name is then not resolved.
        if (node.getRef() != null) {

            IonTypeBuilder.validateSchemaWithParent(node.getRef(), directory, location);
        } else if (node.getName() != null) {
            Values.requireResolvableIn(node.getName(), directory, location);
        }
    }


    public static void validateTypes(List<TypeReference> all, Path2 location) {
        if (all == null) return;

        int i = 0;
        for (TypeReference item: all) {
            validateType(item, location.child( i++));
        }
    }

    public static void validateTypesDefault(List<TypeReference> all, Path2 location) {
        validateTypesResolved(all, null, location);
    }


    public static void validateTypesResolved(
            List<TypeReference> all, ReferenceDirectory directory, Path2 location) {

        if (all == null) return;

        int i = 0;
        for (TypeReference item: all) {
            validateTypeResolved(item, directory, location.child( i++));
        }
    }

}
