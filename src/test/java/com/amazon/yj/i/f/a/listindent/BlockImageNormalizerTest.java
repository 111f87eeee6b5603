/*
 * Tests BlockImageNormalizer in two cases. In one, a pixel width on an image under a zero-width
 * parent is rewritten as a percentage of the width left beside the image's margin. In the other,
 * an image with only a pixel height and a resource of unknown size gets no width written.
 */
package com.amazon.yj.i.f.a.listindent;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import com.amazon.B.d.e.elements.ImageContainer;
import com.amazon.book.document.model.view.ViewSource;
import com.amazon.context.factory.ErrorReport;
import com.amazon.document.model.enums.PropertyKey;
import com.amazon.document.model.enums.ResourceFormat;
import com.amazon.document.model.enums.UnitType;
import com.amazon.f.stylecache.StyleCacheManager;
import com.amazon.logging.MessageLoaderFactory;
import com.amazon.reflow.layout.BookDocument;
import com.amazon.yj.i.f.normalize.UnitNormalizerConfig;
import com.amazon.yj.i.f.normalizer.metrics.StyleMetrics;
import com.amazon.yj.style.computed.ComputedStyle;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

class BlockImageNormalizerTest {

    /**
     * ErrorReport and the message loader are shared, so the report turned on in the first test is
     * cleared after each test.
     */
    @AfterEach
    void reset() {
        ErrorReport.reset();
        MessageLoaderFactory.getInstance().clear();
    }

    @Test
    void sizesAnImageInAZeroWidthParentAgainstTheWidthLeftBesideItsMargins() {
        ErrorReport.getInstance(true);
        BookDocument book = new BookDocument();
        // createFeatureSet is the factory call that yields the ImageContainer used here.
        ImageContainer image = book.getModelFactory().createFeatureSet();
        ViewSource style = book.getModelFactory().createStyle("image");
        style.getDescriptor().setProperty(PropertyKey.WIDTH, book.getValueFactory().createMeasure(300, UnitType.UNIT_PIXEL));
        image.setStyleSheet(style);

        // The computed styles form a chain: grandparent at 100%, parent at 0%, and the image's own
        // style with a 20% left margin. With the parent's width at zero, the expected value is
        // taken against the grandparent's full width.
        ComputedStyle grandParent = new ComputedStyle();
        grandParent.setProperty(PropertyKey.WIDTH, book.getValueFactory().createMeasure(100, UnitType.UNIT_PERCENT));
        ComputedStyle parent = new ComputedStyle(grandParent);
        parent.setProperty(PropertyKey.WIDTH, book.getValueFactory().createMeasure(0, UnitType.UNIT_PERCENT));
        ComputedStyle computed = new ComputedStyle(parent);
        // The 20% margin leaves 100 - 20 = 80% for the image, so the 58.594% the image takes of
        // the full width becomes 58.594 / 0.8 = 73.242%.
        computed.setProperty(PropertyKey.MARGIN_LEFT, book.getValueFactory().createMeasure(20, UnitType.UNIT_PERCENT));

        new BlockImageNormalizer(book, new StyleCacheManager(book), new StyleMetrics(), new UnitNormalizerConfig(false))
                .normalize(image, computed);

        // 300px take 58.594% of the full width, so 73.242% of the 80% left beside the margin
        assertEquals(73.242, image.getStyleSheet().getDescriptor().getProperty(PropertyKey.WIDTH).getMeasure().getValue(), 0.001);
    }

    @Test
    void leavesAnImageWithOnlyAHeightAsItIsWhenTheResourceSizeIsUnknown() {
        BookDocument book = new BookDocument();
        ImageContainer image = book.getModelFactory().createFeatureSet();
        // The resource is made without RESOURCE_WIDTH or RESOURCE_HEIGHT, so its size is unknown.
        image.setResource(book.getModelFactory().createExternalResource("pic", ResourceFormat.PNG, "pic.png"));
        ViewSource style = book.getModelFactory().createStyle("image");
        style.getDescriptor().setProperty(PropertyKey.HEIGHT, book.getValueFactory().createMeasure(100, UnitType.UNIT_PIXEL));
        image.setStyleSheet(style);

        ComputedStyle parent = new ComputedStyle();
        parent.setProperty(PropertyKey.WIDTH, book.getValueFactory().createMeasure(100, UnitType.UNIT_PERCENT));

        new BlockImageNormalizer(book, new StyleCacheManager(book), new StyleMetrics(), new UnitNormalizerConfig(false))
                .normalize(image, new ComputedStyle(parent));

        // Only HEIGHT was set, and no ratio is known to derive a width from it, so WIDTH must stay
        // absent.
        assertNull(image.getStyleSheet().getDescriptor().getProperty(PropertyKey.WIDTH));
    }
}
