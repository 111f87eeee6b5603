/*
 * Checks the HtmlMapper singleton in both directions. mapElements turns an ElementStyle's tag and
 * CSS map into a list of StyledProperty values for a document, collecting ConversionError entries
 * in the list it is given. reverseMap turns such a list back into element styles. Further cases
 * cover the single CSS name of a property key, argument checks, and the sizing entries added for
 * an img width and for a page-aligned div.
 */
package com.amazon.yjhtmlmapper.mapping2;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.amazon.document.model.enums.PropertyKey;
import com.amazon.reflow.layout.DocumentFactory;
import com.amazon.reflow.layout.DocumentModel;
import com.amazon.yjhtmlmapper.errors.ConversionError;
import com.amazon.yjhtmlmapper.errors.ErrorCode;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;

class HtmlMapperTest
{
    /**
     * LinkedHashMap keeps the pairs in the order given, so the CSS input order is the same on
     * every run.
     */
    private static Map<String, String> css(String... pairs)
    {
        final Map<String, String> map = new LinkedHashMap<>();
        for (int i = 0; i < pairs.length; i += 2) {
            map.put(pairs[i], pairs[i + 1]);
        }
        return map;
    }

    @Test
    void stylesOfAnElementMapToYjPropertiesAndBack() throws Exception
    {
        final DocumentModel document = DocumentFactory.create();
        final List<ConversionError> errors = new ArrayList<>();
        final List<StyledProperty> properties = HtmlMapper.getInstance().mapElements(Arrays.asList(new ElementStyle("b",
            new LinkedHashMap<>(), css("color", "rgb(255,0,0)", "margin-top", "1.5em", "text-decoration", "underline dotted",
                "class", "note", "foo-bar", "1"))), document, errors);

        // The b tag alone adds font_weight bold at the end. The color becomes an int, 1.5em a
        // decimal with its unit, and "underline dotted" becomes underline:string:dotted.
        assertEquals("[underline:string:dotted, margin_top:decimal:1.5 em, text_color:int:4294901760, font_weight:string:bold]",
            properties.toString());
        // Of the two unmapped names, class and foo-bar, only one leads to an error.
        assertEquals(Arrays.asList(ErrorCode.NO_MAPPING_FOR_VALID_STYLE), errors.stream().map(ConversionError::getErrorCode)
            .collect(Collectors.toList()), "an unmapped style is reported unless a shipped pattern makes it ignorable");

        final List<ElementStyle> back = HtmlMapper.getInstance().reverseMap(properties, ElementType2.TEXT_CONTAINER, errors,
            document, null, null);
        // Each property comes back as its own style with no tag, the color as #ff0000, and a final
        // div entry for the text container type.
        assertEquals("[{null}{}{text-decoration=underline dotted}, {null}{}{margin-top=1.5em}, {null}{}{color=#ff0000}, "
            + "{null}{}{font-weight=bold}, {div}{}{}]", back.toString());
    }

    @Test
    void singleYjPropertiesHaveOneCssProperty() throws Exception
    {
        assertEquals("padding-top", HtmlMapper.getInstance().getCssProperty(PropertyKey.PADDING_TOP));
        // TEXT_COLOR has no single CSS property, so the lookup throws.
        assertThrows(IllegalArgumentException.class, () -> HtmlMapper.getInstance().getCssProperty(PropertyKey.TEXT_COLOR));
        // A null element list is refused with IllegalArgumentException.
        assertThrows(IllegalArgumentException.class, () -> HtmlMapper.getInstance().mapElements(null, DocumentFactory.create(), null));
    }

    @Test
    void aWidthOfAReplacedElementBringsContentBoxSizing() throws Exception
    {
        final List<ConversionError> errors = new ArrayList<>();
        final List<StyledProperty> properties = HtmlMapper.getInstance().mapElements(Arrays.asList(new ElementStyle("img",
            new LinkedHashMap<>(), css("display", "inline", "width", "50%"))), DocumentFactory.create(), errors);

        // A width on an inline img gets content_bounds sizing ahead of it, and 50% becomes 50.0
        // percent.
        assertEquals("[sizing_bounds:string:content_bounds, width:decimal:50.0 percent]", properties.toString());
        // No errors at all are expected for this input.
        assertEquals(new ArrayList<>(), errors);
    }

    @Test
    void aPageAlignedElementKeepsAWidthThatIsNoPercentage() throws Exception
    {
        final List<StyledProperty> properties = HtmlMapper.getInstance().mapElements(Arrays.asList(new ElementStyle("div",
            new LinkedHashMap<>(), css("display", "block", "-amzn-page-align", "left", "width", "300px"))), DocumentFactory.create(),
            new ArrayList<>());

        // The 300px width keeps its px unit, and the left page alignment adds a user left margin
        // of -100.0 percent after it.
        assertEquals("[sizing_bounds:string:content_bounds, width:decimal:300.0 px, yj.user_margin_left_percentage:decimal:-100.0]",
            properties.toString());
    }
}
