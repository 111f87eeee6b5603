/*
 * Exercises StyleWrapper, which turns a set of CSS properties into the best-matching registered
 * element plus the properties that element does not already imply. The first test runs main and
 * checks the leftover it prints. The second calls wrap through the converter held by the
 * HtmlMapper singleton, once for each of three element types.
 */
package com.amazon.yjhtmlmapper.style2;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.amazon.yjhtmlmapper.mapping2.ElementStyle;
import com.amazon.yjhtmlmapper.mapping2.ElementType2;
import com.amazon.yjhtmlmapper.mapping2.HtmlMapper;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import org.junit.jupiter.api.Test;

class StyleWrapperTest
{
    @Test
    void mainWrapsABoldCentredTextIntoTheCentreTagAndPrintsWhatIsLeft() throws Exception
    {
        final PrintStream out = System.out;
        final ByteArrayOutputStream printed = new ByteArrayOutputStream();
        try {
            System.setOut(new PrintStream(printed, true, "UTF-8"));
            StyleWrapper.main(new String[0]);
        } finally {
            System.setOut(out);
        }
        // Only the weight is left, so the centring in main's input was absorbed by the element it
        // chose.
        assertEquals("font-weight : bold\n", printed.toString("UTF-8"));
    }

    @Test
    void onlyRegisteredElementsWithTheSameDisplayAreMatched() throws Exception
    {
        final StyleWrapper wrapper = HtmlMapper.getInstance().getConverter();
        final Map<String, String> css = new HashMap<>();
        css.put("text-align", "center");
        css.put("font-size", "2.0em");
        css.put("font-weight", "bold");
        // The centred, 2.0em, bold block matches h1, which absorbs size and weight and leaves
        // text-align as the only extra attribute.
        final ElementStyle block = wrapper.wrap(new ElementStyle("", null, css), ElementType2.TEXT_CONTAINER);
        assertEquals("h1", block.getKey(), "the match with most equal values wins, lengths compared as numbers");
        assertEquals("{text-align=center}", block.getAttributes().toString());

        final Map<String, String> bold = new HashMap<>();
        bold.put("font-weight", "bold");
        bold.put("text-align", "center");
        final ElementStyle span = wrapper.wrap(new ElementStyle("", null, bold), ElementType2.STYLE_EVENT_ONE_D);
        // Either bold element is accepted, since both imply the weight; text-align stays because
        // an inline match cannot absorb a block property.
        assertTrue(Set.of("b", "strong").contains(span.getKey()), "center is a block and never completes an inline element");
        assertEquals("{text-align=center}", span.getAttributes().toString());

        // Even with no properties, a list container maps to ul, and the element's own defaults,
        // margin-top among them, come back as attributes.
        final ElementStyle list = wrapper.wrap(new ElementStyle("", null, new HashMap<>()), ElementType2.LIST_CONTAINER);
        assertEquals("ul", list.getKey());
        assertEquals("0px", list.getAttributes().get("margin-top"));
    }
}
