/*
 * Places an image element inline in the story's pending reading-order container and styles it.
 * handleElement finds or creates the pending container and registers the image container with
 * offset 0. processPreamble loads the image resource named by the src attribute and appends the
 * registered container to that pending text. processDone builds the image style and the inline
 * text style, scales em values by the inline font size, and attaches size, alt text and any link
 * or anchor. The container field is assigned only in handleElement and is cast to TextHolder
 * later, so handleElement must run before processPreamble and processDone.
 */
package com.amazon.adapter.common.transform2;

import java.util.Map;

import org.apache.commons.lang3.Validate;

import com.amazon.adapter.html.style.HtmlStyles;
import com.amazon.adapter.html.style.StyledNode;
import com.amazon.B.d.e.elements.Container2;
import com.amazon.B.d.e.elements.ImageContainer;
import com.amazon.B.d.e.elements.TextHolder;
import com.amazon.document.model.enums.ChangeType;
import com.amazon.document.model.enums.ElementType2;
import com.amazon.document.model.enums.GraphicType;
import com.amazon.document.model.enums.PropertyKey;
import com.amazon.document.model.enums.ResourceFormat;
import com.amazon.document.model.enums.UnitType;
import com.amazon.document.model.enums.ValueType;
import com.amazon.content.resource.Resource;
import com.amazon.book.document.model.view.ViewSource;
import com.amazon.book.document.model.view.ViewState;
import com.amazon.document.model.value.MeasureValue;
import com.amazon.document.model.value.PropertyIterator;
import com.amazon.document.model.value.PropertyValue2;
import com.amazon.error.CheckedLoggingException;
import com.amazon.style.IdGenerator;
import com.amazon.style.YjStyleUtils;

public class ImageTransformer extends ParagraphTransformer {

    protected Container2 container;
    /**
     * The image container is created when the field is initialized; processPreamble gives it its
     * resource, which applyImageSize reads in processDone.
     */
    protected final ImageContainer imageStyle = getBookState().getBookFactory().createFeatureSet();

    public ImageTransformer(StyledNode element, NodeRendererFactory rendererFactory,
            RenderContext context) throws CheckedLoggingException {
        super(element, rendererFactory, context);
    }

    @Override
    public void prepare() {

    }

    @Override
    public void handleElement() {
        // Reuses the story's pending container when there is one. Otherwise a new reading-order
        // container is added under the current frame node and made pending, so content that
        // follows lands in the same container.
        Container2 theContainer = context.getStoryContext().getPending();
        if (theContainer == null) {
            theContainer = getBookState().getBookFactory().createReadingOrder();
            context.getStoryContext().peekFrameNode().addChild(theContainer);
            context.getStoryContext().setPending(theContainer);
        }

        container = theContainer;
        // Registers the image container with start offset 0; processPreamble appends the first
        // registered container to the pending text.
        containers.put(imageStyle, 0);
    }

    @Override
    public void processDone() throws CheckedLoggingException {
        // transformContents yields the style for the inline text and transformSelf the image's own
        // style. Either can be null, so each later use checks for null first.
        ViewSource inlineTextAsKFXStyle = transformContents();
        ViewSource svgStyle = transformSelf();

        applySourceInfo(svgStyle);
        applyInlineRender((Container2) imageStyle);

        if (svgStyle != null) {
            svgStyle = finishTransform(svgStyle, ElementType2.IMAGE);
        }
        // When the inline style has a font size, em measures in the image style are multiplied by
        // it, keeping the image's font size. The inline style's em measures are scaled too, and
        // its FONT_SIZE is removed so the size is not applied twice. For example, a font size of
        // 1.5em and an image width of 2em give 3em. scaleEmFonts throws if the font size is not in
        // em.
        if (inlineTextAsKFXStyle != null
                && inlineTextAsKFXStyle.getDescriptor().hasProperty(PropertyKey.FONT_SIZE)) {
            svgStyle = scaleFontSize(
                    inlineTextAsKFXStyle.getDescriptor().getProperty(PropertyKey.FONT_SIZE).getMeasure(), svgStyle);
            inlineTextAsKFXStyle = scaleEmFonts(
                    inlineTextAsKFXStyle.getDescriptor().getProperty(PropertyKey.FONT_SIZE).getMeasure(),
                    inlineTextAsKFXStyle, true);
        }

        if (svgStyle != null) {
            ViewSource style = getBookState().getStyleCacheManager().getCachedStyle(svgStyle);
            imageStyle.setStyle(style);
        }

        // A missing resource means processPreamble did not attach the image, so size, alt text and
        // links are skipped.
        if (imageStyle.getResource() == null) {
            return;
        }

        applyInlineRender(imageStyle);
        applyImageSize(imageStyle);
        applyAltText(imageStyle);

        // The styled range is the single character at the end of the pending container, where
        // processPreamble appended the image.
        if ((inlineTextAsKFXStyle != null && inlineTextAsKFXStyle.getDescriptor().getKeys().size() != 0)
                || context.getLink() != null) {
            TextHolder cont = (TextHolder) container;
            ViewState span = cont.getStyleRange(cont.getLength() - 1, 1);
            if (inlineTextAsKFXStyle != null) {
                inlineTextAsKFXStyle = getBookState().getStyleCacheManager().getCachedStyle(inlineTextAsKFXStyle);
                span.setSource(inlineTextAsKFXStyle);
            }

            /* apply local anchors and links */
            if (context.getLink() != null) {
                // An unresolved link registers nothing, and returning here also skips the SVG
                // fill-opacity step below.
                if (!context.getLink().isResolved()) {
                    return;
                }

                // A floated image registers the image container itself as an anchor entry; any
                // other image registers the text span as a link entry.
                if (HtmlStyles.isFloated(element)) {
                    getBookState().getAnchorRegistry().putAnchorEntry(context.getLink(), imageStyle);
                } else {
                    getBookState().getAnchorRegistry().putLinkEntry(context.getLink(), span);
                    // if SVG image resource, then set fill-opacity 0
                    if (ResourceFormat.SVG.getMime().equals(imageStyle.getResource().getMime())) {
                        ViewSource parentStyle;
                        if (inlineTextAsKFXStyle == null) {
                            parentStyle = getBookState().getBookFactory().createStyle(IdGenerator.generateId(true));
                        } else {
                            parentStyle = YjStyleUtils.createStyleWithDefaultName(inlineTextAsKFXStyle,
                                    getBookState().getDocumentHandle());
                        }
                        parentStyle.getDescriptor().setProperty(PropertyKey.FILL_OPACITY,
                                getBookState().getValueFactory().createDoubleValue(0.0));
                        parentStyle = getBookState().getStyleCacheManager().getCachedStyle(parentStyle);
                        span.setSource(parentStyle);
                    }
                }
            }
        }
    }

