package com.amazon.yjhtmlmapper.transformers.shadow;

/**
 * All properties available for YJ so that we can transform the shadow to 
 * Style properties.
 */
public enum EShadowPropertyBundle {
    /**
     * LIST of all properties with the style2 name and index of the property
     * defined
     */
    HORIZONTAL_OFFSET("horizontal_offset", 0),
    /**
     * The indexes follow the order of the CSS arguments, and getValueOf relies on each one being
     * unique.
     */
    VERTICAL_OFFSET("vertical_offset", 1),
    BLUR("blur", 2),
    SPREAD("spread", 3),
    COLOR("color", 4),
    INSET("inset", 5);
    
    private final String m_propertyName;
    private final int m_propertyIndex;
    
    EShadowPropertyBundle(String propertyName, int propertyIndex) {
        m_propertyName = propertyName;
        m_propertyIndex = propertyIndex;
    }

    /**
     * @return the propertyName
     */
    public String getPropertyName() {
        return m_propertyName;
    }

    /**
     * @return the propertyIndex
     */
    public int getPropertyIndex() {
        return m_propertyIndex;
    }
    
    /**
     * Gets the associated EShadowPropertyBundle from the index.
     * @param index index of the required enum
     * @return EShadowPropertyBundle associated with the index
     */
    public static EShadowPropertyBundle getValueOf(final int index) {

        // A linear scan of the constants; any index outside 0 to 5 throws.
        for (int i = 0; i < EShadowPropertyBundle.values().length; i++) {
            if (EShadowPropertyBundle.values()[i].getPropertyIndex() == index) {
                return EShadowPropertyBundle.values()[i];
            }
        }
        throw new IllegalArgumentException("Unknown index value:" + index);
    }
    
    

}
