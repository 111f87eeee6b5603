/*
 * Runs HtmlMappingLoader.main with System.out captured, loads the printed text as Ion and compares
 * it with the data/stylemap.ion resource on the class path. The first printed entry is checked
 * field by field. Then each resource entry must match the printed one at the same index, and a
 * blank field in the resource has to be absent from the printed entry.
 */
package com.amazon.yjhtmlmapper.mapping;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.amazon.ion.IonDatagram;
import com.amazon.ion.IonList;
import com.amazon.ion.IonStruct;
import com.amazon.ion.IonSystem;
import com.amazon.ion.IonValue;
import com.amazon.ion.system.IonSystemBuilder;
import com.amazon.ion.util.text.IonValueStrings;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;

import org.junit.jupiter.api.Test;

class HtmlMappingLoaderTest
{
    private static final IonSystem ION = IonSystemBuilder.standard().build();

    @Test
    void mainPrintsTheMappingTextAsTheStyleMapThatShipsWithTheProgram() throws Exception
    {
        // The real System.out is kept so that the finally block can restore it, even if main
        // throws.
        final PrintStream out = System.out;
        final ByteArrayOutputStream printed = new ByteArrayOutputStream();
        try {
            // Autoflush and UTF-8 make the captured bytes complete and decodable with the same
            // charset below.
            System.setOut(new PrintStream(printed, true, "UTF-8"));
            HtmlMappingLoader.main(new String[0]);
        } finally {
            System.setOut(out);
        }
        final IonDatagram loaded = ION.getLoader().load(printed.toString("UTF-8"));
        final IonDatagram shipped;
        // The resource is read as UTF-8 text and loaded the same way as the printed text, so both
        // sides go through one loader.
        try (InputStream in = getClass().getClassLoader().getResourceAsStream("data/stylemap.ion")) {
            shipped = ION.getLoader().load(new String(in.readAllBytes(), StandardCharsets.UTF_8));
        }

        final IonStruct first = (IonStruct) loaded.get(0);
        assertEquals("com.amazon.yj.style.map.entry@1.0", first.getTypeAnnotations()[0]);
        assertEquals("b", IonValueStrings.stringOf(first.get("html_tag")));
        assertEquals("font_weight", IonValueStrings.stringOf(first.get("yj_property")));
        assertEquals("bold", IonValueStrings.stringOf(((IonStruct) ((IonList) first.get("css_styles")).get(0)).get("style_value")));
        assertTrue(first.get("html_attribute") == null, "blank fields are left out");

        // Every entry of the shipped style map is the loader's entry with the blank fields written as "".
        assertEquals(shipped.size(), loaded.size());
        for (int i = 0; i < loaded.size(); i++) {
            final IonStruct fromText = (IonStruct) loaded.get(i);
            final IonStruct fromMap = (IonStruct) shipped.get(i);
            // Each field of the resource entry is checked against the printed entry. The size
            // check after the loop then stops the printed entry from holding more fields than the
            // resource one.
            for (IonValue field : fromMap) {
                final String value = IonValueStrings.stringOf(field);
                final IonValue same = fromText.get(field.getFieldName());
                // A blank or null value in the resource must be missing from the printed entry;
                // any other value must print as the same Ion text.
                assertEquals(value == null || value.isEmpty() ? null : field.toString(), same == null ? null : same.toString(),
                    "entry " + i + " field " + field.getFieldName());
            }
            // The check is >= rather than == because blank resource fields are absent from the
            // printed entry.
            assertTrue(fromMap.size() >= fromText.size(), "entry " + i);
        }
    }
}