    private ViewSource scaleFontSize(MeasureValue fontSize, ViewSource svgStyle) {
        return scaleEmFonts(fontSize, svgStyle, false);
    }

    /**
     * Returns the style unchanged when it is null, before any unit check. Otherwise it works on a
     * copy made by createStyleWithDefaultName and multiplies every em-measured property, including
     * an em font size, by the amount of fontSize. For example, with 0.8em a margin of 2em becomes
     * 1.6em. When removeScaledProp is true, FONT_SIZE is dropped from the copy after scaling. The
     * copy is returned through the style cache.
     */
    private ViewSource scaleEmFonts(MeasureValue fontSize, ViewSource svgStyle, boolean removeScaledProp) {
        if (svgStyle == null) {
            return svgStyle;
        }
        Validate.isTrue(fontSize.getUnit().equals(UnitType.UNIT_EM), "Fon size should be in em unit");
        double scale = fontSize.getAmount();
        ViewSource currentSvgStyle = YjStyleUtils.createStyleWithDefaultName(svgStyle,
                getBookState().getDocumentHandle());

        PropertyIterator entryIterator = currentSvgStyle.getDescriptor().getEntryIterator();
        while (entryIterator.hasNext()) {
            Map.Entry entry = (Map.Entry) entryIterator.next();
            PropertyValue2 value = (PropertyValue2) entry.getValue();
            // Only measure values in em are rescaled; other units and value types are left as they
            // are.
            if (value.getType() != ValueType.VALUE_TYPE_MEASURE) {
                continue;
            }
            MeasureValue measureValue = value.getMeasure();
            if (measureValue.getUnit() != UnitType.UNIT_EM) {
                continue;
            }
            currentSvgStyle.getDescriptor().setProperty((PropertyKey) entry.getKey(),
                    getBookState().getValueFactory().createMeasure(measureValue.getAmount() * scale, UnitType.UNIT_EM));
        }
        if (removeScaledProp) {
            currentSvgStyle.getDescriptor().removeProperty(PropertyKey.FONT_SIZE);
        }

        return getBookState().getStyleCacheManager().getCachedStyle(currentSvgStyle);
    }

    @Override
    public void processPreamble() throws CheckedLoggingException {
        // The src attribute is resolved against the item id of the resource being converted. A
        // null result leaves the image unattached, and processDone then stops after setting the
        // style.
        String localURL = element.getAttributes().get("src");
        Resource resource = getBookState().getImageResourceFactory().loadSourcedResource(context.getResource().getItemId(),
                localURL, true, element.getComputedStyleMap());
        if (resource == null) {
            return;
        }
        imageStyle.setResource(resource);

        // With change recording enabled, the length of the container's text from getText('$') is
        // the offset at which the image is recorded as added.
        if (context.getStoryContext().isEnabled()) {
            // record where the image was added
            TextHolder cont = (TextHolder) container;
            int begin = cont.getText('$').length();

            container.getAttributedText().recordObject(begin, GraphicType.IMAGE, ChangeType.ADDED);
        }
        ((TextHolder) container).appendContainer(getFirstContainerEntry().getKey());
        // SVG resources get the do-raster attribute set to true.
        if (ResourceFormat.SVG.getMime().equals(imageStyle.getResource().getMime())) {
            imageStyle.getAttributes().setProperty("do-raster",
                    context.getBookContext().getValueFactory().createBooleanValue(true));
        }

    }

    /**
     * Left empty, so the element's children are not transformed.
     */
    @Override
    public void transformChildren() throws CheckedLoggingException {
    }

    @Override
    public void processAfter() throws CheckedLoggingException {
    }
}
