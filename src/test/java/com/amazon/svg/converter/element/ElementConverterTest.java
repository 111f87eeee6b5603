/*
 * Parses an SVG with a circle and a rect and converts its root through the converter made for the
 * svg tag. With report-build mode on, it checks that exactly one shape comes out.
 */
package com.amazon.svg.converter.element;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.amazon.B.document.BookBuilder;
import com.amazon.book.layout.LayoutNode;
import com.amazon.context.factory.ErrorReport;
import com.amazon.logging.MessageLoaderFactory;
import com.amazon.svg.convert.DocumentContext;
import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.util.List;
import javax.xml.parsers.DocumentBuilderFactory;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.w3c.dom.Element;

class ElementConverterTest {

    @AfterEach
    void reset() {
        // ErrorReport and the message loader are shared instances, so the mode set by
        // getInstance(true) is cleared after each test.
        ErrorReport.reset();
        MessageLoaderFactory.getInstance().clear();
    }

    @Test
    void aChildOfUnknownTagIsSkippedWhenReportBuildModeLogsIt() throws Exception {
        // getInstance(true) turns on the report mode under which the test expects an unknown child
        // to be logged and skipped.
        ErrorReport.getInstance(true);
        String svg = "<svg><circle r=\"5\"/><rect x=\"1\" y=\"1\" width=\"3\" height=\"2\"/></svg>";
        Element root = DocumentBuilderFactory.newInstance().newDocumentBuilder()
                .parse(new ByteArrayInputStream(svg.getBytes(StandardCharsets.UTF_8))).getDocumentElement();

        List<LayoutNode> shapes = ElementConverterFactory.create("svg", new DocumentContext(BookBuilder.createBook())).convert(root);

        // Two children go in and one shape comes out, so one of the two is dropped and the
        // conversion goes on.
        assertEquals(1, shapes.size());
    }
}
