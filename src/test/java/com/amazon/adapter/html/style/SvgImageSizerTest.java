/*
 * Checks that SvgImageSizer.setDimensions reports success and stores the element's own pixel size
 * on the image container. The element gives 25px by 10px in its attributes and computed style,
 * while the call passes 50 and 20. The stored width of 25 and height of 10 therefore show that the
 * element's values are kept.
 */
package com.amazon.adapter.html.style;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;

import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.w3c.dom.Element;

import com.amazon.B.d.e.elements.ImageContainer;
import com.amazon.adapter.activity.task.ActivityContext;
import com.amazon.adapter.common.app.ReflowSettings;
import com.amazon.adapter.common.conversion2.ConversionContext;

/**
 * Sizing an SVG to its image container.
 */
class SvgImageSizerTest {

    @TempDir
    Path dir;

    @Test
    void computedPixelSizeIsStoredAsGiven() throws Exception {
        // An empty file name and an ActivityContext built with null are all the context this test
        // needs.
        ConversionContext context = ConversionContext.create(dir.toString(), dir.toString(), "",
                new ReflowSettings(), new ActivityContext(null));
        Element img = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument().createElement("img");
        img.setAttribute("width", "25px");
        img.setAttribute("height", "10px");
        img.setAttribute("computedstyle", "width: 25px; height: 10px");
        ImageContainer container = context.getBookFactory().createFeatureSet();

        assertTrue(new SvgImageSizer(context.getRenderContext()).setDimensions(new StyledNode(img), 50, 20, container));
        assertEquals(25.0, container.getAttributes().getProperty("width").getMeasure().getValue());
        assertEquals(10.0, container.getAttributes().getProperty("height").getMeasure().getValue());
    }
}
