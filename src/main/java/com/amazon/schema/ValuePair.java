package com.amazon.schema;

import com.amazon.ion.IonValue;
import com.amazon.schema.Transform.Direction;

/**
 * One row of a table transform: a left and a right value. Like Transform.getSide, anything
 * other than TO_LEFT is the right side.
 */
public class ValuePair {
    private final IonValue left;
    private final IonValue right;

    public ValuePair(IonValue left, IonValue right, Path2 location) {
        // Both sides must be present and not Ion null. Errors point at child 0 for the left side
        // and child 1 for the right.
        Values.requireNonNullValue(left, location.child(0));
        Values.requireNonNullValue(right, location.child(1));
        // The values are stored as copies, so later changes to the caller's values do not reach
        // this pair.
        this.left = Values.copyValue(left);
        this.right = Values.copyValue(right);
    }

    public IonValue getLeft() {
        return left;
    }

    public IonValue getRight() {
        return right;
    }

    /** The value the transform produces in the given direction. */
    public IonValue getForDirection(Direction direction) {
        return direction == Direction.TO_LEFT ? left : right;
    }

    /** The value the transform starts from in the given direction. */
    public IonValue getReverseForDirection(Direction direction) {
        return direction == Direction.TO_LEFT ? right : left;
    }
}
