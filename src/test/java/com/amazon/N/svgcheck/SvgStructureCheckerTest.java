/*
 * Wraps an HTML body fragment in a minimal html document, parses it with the JDK's DOM parser and
 * asserts which SvgMatchResult SvgStructureChecker.checkSvgPattern returns.
 */
package com.amazon.N.svgcheck;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.amazon.css.encoding.SvgMatchResult;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.jupiter.api.Test;

class SvgStructureCheckerTest {

    private static SvgMatchResult check(String body) throws Exception {
        // The fragment must be well-formed XML, because a DOM XML parser reads it, not an HTML
        // parser.
        String html = "<html><head/><body>" + body + "</body></html>";
        return new SvgStructureChecker(DocumentBuilderFactory.newInstance().newDocumentBuilder()
                .parse(new ByteArrayInputStream(html.getBytes(StandardCharsets.UTF_8)))).checkSvgPattern();
    }

    @Test
    void acceptsOneSvgImageWithLinksUnderTheBodyAndNothingElse() throws Exception {
        String svg = "<svg viewBox='0 0 9 9'>\n <image width='9' height='9' href='c.jpg'></image>"
                + "<a href='#x'><rect x='0' y='0' width='1' height='1'/></a></svg>";
        // Surrounding whitespace or a wrapping div still counts as a match.
        assertEquals(SvgMatchResult.SVG_WITH_PATTERN_MATCH, check(" " + svg + " "));
        assertEquals(SvgMatchResult.SVG_WITH_PATTERN_MATCH, check("<div>" + svg + "</div>"));
        assertEquals(SvgMatchResult.NO_SVG_TAG_FOUND, check("<p>text</p>"));
        // Two svgs, or an svg followed by other content, is a mismatch; so is an svg with a link
        // but no image.
        assertEquals(SvgMatchResult.SVG_WITH_PATTERN_MISMATCH, check(svg + svg));
        assertEquals(SvgMatchResult.SVG_WITH_PATTERN_MISMATCH, check(svg + "<p>more</p>"));
        assertEquals(SvgMatchResult.SVG_WITH_PATTERN_MISMATCH, check("<svg><a href='#'><rect/></a></svg>"));
    }
}
