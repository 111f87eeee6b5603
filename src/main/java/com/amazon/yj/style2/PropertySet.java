package com.amazon.yj.style2;

import com.amazon.document.model.enums.Direction;
import com.amazon.document.model.enums.PropertyKey;
import com.amazon.document.model.enums.WritingMode;

import java.util.HashSet;
import java.util.Set;

/**
 * A set of {@link PropertyKey} need to be considered.
 *
 */
public class PropertySet {
    /**
     * Physical keys and logical properties are held separately; logical ones are resolved against
     * a writing mode and direction only when queried.
     */
    private final Set<PropertyKey> keys;
    private final Set<LogicalProperty> logicalProperties;
    
    public PropertySet() {
        this.keys = new HashSet<>();
        this.logicalProperties = new HashSet<>();
    }
    
    public void addKey(PropertyKey key) {
        this.keys.add(key);
    }
    
    public void addLogicalProperty(LogicalProperty logicalProperty) {
        this.logicalProperties.add(logicalProperty);
    }
    
    /**
     * Merging null is a no-op; duplicates collapse because both collections are sets.
     */
    public void merge(PropertySet propertySet) {
        if (propertySet != null) {
            this.keys.addAll(propertySet.keys);
            this.logicalProperties.addAll(propertySet.logicalProperties);
        }
    }
    
    /**
     * True when the key is listed directly, or when its logical equivalent under the given mode
     * and direction is listed. For example, MARGIN_INLINE_START matches MARGIN_RIGHT in horizontal
     * right-to-left.
     */
    public boolean containsProperty(PropertyKey propertyKey, WritingMode writingMode, Direction direction) {
        
        // first check the exact property key
        if (this.keys.contains(propertyKey)) {
            return true;
        }
        
        // the exact property key is not present in the keys.
        // check to see if the logical property corresponding to the property key is present in the logical properties
        LogicalProperty logicalProperty = LogicalPropertyMapper.toLogicalProperty(propertyKey, writingMode, direction);
        if (this.logicalProperties.contains(logicalProperty)) {
            return true;
        }
        
        return false;
    }
    
    /**
     * Logical properties with no mapping for the mode yield null, which is added to the result;
     * for example, conventional body margin block start gives null in horizontal-tb.
     */
    public Set<PropertyKey> toPropertyKeys(WritingMode writingMode, Direction direction) {
        Set<PropertyKey> allPropertyKeys = new HashSet<PropertyKey>();
        allPropertyKeys.addAll(this.keys);
        
        for (LogicalProperty logicalProperty : logicalProperties) {
            PropertyKey propertyKey = LogicalPropertyMapper.toPhysicalProperty(logicalProperty, writingMode, direction);
            allPropertyKeys.add(propertyKey);
        }
        return allPropertyKeys;
    }    
}
