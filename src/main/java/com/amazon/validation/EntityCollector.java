package com.amazon.validation;

import com.amazon.ion.IonList;
import com.amazon.ion.IonSystem;
import com.amazon.ion.IonType;
import com.amazon.ion.IonValue;

import java.util.HashMap;
import java.util.Map;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/*
 * Collector is used to group the occurrence of the instance per type.
 * One collector will have one or more list of symbols classified by type.
 */
public class EntityCollector
{
    private Map<String, IonList> entriesByType;
    private static final Logger logger = LogManager.getLogger(EntityCollector.class);
    private final IonSystem factory;

    private EntityCollector(IonSystem factory)
    {
        this.factory = factory;
        this.entriesByType = new HashMap<String, IonList>();
    }

    static EntityCollector create(final IonSystem factory)
    {
        return new EntityCollector(factory);
    }

    /**
     * Register and classify instance in the collector.
     *
     * @param value - {@link IonValue}
     * @throws ValidationException
     */
    public void register(final IonValue value)
        throws ValidationException
    {
        final String[] annotations = value.getTypeAnnotations();
        String annotation = null;
        // One annotation selects the group, and more than one is an error. None, or a null array,
        // puts the value in the "null" group.
        if (annotations != null)
        {
            if(annotations.length == 1) {
                annotation = annotations[0];
            }
            else if(annotations.length != 0){
                final String message = "Entity type couldn't be determined, multiple annotations found for " + value;
                logger.error(message);
                throw new ValidationException(message);
            }
            else {
                logger.warn("No annotation found for " + value);
            }
        }
        if (annotation == null)
        {
            annotation = "null";
        }
        IonList list =  entriesByType.get(annotation);
        if(list == null) {
            // Each type gets its own list, created the first time that type is seen.
            list = factory.o();
        }
        // Only the count of values per type is used later, so structs and lists are stored as
        // empty placeholders to avoid keeping their contents.
        list.b(normalize(value));
        entriesByType.put(annotation, list);
    }

    /**
     * Replaces structs and lists by empty placeholders, other values are kept.
     * @param inner
     * @return {@link IonValue}
     */
    private IonValue normalize(final IonValue inner){
        if(inner.getType() == IonType.STRUCT){
            return factory.u();
        }
        else if(inner.getType() == IonType.LIST){
            return factory.o();
        }
        return inner;
    }

    Map<String, IonList> getEntries()
    {
        return entriesByType;
    }
}
