/*
 * Checks that InlineImageNormalizer writes no height for an image styled with a 24pt width when
 * its resource gives a width of 120 but no height.
 */
package com.amazon.yj.i.f.a.listindent;

import static org.junit.jupiter.api.Assertions.assertNull;

import com.amazon.B.d.e.elements.ImageContainer;
import com.amazon.book.document.model.view.ViewSource;
import com.amazon.content.resource.Resource;
import com.amazon.document.model.enums.PropertyKey;
import com.amazon.document.model.enums.ResourceFormat;
import com.amazon.document.model.enums.UnitType;
import com.amazon.f.stylecache.StyleCacheManager;
import com.amazon.reflow.layout.BookDocument;
import com.amazon.yj.i.f.normalize.UnitNormalizerConfig;
import com.amazon.yj.i.f.normalizer.metrics.StyleMetrics;
import com.amazon.yj.style.computed.ComputedStyle;

import org.junit.jupiter.api.Test;

class InlineImageNormalizerTest {

    @Test
    void writesNoHeightForAWidthWhenTheResourceHeightIsUnknown() {
        BookDocument book = new BookDocument();
        Resource resource = book.getModelFactory().createExternalResource("pic", ResourceFormat.PNG, "pic.png");
        // Only RESOURCE_WIDTH is set. Without RESOURCE_HEIGHT, the image's width-to-height ratio
        // cannot be known.
        resource.getProperties().setProperty(PropertyKey.RESOURCE_WIDTH, book.getValueFactory().createLongValue(120));
        ImageContainer image = book.getModelFactory().createFeatureSet();
        image.setResource(resource);
        ViewSource style = book.getModelFactory().createStyle("image");
        style.getDescriptor().setProperty(PropertyKey.WIDTH, book.getValueFactory().createMeasure(24, UnitType.UNIT_POINT));
        image.setStyleSheet(style);

        ComputedStyle computed = new ComputedStyle();
        // The computed style supplies a 1em font size and a 50% width as the surroundings that the
        // point width is normalized against.
        computed.setProperty(PropertyKey.FONT_SIZE, book.getValueFactory().createMeasure(1, UnitType.UNIT_EM));
        computed.setProperty(PropertyKey.WIDTH, book.getValueFactory().createMeasure(50, UnitType.UNIT_PERCENT));

        new InlineImageNormalizer(book, new StyleCacheManager(book), new StyleMetrics(), new UnitNormalizerConfig(false))
                .normalize(image, computed);

        // HEIGHT must still be absent from the style sheet after normalizing, rather than set to a
        // value made up without a known resource height.
        assertNull(image.getStyleSheet().getDescriptor().getProperty(PropertyKey.HEIGHT));
    }
}
