package com.amazon.validation4;

import com.amazon.ion.IonContainer;
import com.amazon.ion.IonSequence;
import com.amazon.ion.IonStruct;
import com.amazon.ion.IonText;
import com.amazon.ion.IonValue;

import java.util.List;

/**
 * Finds the names an entity refers to: the text of every field with the given name, at any depth
 * of the entity's data, and of the symbols and strings listed in such a field.
 */
class ElementFinder
{
    void collect(IonValue data, String fieldName, List<String> names)
    {
        if (data instanceof IonStruct) {
            for (IonValue field : (IonStruct) data) {
                // A matching field is not searched further, so a field of that name nested in it
                // is not collected.
                if (fieldName.equals(field.getFieldName())) {
                    addNames(field, names);
                } else {
                    collect(field, fieldName, names);
                }
            }
        } else if (data instanceof IonContainer) {
            for (IonValue child : (IonContainer) data) {
                collect(child, fieldName, names);
            }
        }
    }

    private void addNames(IonValue value, List<String> names)
    {
        // Only text values count; null text and other types are skipped.
        if (value instanceof IonText) {
            if (!value.isNullValue()) {
                names.add(((IonText) value).stringValue());
            }
        } else if (value instanceof IonSequence) {
            for (IonValue child : (IonSequence) value) {
                addNames(child, names);
            }
        }
    }
}
