package com.amazon.yj.enumgen;

/**
 * Describes an enum value by its name, property name and namespace.
 */
public interface EnumDescriptor
{
    /**
     * To get the enum name to identify the enum value.
     * 
     * @return String name of the enum object
     */
    public String getName();
    
    /**
     * Gets the property name.
     * 
     * @return String property of the enum object
     */
    public String getPropertyName();
    
    /**
     * Gets the namespace.
     * 
     * @return String the namespace
     */
    public String getNamespace();
}
