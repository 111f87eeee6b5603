package com.amazon.validation4;

import com.amazon.entity.Entity;
import com.amazon.validation.ValidationContext;
import com.amazon.table.FeatureChecks;
import com.amazon.ion.IonInt;
import com.amazon.ion.IonValue;

/**
 * Matches when the "yj_publisher_panels" feature is available for the version given by the
 * constraint.
 */
public class PublisherPanelsCheck extends ValidationRule
{
    @Override
    public boolean matches(Entity e, ValidationContext context, IonValue constraint)
    {
        // The constraint must be an IonInt holding the version; any other value type fails the
        // cast with a ClassCastException.
        return FeatureChecks.hasMajorVersion(context, ((IonInt) constraint).intValue(), "yj_publisher_panels");
    }
}
