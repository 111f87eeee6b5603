/*
 * Base for list transforms: the constructor names four list properties to preserve, and after the
 * inherited processDone the element's list-style-image CSS value is resolved against the current
 * resource and loaded as an image. The image becomes a composite value holding resource name,
 * height and width, written with a list style of image onto the first container entry's debug
 * info. A null, none, initial or unloadable image leaves that container untouched.
 */
package com.amazon.adapter.common.transform2;

import java.util.ArrayList;

import org.apache.commons.lang3.StringUtils;

import com.amazon.adapter.html.style.ConversionUtils;
import com.amazon.adapter.html.style.StyledNode;
import com.amazon.content.resource.Resource;
import com.amazon.document.model.enums.PropertyKey;
import com.amazon.document.model.enums.UnitType;
import com.amazon.book.factory.ValueFactory;
import com.amazon.document.model.value.PropertyValue2;
import com.amazon.document.model.value.PropertyMap;
import com.amazon.error.CheckedLoggingException;
import com.amazon.logging.Logger2;
import com.amazon.logging.MessageLoaderFactory;
import com.amazon.anchor.Anchor;
import com.amazon.context.factory.SourceMap;
import com.amazon.yj.reflow.ContentFeatureVersion;
import com.amazon.math.UnitResolver;
import com.amazon.kfx.features.Pair;

/**
 * Abstract base class for list style transforms. Keeps the list properties and applies the
 * list-style-image of the element.
 */
public abstract class ListStyleImage extends BlockElementHandler {
    private static final Logger2 resolver = MessageLoaderFactory.getInstance();

    public ListStyleImage(StyledNode node, NodeRendererFactory factory, RenderContext context) {
        super(node, factory, context);
        // A new list is assigned after the super constructor, so these four keys are the only
        // preserved styles for a list transform.
        this.preservedStyles = new ArrayList<>();
        this.preservedStyles.add(PropertyKey.LIST_STYLE);
        this.preservedStyles.add(PropertyKey.LIST_START_OFFSET);
        this.preservedStyles.add(PropertyKey.LIST_STYLE_POSITION);
        this.preservedStyles.add(PropertyKey.LIST_INDENT);
    }

    @Override
    public void processDone() throws CheckedLoggingException {
        super.processDone();
        // This runs after the inherited processing, and when no image loads nothing here is
        // written.
        this.applyListStyleImage();
    }

    private void applyListStyleImage() throws CheckedLoggingException {
        Resource imageResource = this.loadListStyleImage();
        if( imageResource == null ) {
            return; // Can't update image without resource
        }

        ValueFactory factory = this.context.getBookContext().getValueFactory();
        PropertyValue2 resourceName = factory.createValueFromItem(imageResource);
        PropertyValue2 type = factory.createStringValue("image");
        PropertyValue2 composite = factory.createEmptyValue();
        PropertyMap imageSetup = composite.getComposite();
        imageSetup.setProperty(PropertyKey.RESOURCE_NAME, resourceName);

        // Set height, width, based on the resource intrinsic properties
        imageSetup.setProperty(PropertyKey.HEIGHT, this.computeImageSize(factory, imageResource, PropertyKey.RESOURCE_HEIGHT));
        // Height and width are computed the same way, each from the matching intrinsic resource
        // property.
        imageSetup.setProperty(PropertyKey.WIDTH, this.computeImageSize(factory, imageResource, PropertyKey.RESOURCE_WIDTH));

        // Push data to target
        PropertyMap target = this.getFirstContainerEntry().getKey().getDebugInfo();
        target.setProperty(PropertyKey.LIST_STYLE_IMAGE, composite);
        // LIST_STYLE is set to the string image alongside the composite, replacing any earlier
        // value under that key.
        target.setProperty(PropertyKey.LIST_STYLE, type);
    }

    private PropertyValue2 computeImageSize(ValueFactory factory, Resource imageResource, PropertyKey targetKey) {

        // The intrinsic size is stored as a long and becomes a double, e.g. 24 becomes 24.0
        // pixels.
        Double magnitude = Double.parseDouble(String.valueOf(imageResource.getProperties().getProperty(targetKey).getLong()));
        UnitType unit = UnitType.UNIT_PIXEL;
        Pair<Double, UnitType> sizeTuple = null;
        // A conversion is looked up only when text is not allowed; e.g. 24 px becomes 24 times the
        // returned factor in the returned unit, and stays 24 px when no pair comes back.
        if(!this.context.getBookContext().isTextAllowed()){
            sizeTuple = UnitResolver.lookupUnitFactor(unit, this.context.getBookContext().getReaderSettings().isFixedLayout());
        }

        if (sizeTuple != null) {
            magnitude *= sizeTuple.getFirst();
            unit = sizeTuple.getSecond();
        }

        return factory.createDoubleValueWithUnit(magnitude, unit);
    }

    /**
     * Loads the image named by the element's list-style-image property.
     * @return the loaded image, or null when there is none or it can't be loaded.
     */
    private Resource loadListStyleImage() throws CheckedLoggingException {
        Resource imageResource = null;
        String imagePath = this.element.getStyleMap().get("list-style-image");
        // Null, none and initial, with surrounding spaces ignored, all mean no image; e.g. " none
        // " trims to none and returns null.
        if (imagePath == null || imagePath.trim().equals("none") || imagePath.trim().equals("initial")) {
            return null;
        }

        imagePath = ConversionUtils.extractCssUrl(imagePath.trim());
        if (StringUtils.isEmpty(imagePath)) {
            return null;
        }

        // Record use of the reflow-style feature before loading the image
        Anchor providingResource = SourceMap.getInstance().createSource(this.getContainer(), 0);
        // The feature is registered before resolving and loading, so it is recorded even when
        // loading then fails and null is returned.
        this.context.getBookContext().getFeatureSet().register("reflow-style",
                new ContentFeatureVersion(2, 0), providingResource.resolve());

        try {
            // The path is resolved relative to the current resource's item id; any exception while
            // resolving or loading yields null, so the image is skipped instead of failing the
            // transform.
            imagePath = ConversionUtils.resolveLinkPath(this.context.getResource().getItemId(), imagePath);
            imageResource = this.getBookState().getImageResourceFactory().loadResourceOrMissing(imagePath, false);
        } catch (Exception ex) {
            return null;
        }

        return imageResource;
    }
}
