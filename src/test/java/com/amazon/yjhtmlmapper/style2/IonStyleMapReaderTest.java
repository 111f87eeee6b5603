/*
 * Runs the style-map reader's main with no arguments and captures its standard output. It then
 * checks the three parts of the first printed mapping, and counts how many mappings carry the
 * widows/orphans transformer.
 */
package com.amazon.yjhtmlmapper.style2;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.Arrays;
import java.util.List;

import org.junit.jupiter.api.Test;

class IonStyleMapReaderTest
{
    @Test
    void mainPrintsEachMappingOfTheStyleMap() throws Exception
    {
        // The real stream is kept so the finally block can restore it even if main throws;
        // otherwise later tests would print into this buffer.
        final PrintStream out = System.out;
        final ByteArrayOutputStream printed = new ByteArrayOutputStream();
        try {
            System.setOut(new PrintStream(printed, true, "UTF-8"));
            IonStyleMapReader.main(new String[0]);
        } finally {
            System.setOut(out);
        }
        // Each printed mapping is taken as one line, and the first line must be the bold mapping.
        final List<String> lines = Arrays.asList(printed.toString("UTF-8").split("\n"));
        assertTrue(lines.get(0).startsWith("First: HtmlTagName:b; HtmlProperyKey:null;"), lines.get(0));
        assertTrue(lines.get(0).contains("Second: KfxStyleName:font_weight; KfxStyleValueType:string; KfxStyleValue:[bold]"));
        assertTrue(lines.get(0).endsWith("Third {b}{}{display=inline, font-weight=bold}"), lines.get(0));
        // A row naming two attributes gives one mapping each, sharing its special transformer.
        assertEquals(2, lines.stream().filter(l -> l.contains("SpecialMappingClass:class com.amazon.yjhtmlmapper.transformers.WidowsOrphansTransformer")).count());
    }
}
