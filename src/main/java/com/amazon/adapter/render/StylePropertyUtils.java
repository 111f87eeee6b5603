package com.amazon.adapter.render;

import com.amazon.document.model.enums.ValueType;
import com.amazon.book.factory.ValueFactory;
import com.amazon.document.model.value.PropertyValue2;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang.Validate;
import org.apache.commons.lang3.StringUtils;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

public final class StylePropertyUtils {

    private StylePropertyUtils() {
    }

    /**
     * provides list of style properties for a node having attribute name with value of the styles
     *
     * @param attributeName is string attribute name of the node whose style properties needs to be retrieved.
     * @return list of {@link StyleProperty} of the invoked node
     */
    public static List<StyleProperty> readStyleProperties(Node node, String attributeName) {
        List<StyleProperty> attributes = new ArrayList<>();
        if (node.getNodeType() != Node.ELEMENT_NODE) {
            return attributes;
        }
        String value = ((Element) node).getAttribute(attributeName);
        if (StringUtils.isBlank(value)) {
            return attributes;
        }
        // A trailing ";" adds no empty entry, since split drops trailing empty strings.
        String[] parts = splitUnescaped(value, ';');
        for (String part : parts) { // parts contains name:value:type
            // Separators preceded by "\" belong to the name or value, and an entry with
            // fewer than three parts throws ArrayIndexOutOfBoundsException.
            String[] prop = splitUnescaped(part, ':');
            attributes.add(new StyleProperty(unescape(prop[0]), unescape(prop[1]),
                    ValueType.getPropertyUnit(prop[2])));
        }
        return attributes;
    }

    private static String[] splitUnescaped(String s, char sep) {
        List<String> parts = new ArrayList<>();
        int start = 0;
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            if (c == '\\') {
                i++;
            } else if (c == sep) {
                parts.add(s.substring(start, i));
                start = i + 1;
            }
        }
        parts.add(s.substring(start));
        while (!parts.isEmpty() && parts.get(parts.size() - 1).isEmpty()) {
            parts.remove(parts.size() - 1);
        }
        return parts.toArray(new String[0]);
    }

    private static String unescape(String s) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            if (c == '\\' && i + 1 < s.length()) {
                c = s.charAt(++i);
            }
            sb.append(c);
        }
        return sb.toString();
    }

    private static String escape(String s) {
        return s.replace("\\", "\\\\").replace(":", "\\:").replace(";", "\\;");
    }

    /**
     * Writes the style properties for a node having attribute name with value of the styles.
     *
     * @param styleProperties are the list of the {@link StyleProperty} that need to be written on to the node.
     * @param attributeName is string attribute name of the node whose style properties needs to be updated.
     */
    public static void writeStyleProperties(List<StyleProperty> styleProperties, Node node, String attributeName) {
        Validate.isTrue(Node.ELEMENT_NODE == node.getNodeType(), "Input node should be of element type");
        Element elm = (Element) node;
        StringBuilder builder = new StringBuilder();
        for (StyleProperty prop : styleProperties) {
            // For example name "a", value "b", unit name "c" becomes "a:b:c;".
            builder.append(escape(prop.getName()) + ":" + escape(prop.getValue()) + ":"
                    + prop.getUnit().getName() + ";");
        }
        elm.setAttribute(attributeName, builder.toString());
    }

    /**
     * This utility method creates {@link PropertyValue2} for a property.
     * The supported property units are {@link ValueType#VALUE_TYPE_BOOL} and {@link ValueType#VALUE_TYPE_STRING};
     * any other unit is rejected with an IllegalArgumentException.
     *
     * @param property is the {@link StyleProperty} for which the style value needs to be know
     * @param factory is the {@link ValueFactory} that helps in creating a style value out of the property
     * @return the created {@link PropertyValue2}
     */
    public static PropertyValue2 toStyleValue(StyleProperty property, ValueFactory factory) {
        PropertyValue2 fontWeight = null;
        ValueType unit = property.getUnit();
        if (unit == ValueType.VALUE_TYPE_BOOL) {
            // Any value other than "true", ignoring case, becomes false.
            fontWeight = factory.createBooleanValue(Boolean.valueOf(property.getValue()).booleanValue());
        } else if (unit == ValueType.VALUE_TYPE_STRING) {
            fontWeight = factory.createStringValue(property.getValue());
        } else {
            Validate.isTrue(false, "Only Boolean and String property value is supported");
        }
        return fontWeight;
    }
}
