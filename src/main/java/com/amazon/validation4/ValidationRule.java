package com.amazon.validation4;

import com.amazon.entity.Entity;
import com.amazon.validation.ValidationContext;
import com.amazon.ion.IonValue;

/**
 * A custom validation module that the schema names in a type's "validate" property; the custom
 * validator runs it on each value of that type with the rule's constraint.
 */
public abstract class ValidationRule
{
    /**
     * Runs the rule on the entity; it passes when the entity matches the constraint.
     */
    public boolean validate(Entity entity, ValidationContext context, IonValue constraint)
    {
        // Subclasses override validate, matches or both; with neither overridden every entity
        // passes.
        return matches(entity, context, constraint);
    }

    /**
     * Whether the entity meets the constraint; rules that override validate need not match.
     */
    public boolean matches(Entity entity, ValidationContext context, IonValue constraint)
    {
        // Default accepts everything.
        return true;
    }
}
