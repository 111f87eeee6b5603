/*
 * Maps a container struct's type symbol and kind to a class name from AnnotationConstants and
 * passes the prefixed name to the struct's a(...). Problems are returned as ValidationError values
 * rather than thrown, so the caller can keep going and report them all.
 */
package com.amazon.E.annotate;

import com.amazon.ion.IonStruct;
import com.amazon.ion.IonSymbol;
import com.amazon.ion.IonType;
import com.amazon.ion.IonValue;
import com.amazon.validation.ValidationError;

import lombok.NonNull;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class ContainerStamper
{

    public List<ValidationError> unpackStyle(
            @NonNull IonStruct container,
            @NonNull Map<String, IonValue> styles
    )
    {

        List<ValidationError> errors = new ArrayList<ValidationError>();

        // TODO: Implement me

        return errors;
    }


    public List<ValidationError> inheritProperties(
            @NonNull IonStruct container,
            IonValue parentStyle,
            @NonNull Map<String, Boolean> inheritanceTable
    )
    {

        List<ValidationError> errors = new ArrayList<ValidationError>();

        // TODO: Implement me

        return errors;
    }


    /**
     * Returns an empty list on success. A symbol type of image with NONCONDITION passes
     * SDL_TYPE_PREFIX + "ImageContainer" to a(...); a symbol with no entry for that kind adds an
     * unknown-type error and leaves the struct unchanged.
     */
    public List<ValidationError> stampAnnotation(@NonNull IonStruct container, AnnotationConstants.ContainerKind containerKind)
    {

        List<ValidationError> errors = new ArrayList<ValidationError>();

        IonValue type = container.b(AnnotationConstants.TYPE);
        if ((type != null) && (type.p() == IonType.SYMBOL))
        {
            String style = ((IonSymbol) type).a();

            String containerClass = AnnotationConstants.CONTAINER_CLASS_BY_STYLE.get(new StyleKey(style, containerKind));
            if (containerClass == null)
            {
                errors.add(new ValidationError("Unknown type found when stamping annotation: " + style));
            }
            else
            {
                container.a(AnnotationConstants.SDL_TYPE_PREFIX + containerClass);
            }
        }
        else
        {
            // With no symbol type, only values whose first annotation is storyline or ruby_content
            // are accepted silently; page templates and children without a type field are
            // reported, with the whole container in the message.
            String[] annotations = container.w();

            if (annotations.length <= 0 ||
                    (!annotations[0].equals(AnnotationConstants.STORYLINE) &&
                     !annotations[0].equals(AnnotationConstants.RUBY_CONTENT)))
            {
                errors.add(new ValidationError("Container with no type or invalid type found when stamping annotation: " +
                        container));
            }
        }

        return errors;
    }
}
