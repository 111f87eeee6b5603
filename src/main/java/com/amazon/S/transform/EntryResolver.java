/*
 * Maps a source value through a table transform for one direction. Each entry pair's side opposite
 * the direction is compared by equality with the source, and a match yields that pair's side for
 * the direction. With no match, the transform's table path for the direction, if present, is
 * evaluated by the shared engine against the source and parameters. The result is paired with the
 * target type, and finding none raises a transform exception.
 */
package com.amazon.S.transform;

import com.amazon.schema.SchemaType;
import com.amazon.schema.TableTransform;
import com.amazon.schema.Transform.Direction;
import com.amazon.schema.ValuePair;
import com.amazon.ion.IonValue;

import java.util.Map;

/**
 * Resolves map entries.
 */
class EntryResolver {

    public TypedValue resolve(TableTransform transform, IonValue src,
        SchemaType srcType, SchemaType targetType, Direction direction,
        Map<String,IonValue> params)
    {
        // First we check for strict key matches against our collection of map
        // pairs
        IonValue result = null;
        for (ValuePair pair: transform.getEntries()) {
            IonValue maybe = pair.getReverseForDirection(direction);
            if (src.equals(maybe)) {
                result = pair.getForDirection(direction);
                // Stops at the first equal pair, so an earlier entry wins when several match.
                break;
            }
        }

        // If there was no strict match, then check against a general transform
        // expression
        if (result == null) {
            IonValue tablePath = transform.tableFor(direction);
            if (tablePath != null) {
                result = this.engine.evaluatePath(tablePath, src, params,
                    transform, direction);
            }
        }

        if (result == null) {
            throw new TransformException("No map entry", transform, null,
                direction, "src", src, srcType);
        }

        return new TypedValue(result, targetType);
    }

    public EntryResolver(TransformEngine engine) {
        this.engine = engine;
    }

    private final TransformEngine engine;
}
