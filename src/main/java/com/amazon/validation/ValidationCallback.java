package com.amazon.validation;

import com.amazon.ion.IonValue;
import com.amazon.schema.SchemaType;
import com.amazon.schema.Path2;
import com.amazon.schema.Path3;
import com.amazon.S.transform.TypeValidator;

/**
 * Defines a callback function that is invoked by the custom validator for each
 * data value that passed its custom validation modules.
 *
 */
public interface ValidationCallback
{
    /**
     * Called by the custom validator for each data value that passed its
     * custom validation modules.
     *
     * @param type the data type.
     * @param value the associated data value.
     * @param typePath the path from the root type.
     * @param valuePath the path from the root value.
     * @param typeValidator the type validator being used.
     * @param context the validation context.
     */
    public void visit(SchemaType type, IonValue value,
                       Path3 typePath, Path2 valuePath,
                       TypeValidator typeValidator,
                       ValidationContext context);
}
