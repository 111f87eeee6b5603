/*
 * Wraps a TypeValidator around a user validator, which is a CustomValidator unless one is
 * supplied, and turns its violations into ValidationError messages. validateEntity picks the
 * entity's type by its first annotation from the context's skeleton registry, validates strictly,
 * and appends any errors to the context's shared list for the caller to read after the walk.
 */
package com.amazon.validation;

import com.amazon.ion.IonSystem;
import com.amazon.ion.IonValue;
import com.amazon.schema.SchemaType;
import com.amazon.S.transform.TypeValidator;
import com.amazon.t.ModuleException;

import java.util.ArrayList;
import java.util.List;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class SchemaValidator
{
    private final TypeValidator validator;
    private final ValidationContext context;
    private static final Logger logger = LogManager.getLogger(SchemaValidator.class);

    /**
     * Uses the supplied user validator as is. An IllegalStateException from building the
     * TypeValidator is wrapped in ValidationException.
     */
    public SchemaValidator(ValidationContext context, TypeValidator.UserValidator callback, ValidationCallback preTypeCheckCallback)
        throws ValidationException
    {
        try
        {
            this.context = context;
            validator = TypeValidator.ofUserValidator(callback);
        }
        catch (IllegalStateException e)
        {
            final String message = "Error in creating a Validator";
            logger.error(message);
            throw new ValidationException(message, e);
        }
    }

    public SchemaValidator(ValidationContext context, ValidationCallback callback)
        throws ValidationException
    {
        try
        {
            this.context = context;
            // The callback may be null, in which case CustomValidator skips it. ModuleException from loading the
            // modules is wrapped in ValidationException here.
            validator = TypeValidator.ofUserValidator(CustomValidator.createWithCallback(context, callback));
        }
        catch (IllegalStateException | ModuleException e)
        {
            final String message = "Error in creating a Validator";
            logger.error(message);
            throw new ValidationException(message, e);
        }
    }

    /**
     * Create a non-callback {@link SchemaValidator}
     *
     * @param context - {@link ValidationContext}
     * @return
     * @throws ValidationException
     */
    public static SchemaValidator create(ValidationContext context)
        throws ValidationException
    {
        // A null callback makes CustomValidator skip its callback step.
        return new SchemaValidator(context, null);
    }

    /**
     * Create a {@link SchemaValidator} with callback
     *
     * @param context - {@link ValidationContext}
     * @param callback - {@link ValidationCallback}
     * @return
     * @throws ValidationException
     */
    public static SchemaValidator createWithCallback(ValidationContext context, ValidationCallback callback)
        throws ValidationException
    {
        return new SchemaValidator(context, callback);
    }

    /*
     * Validates a value against the given type and collects the errors.
     */
    public List<ValidationError> collectErrors(SchemaType type, IonValue data, boolean strict)
    {
        final List<ValidationError> errors = new ArrayList<ValidationError>();

        // A null type, as returned when the registry has no entry for an annotation, yields a
        // single "Invalid type" error and no validation.
        if (type == null)
        {
            errors.add(new ValidationError("Invalid type for " + data));
        }
        else
        {
            final List<TypeValidator.Violation> violations = new ArrayList<TypeValidator.Violation>();
            // build validation messages and errors
            StringBuilder sb = new StringBuilder();
            // Violations are read only when validate returns false. Each becomes its own error,
            // and all of them are logged together as one block.
            if (!validator.validate(type, data, strict, violations))
            {
                for (TypeValidator.Violation v : violations)
                {
                    final String message = formatViolation(v, context.getEnvironment());
                    sb.append("Error " + message + "\n");
                    errors.add(new ValidationError(message));
                }
                logger.error(sb.toString());

            }
        }

        return errors;
    }

    public void validateEntity(IonValue entity)
    {
        // the first annotation names the type of the entity
        final List<ValidationError> errors;
        final String[] annotations = entity.getTypeAnnotations();
        final String annotation = annotations[0];
        // Only the first annotation selects the type. Any others are logged and otherwise ignored.
        if(annotations.length > 1){
             StringBuilder sb = new StringBuilder();
             for(String a : annotations){
                 sb.append(a + " ");
             }
            logger.warn("More than one annotation found at " + sb.toString() + " for " + entity);
            logger.info("Using first annotation " + annotation);
        }

        // The type comes from the registry's description-keyed map, and the check is strict.
        errors = collectErrors(context.getSkeleton().getType(annotation), entity, true);

        if (errors.size() > 0)
        {
            // The errors are added to the context, where SnapshotValidator later decides whether
            // to throw.
            context.getErrors().addAll(errors);
        }
    }

    /*
     * Formatter for the violation object currently adds SDL entry and all information about SDL.
     */
    private String formatViolation(TypeValidator.Violation v, IonSystem system)
    {
        StringBuilder buffer = new StringBuilder();

        // Each message names the violated constraint, the actual and expected values, the path
        // with the value appended, the path alone and the value.
        buffer.append(" SDL entry '" + v.constraint + "' violated, found '" + v.actual + "' but, expected '" + v.expected + "'");
        buffer.append(" occurence '" + v.path.append(v.value));
        buffer.append("' at path: '" + v.path);
        buffer.append("' in '" + v.value);
        buffer.append("'\n");
        return buffer.toString();
    }
}
