/*
 * Writes rasterizer results back onto the content items batched for each request whose type equals
 * nodeType, which subclasses set in their constructors. For every matching request,
 * ResourceUpdater supplies the rasterized resource, or a missing-image resource on failure. Image
 * containers take that resource directly. Resource items absorb its attributes in place, so
 * whatever already refers to them sees the new image. Any other kind of item is only logged.
 */
package com.amazon.adapter.raster;

import com.amazon.B.d.e.elements.ImageContainer;
import com.amazon.adapter.font.ImageResourceFactory;
import com.amazon.book.model.ContentItem;
import com.amazon.conversion.errors.MessageCode;
import com.amazon.content.resource.Resource;
import com.amazon.document.model.enums.PropertyKey;
import com.amazon.document.model.enums.UnitType;
import com.amazon.document.model.value.PropertyIterator;
import com.amazon.document.model.value.PropertyMap;
import com.amazon.document.model.value.PropertyValue2;
import com.amazon.error.CheckedLoggingException;
import com.amazon.error.LogUtil;
import com.amazon.rasterizer.RasterElementType;
import com.amazon.rasterizer.cache.BatchRegistry;
import com.amazon.rasterizer.cache.RasterContext;
import com.amazon.rasterizer.model.RasterRequest;
import com.amazon.rasterizer.model.WorkList;

import java.util.Map;
import java.util.Set;

public class NodeConverter {
    protected final BatchRegistry batchRegistry;
    protected final ImageResourceFactory resourceFactory;
    protected final ResourceUpdater resourceUpdater;
    /**
     * Assigned by subclasses; convert skips each request whose rasterizer type is not this exact
     * value.
     */
    protected RasterElementType nodeType;
    protected RasterContext config;

    public NodeConverter(BatchRegistry batchRegistry, RasterContext config, ImageResourceFactory resourceFactory) {
        this.batchRegistry = batchRegistry;
        this.resourceFactory = resourceFactory;
        this.resourceUpdater = new ResourceUpdater(resourceFactory);
        this.config = config;
    }

    public void convert() throws CheckedLoggingException {
        WorkList worklist = batchRegistry.getEngine();
        for (RasterRequest request : worklist.getRequests()) {
            if (request.getJsRasterizerType() != nodeType) {
                continue;
            }
            // The batches map is keyed by request, and its value is cast to a set of content items
            // without a check.
            for (ContentItem item : (Set<ContentItem>) batchRegistry.getBatches().get(request)) {
                Resource resource = resourceUpdater.updateResource(item, request);
                // Update the node
                if (item instanceof ImageContainer) {
                    applyImageStyle(item, resource, request);
                } else if (item instanceof Resource) {
                    // copy the new resource's attributes, except its name, onto the original resource
                    copyAttributes(item, resource);
                } else {
                    LogUtil.log(MessageCode.YJRASTERIZER_ERROR_UNABLE_TO_UPDATE_YJ);
                }
            }
        }
    }

    /**
     * Updates the original resource in place instead of swapping it. Every property of the new
     * resource except RESOURCE_NAME overwrites the old entry under the same key, and format and
     * absolute path are copied afterwards. MIME is removed after the copy loop, so the old
     * resource ends up without MIME even when the new one had it.
     */
    protected void copyAttributes(ContentItem item, Resource resource) {
        Resource oldResource = (Resource) item;
        PropertyMap attr = oldResource.getProperties();

        PropertyIterator it = resource.getProperties().getEntryIterator();
        while (it.hasNext()) {
            Map.Entry<PropertyKey, PropertyValue2> entry = it.next();
            PropertyKey key = entry.getKey();
            if (key == PropertyKey.RESOURCE_NAME) {
                continue;
            }
            if (attr.hasProperty(key)) {
                attr.removeProperty(key);
            }
            attr.setProperty(key, entry.getValue());
        }

        oldResource.setFormat(resource.getFormat());
        oldResource.setAbsolutePath(resource.getAbsolutePath());
        oldResource.setDescription(resource.getAbsolutePath());
        oldResource.getProperties().removeProperty(PropertyKey.MIME);
    }

    /**
     * The image always takes the new resource. For popup requests, the resource also gets the
     * item's transparent_color metadata as its fill color, and a height and width of three
     * quarters of the item's height and width metadata, in pixels.
     */
    protected void applyImageStyle(ContentItem item, Resource resource, RasterRequest request) {
        ImageContainer image = (ImageContainer) item;
        image.setResource(resource);
        if (request.isRasterPopup()) {
            resource.getProperties().setProperty(PropertyKey.FILL_COLOR,
                    item.getMetadata().getProperty("transparent_color"));
            // Example: height metadata 400 and width 200 give a resource height of 300 and a width
            // of 150 pixels. Both metadata entries must exist, because getProperty results are
            // dereferenced directly.
            double scaledHeight = item.getMetadata().getProperty("height").getMeasure().getValue() * 0.75;
            double scaledWidth = item.getMetadata().getProperty("width").getMeasure().getValue() * 0.75;
            resource.getProperties().setProperty(
                    PropertyKey.RESOURCE_HEIGHT,
                    config.getResourceManager().getValueFactory()
                            .createDoubleValueWithUnit(scaledHeight, UnitType.UNIT_PIXEL));
            resource.getProperties().setProperty(
                    PropertyKey.RESOURCE_WIDTH,
                    config.getResourceManager().getValueFactory()
                            .createDoubleValueWithUnit(scaledWidth, UnitType.UNIT_PIXEL));
        }
    }
}
