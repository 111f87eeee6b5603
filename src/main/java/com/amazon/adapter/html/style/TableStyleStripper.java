package com.amazon.adapter.html.style;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang.Validate;

import com.amazon.book.document.model.view.ViewSource;
import com.amazon.document.model.enums.ElementType2;
import com.amazon.document.model.enums.PropertyKey;
import com.amazon.document.model.value.PropertyMap;

/**
 * Allows removal of table styles that do not apply to a given element type.
 */
public class TableStyleStripper
{
    /**
     * Maps a property name to the only element type it may stay on; names not listed here are
     * never removed.
     */
    private static final Map<String, ElementType2> TABLE_ELEMENT_TYPES = Collections.unmodifiableMap(new HashMap<String, ElementType2>()
    {{
        put("table_border_collapse", ElementType2.TABLE);
        put("border_spacing_horizontal", ElementType2.TABLE);
        put("border_spacing_vertical", ElementType2.TABLE);
    }});

    /**
     * Removes any table styles found that are not suppose to be applied to certain element type.
     *
     * @param style Style Holder
     * @param elementType Element type
     */
    public static void stripTableStyles(ViewSource style, ElementType2 elementType)
    {
        Validate.notNull(style, "Input style cannot be null");
        PropertyMap properties = style.getDescriptor();
        Validate.notNull(properties, "Style Properties cannot be null");

        // Properties are removed inside the key loop, which depends on getKeys returning a view
        // that allows this.
        for (PropertyKey key : properties.getKeys())
        {
            ElementType2 elmType = TABLE_ELEMENT_TYPES.get(key.getName());
            // A null element type removes every listed table property.
            if (elmType != null && (elementType == null || elmType.compareTo(elementType) != 0))
            {
                properties.removeProperty(key);
            }
        }
    }

}
