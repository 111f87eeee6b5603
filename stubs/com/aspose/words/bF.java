/* Stand-in for Aspose.Words: CustomDocumentProperties under its short name, read from the
 * package's docProps/custom.xml. */
package com.aspose.words;

import java.util.HashMap;
import java.util.Map;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class bF {

    private final Map<String, String> values = new HashMap<>();

    bF(Document custom) {
        if (custom == null) {
            return;
        }
        NodeList properties = custom.getElementsByTagNameNS("*", "property");
        for (int i = 0; i < properties.getLength(); i++) {
            Element property = (Element) properties.item(i);
            values.put(property.getAttribute("name"), property.getTextContent().trim());
        }
    }

    /** Whether the property is there. */
    public boolean p(String name) {
        return values.containsKey(name);
    }

    /** The property's value, or null. */
    public Object a(String name) {
        // A trimmed string; Aspose.Words gives a DocumentProperty, or null.
        return values.get(name);
    }
}
