/*
 * Checks references to relationships, each of which holds either an inline relationship or a named
 * ref. The plain checks look only at an inline relationship's structure, while the resolved checks
 * also make a named ref resolve through a directory. The list forms run the single check on each
 * element under an index-numbered child path.
 */
package com.amazon.S.builder;

import com.amazon.schema.Path2;
import com.amazon.schema.ReferenceDirectory;
import com.amazon.schema.RelationshipReference;
import com.amazon.schema.Values;

import java.util.List;

public class ItemValidator
{

    public static void validateItem(RelationshipReference node, Path2 location) {

        // A null reference passes without error.
        if (node == null) return;

        if (node.getRelationship() != null) {
            LabeledPairBuilder.validateLabels(node.getRelationship(), location);
        }
    }


    public static void validateItemDefault(RelationshipReference node, Path2 location) {
        validateItemResolved(node, null, location);
    }


    public static void validateItemResolved(RelationshipReference node, ReferenceDirectory directory,
        Path2 location) {

        if (node == null) return;

        // An inline relationship takes priority, so its ref is not looked up when both are set.
        if (node.getRelationship() != null) {

            LabeledPairBuilder.validateLabelsResolved(node.getRelationship(), directory, location);
        } else if (node.getRef() != null) {
            Values.requireResolvableIn(node.getRef(), directory, location);
        }
    }


    public static void validateItems(List<RelationshipReference> all, Path2 location) {
        if (all == null) return;

        // The index gives each element its own path, so the third item is checked at
        // location.child(2).
        int i = 0;
        for (RelationshipReference item: all) {
            validateItem(item, location.child( i++));
        }
    }

    public static void validateItemsDefault(List<RelationshipReference> all, Path2 location) {
        validateItemsResolved(all, null, location);
    }


    public static void validateItemsResolved(
            List<RelationshipReference> all, ReferenceDirectory directory, Path2 location) {

        if (all == null) return;

        int i = 0;
        for (RelationshipReference item: all) {
            validateItemResolved(item, directory, location.child( i++));
        }
    }

}
