/*
 * Unchecked exception for a failed transform that keeps each piece of context behind a getter and
 * also folds it into one readable message. The seven-argument constructor passes a null cause to
 * the eight-argument one, which builds the message with buildMessage before it stores the fields.
 */
package com.amazon.S.transform;

import com.amazon.schema.SchemaType;
import com.amazon.schema.Transform;
import com.amazon.schema.Values;
import com.amazon.ion.IonValue;

public class TransformException extends RuntimeException {
    private final Transform transform;
    /**
     * Typed as Object, so the message can show it only through its toString.
     */
    private final Object component;
    private final Transform.Direction direction;
    private final String label;
    private final IonValue value;
    private final SchemaType type;

    public Transform getTransform() { return transform; }
    public Object getComponent() { return component; }
    public Transform.Direction getDirection() { return direction; }
    public String getLabel() { return label; }
    public IonValue getValue() { return value; }
    public SchemaType getType() { return type; }

    public TransformException(String message, Transform transform, Object component, Transform.Direction direction, String label, IonValue value, SchemaType type) {
        this(message, transform, component, direction, label, value, type, null);
    }

    public TransformException(String message,
                              Transform transform,
                              Object component,
                              Transform.Direction direction,
                              String label,
                              IonValue value,
                              SchemaType type,
                              Throwable cause) {
        // The cause goes both to super, for the stack trace, and into the message text, so the
        // message alone says what went wrong underneath.
        super(buildMessage(message, transform, component, direction, label, value, type, cause), cause);
        this.transform = transform;
        this.component = component;
        this.direction = direction;
        this.label = label;
        this.value = value;
        this.type = type;
    }


    /**
     * Pieces appear in a fixed order, and each is skipped when null except the transform, which is
     * always written, as "null" if absent. Label and type are shown only alongside a value.
     * Example: message "bad input", label "name", a value and nothing else set gives "Transform
     * failed: bad input, for name value <abbreviated value>, for transform <transform>".
     */
    private static String buildMessage(String message,
                                       Transform transform,
                                       Object component,
                                       Transform.Direction direction,
                                       String label,
                                       IonValue value,
                                       SchemaType type,
                                       Throwable cause) {
        StringBuilder builder = new StringBuilder();
        builder.append("Transform failed");
        if (message != null) {
            builder.append(": ");
            builder.append(message);
        }

        if (value != null) {
            builder.append(", for ");
            if (label != null) {
                builder.append(label);
                builder.append(" ");
            }
            builder.append("value ");
            builder.append(Values.abbreviateValue(value));
            if (type != null) {
                builder.append(", of type ");
                builder.append(type);
            }
        }

        builder.append(", for transform ");
        builder.append(transform);

        if (component != null) {
            builder.append(", component ");
            builder.append(component);
        }
        if (direction != null) {
            builder.append(", in direction ");
            // The direction's name is lowercased to match the lowercase wording of the rest of the
            // message.
            builder.append(direction.toString().toLowerCase());
        }

        if (cause != null) {
            builder.append(", caused by ");
            builder.append(cause.toString());
        }

        return builder.toString();
    }

}
