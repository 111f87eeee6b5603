/*
 * Iterates over the key and value pairs of a property map.
 */
package com.amazon.document.model.value;

import com.amazon.document.model.enums.PropertyKey;

import java.util.Iterator;
import java.util.Map;

public interface PropertyIterator extends Iterator<Map.Entry<PropertyKey, PropertyValue2>> {

}
