/*
 * Compares how many collected entities of each name were seen against the min and max occurrence
 * limits of every element of the skeleton type, and returns one error per broken limit. The counts
 * come from the map built by EntityCollector, keyed by annotation.
 */
package com.amazon.validation;

import com.amazon.ion.IonList;
import com.amazon.schema.Component;
import com.amazon.schema.SchemaType;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Checks for MinOccur and MaxOccur at the entity level.
 * 
 */
public class OccurrenceChecker
{
    private static Logger logger = LogManager.getLogger(OccurrenceChecker.class);

    /**
     * Default constructor
     */
    public OccurrenceChecker()
    {

    }

    /**
     * Check MaXOccurs and MinOccurs for the given type
     * 
     * @param skeleton
     *            of type {@link SchemaType} built from SkeletonRegistry.
     * @param entriesByType
     *            as collected by the {@link EntityCollector}
     * @return List {@link ValidationError}
     */
    public List<ValidationError> checkOccurrences(SchemaType skeleton, Map<String, IonList> entriesByType)
    {
        List<ValidationError> errors = new ArrayList<ValidationError>();

        // One check is made for each element component of the skeleton, whether or not any entity
        // carried its name.
        final Collection<Component> components = skeleton.getElements();

        for (Component component : components)
        {
            final int maxOccurs = component.getMaxOccursValue();
            final int minOccurs = component.getMinOccursValue();
            final String name = component.getName();
            // The lookup uses the component's name, so it matches only entities whose annotation
            // equals that name.
            IonList list = entriesByType.get(name);
            int count = 0;

            // A name with no collected list counts as zero occurrences.
            if (list != null)
            {
                count = list.size();
            }
            // For example, minOccurs 1 with no list gives "expected 1 found 0".
            if (count < minOccurs)
            {
                ValidationError error = new ValidationError("MinOccurs violation " + "for type " + name + " expected " + minOccurs + " found " + count + " elements.");
                errors.add(error);
                logger.error(error);
            }

            // This check runs independently of the minimum check, so a single component can add
            // two errors if its minimum exceeds its maximum.
            if (count > maxOccurs)
            {
                ValidationError error = new ValidationError("MaxOccurs violation " + "for type " + name + " expected " + maxOccurs + " found " + count + " elements.");
                errors.add(error);
                logger.error(error);
            }
        }

        return errors;
    }
}
