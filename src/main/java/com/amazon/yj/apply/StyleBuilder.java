package com.amazon.yj.apply;

import com.amazon.reflow.layout.DocumentModel;
import com.amazon.document.model.enums.PropertyKey;
import com.amazon.document.model.enums.UnitType;
import com.amazon.book.document.model.view.ViewSource;
import com.amazon.document.model.value.PropertyMap;
import com.amazon.document.model.value.PropertyValue2;

import java.util.ArrayList;
import java.util.List;

/**
 * Helper for building styles
 * 
 * 
 */
public class StyleBuilder {

    private final DocumentModel context;
    private final ViewSource styleHolder;

    private final List<StyleEntry> entries;

    /**
     * Constructor
     * 
     * @param i_name
     *            String name of the style
     * @param i_context
     *            DocumentModel to which the style will apply
     */
   
    public StyleBuilder(String i_name, DocumentModel i_context) {
        context = i_context;
        styleHolder = context.getModelFactory().createStyle(i_name);
        entries = new ArrayList<StyleEntry>();
    }
    
    /**
     * Instantiates a new StyleBuilder
     * @param i_style
     * @param i_context
     */
    public StyleBuilder(ViewSource i_style, DocumentModel i_context) {
        styleHolder = i_style;
        context = i_context;
        entries = new ArrayList<StyleEntry>();

        PropertyMap i_descriptor = i_style.getDescriptor();

        // We know at this point the given style has no descriptor
        if (i_descriptor == null) {
            return;
        }

        List<PropertyKey> properties = i_descriptor.getKeys();
        if (properties == null) {
            return;
        }
        for (PropertyKey property : properties) {
            StyleEntry entry = new StyleEntry(property, 
                    i_descriptor.getProperty(property));
            entries.add(entry);
        }
    }

    /**
     * Sets a string value for a given key
     * 
     * @param i_key
     *            PropertyKey
     * @param i_value
     *            String value for the given key
     */
    public void setStringValue(PropertyKey i_key, String i_value) {
        PropertyValue2 propertyValue = context.getValueFactory().createStringValue (i_value);

        styleHolder.getDescriptor().setProperty(i_key, propertyValue);

        StyleEntry entry = new StyleEntry(i_key, propertyValue);
        entries.add(entry);
    }

    /**
     * Sets an integer value for a given key
     * 
     * @param i_key
     *            PropertyKey
     * @param i_value
     *            int value for the given key
     */
    public void setIntValue(PropertyKey i_key, int i_value) {
        PropertyValue2 propertyValue = context.getValueFactory().createLongValue(i_value);

        styleHolder.getDescriptor().setProperty(i_key, propertyValue);

        StyleEntry entry = new StyleEntry(i_key, propertyValue);
        entries.add(entry);
    }
    
    /**
     * Sets a measure value for a given key
     * 
     * @param i_key
     *            PropertyKey
     * @param i_value
     *            measure value for the given key
     */
    public void setMeasureValue(PropertyKey i_key, double i_value, UnitType i_units) {
        PropertyValue2 propertyValue = context.getValueFactory().createDoubleValueWithUnit(i_value, i_units);

        styleHolder.getDescriptor().setProperty(i_key, propertyValue);

        StyleEntry entry = new StyleEntry(i_key, propertyValue);
        entries.add(entry);
    }

    /**
     * Gets the style holder
     * 
     * @return ViewSource
     */
    public ViewSource getStyleHolder() {
        return styleHolder;
    }

    /**
     * Gets the style entries
     * 
     * @return List<StyleEntry>
     */
    public List<StyleEntry> getEntries() {
        return entries;
    }

    /**
     * Gets a string value for a given key
     * 
     * @param i_key
     *            String
     * @return String value for the given key
     */
    public String getStringValue(String i_key) {
        PropertyKey propertyKey = PropertyKey.getPropertyKey(i_key);
        if (propertyKey == null) {
            return null;
        }

        PropertyValue2 value = styleHolder.getDescriptor().getProperty(propertyKey);
        if (value == null) {
            return null;
        }

        return value.toString();
    }
}
