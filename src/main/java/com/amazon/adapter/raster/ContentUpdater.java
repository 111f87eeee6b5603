package com.amazon.adapter.raster;

import com.amazon.B.d.e.elements.Container2;
import com.amazon.B.d.e.elements.ImageContainer;
import com.amazon.B.d.e.elements.ItemHolder;
import com.amazon.B.d.e.elements.StoryLineHolder2;
import com.amazon.adapter.font.ImageResourceFactory;
import com.amazon.adapter.html.style.ConversionUtils;
import com.amazon.book.factory.ValueFactory;
import com.amazon.book.model.ContentItem;
import com.amazon.book.model.SectionItem;
import com.amazon.conversion.errors.MessageCode;
import com.amazon.content.resource.Resource;
import com.amazon.document.model.enums.ContentKind;
import com.amazon.document.model.enums.ElementType2;
import com.amazon.document.model.enums.PropertyKey;
import com.amazon.document.model.enums.UnitType;
import com.amazon.document.model.enums.ValueType;
import com.amazon.document.model.value.BooleanValue;
import com.amazon.document.model.value.PropertyValue2;
import com.amazon.error.CheckedLoggingException;
import com.amazon.error.LogUtil;
import com.amazon.h.constants.ConversionConstants;
import com.amazon.rasterizer.RasterElementType;
import com.amazon.rasterizer.cache.BatchRegistry;
import com.amazon.rasterizer.cache.RasterContext;
import com.amazon.rasterizer.model.RasterRequest;
import com.amazon.rasterizer.model.WorkList;
import com.amazon.reflow.layout.ReadingOrder;
import com.amazon.reflow.layout.Section;
import com.amazon.yj.optimiser.ContainerRemapper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Set;

import org.apache.commons.lang.Validate;

/**
 * Replaces rasterized NODE and TRUNCATED_TABLE items with image content, then commits the layout
 * remapping.
 */
public class ContentUpdater {

    private final BatchRegistry batchRegistry;

    private final RasterContext config;

    private final ImageResourceFactory resourceFactory;

    private final ContainerRemapper layout;

    private final ResourceUpdater resourceUpdater;

    /**
     * Create a ContentUpdater that replaces rasterized nodes in the document with image resources.
     */
    public ContentUpdater(BatchRegistry batchRegistry, RasterContext config, ImageResourceFactory resourceFactory) {
        this.batchRegistry = batchRegistry;
        this.config = config;
        this.resourceFactory = resourceFactory;
        this.layout = new ContainerRemapper(this.config.getResourceManager());
        this.resourceUpdater = new ResourceUpdater(resourceFactory);
    }

    /**
     * Replace the nodes with rasterized blocks
     * 
     * @throws CheckedLoggingException for any issues updating TreeNodes
     */
    public void update() throws CheckedLoggingException {

        WorkList worklist = batchRegistry.getEngine();
        boolean hasLargeDataTable = false;
        for (RasterRequest request : worklist.getRequests()) {
            if (request.getJsRasterizerType() != RasterElementType.NODE
                    && request.getJsRasterizerType() != RasterElementType.TRUNCATED_TABLE) {
                continue;
            }

            // One truncated table in any request marks the whole document as having a large data
            // table.
            if (RasterElementType.TRUNCATED_TABLE.equals(request.getJsRasterizerType())) {
                hasLargeDataTable = true;
            }

            for (ContentItem item : (Set<ContentItem>) batchRegistry.getBatches().get(request)) {
                Resource resource = resourceUpdater.updateResource(item, request);

                // Update the node
                if (item instanceof Container2) {
                    updateNode((Container2) item, resource, request);
                } else {
                    LogUtil.log(MessageCode.YJRASTERIZER_ERROR_UNABLE_TO_UPDATE_YJ);
                }
            }
        }
        // The flag is written even when false, so it always reflects this run.
        this.config.getResourceManager().getDefaultSettings()
                .putMetadata(ConversionConstants.HAS_LARGE_DATA_TABLE, new BooleanValue(hasLargeDataTable));
        // Commit only after every node is remapped.
        layout.commit();
    }

    /**
     * Process a node, dispatching to elements vs tables
     * 
     * @param node
     * @param resource
     * @param request
     * @throws CheckedLoggingException
     */
    private void updateNode(Container2 node, Resource resource, RasterRequest request) throws CheckedLoggingException {
        if (node.getContainerType() == ElementType2.TABLE) {
            updateTable((ItemHolder) node, resource, request);
        } else {
            updateElement(node, resource, request);
        }
    }

    /**
     * Update a table: set the raster image on the truncated alternate content, a missing image on the complete
     * alternate content, and record the truncated bounds from the request.
     * 
     * @param node , the ItemHolder containing the table
     * @param resource containing the image resource for the table
     * @throws CheckedLoggingException
     */
    private void updateTable(ItemHolder node, Resource resource, RasterRequest request) throws CheckedLoggingException {

        PropertyValue2 annotations = node.getProperties().getProperty(PropertyKey.ANNOTATION);
        // Tables reaching here must carry an ANNOTATION property; an empty annotation list leaves
        // the table unchanged.
        Validate.notNull(annotations);
        List<PropertyValue2> list = annotations.getList();
        if (1 > list.size()) {
            return;
        }
        // 0th entry for truncated table
        PropertyValue2 altProp = list.get(0).getComposite().getProperty(PropertyKey.ALT_CONTENT);
        Validate.notNull(altProp);
        ContentItem alt = altProp.getReference();

        // Find the image in the tree and set it to the raster resource
        ImageContainer image = (ImageContainer) resourceUpdater.findDescendant(alt, ElementType2.IMAGE);
        // The truncated alternate shows the raster image.
        image.setResource(resource);

        if (1 < list.size()) {
            // 1st entry for complete table
            PropertyValue2 completeAltProp = list.get(1).getComposite()
                    .getProperty(PropertyKey.ALT_CONTENT);
            Validate.notNull(completeAltProp);
            ContentItem completeAlt = completeAltProp.getReference();

            // Find the image in the tree and set it to MissingImage
            ImageContainer completeImage = (ImageContainer) resourceUpdater.findDescendant(completeAlt,
                    ElementType2.IMAGE);
            // A failure to get the missing-image resource is logged, and the complete alternate
            // keeps its existing image.
            try {
                completeImage.setResource(resourceFactory.getMissingImageResource());
            } catch (Exception exception) {
                LogUtil.log(MessageCode.YJ_ADAPTER_ERROR_INTERNAL);
            }
        }
        // Populate the internal alt table with raster id's from the request
        ValueFactory valueFactory = config.getResourceManager().getValueFactory();
        // Each id from the rasterizer output is stored as a string in TRUNCATED_BOUNDS on the
        // table inside the truncated alternate.
        List<String> bounds = Arrays.asList(request.getOutput().getResultFiles());
        List<PropertyValue2> startEndSections = new ArrayList<PropertyValue2>();
        for (String value : bounds) {
            startEndSections.add(valueFactory.createStringValue(value));
        }
        ItemHolder table = (ItemHolder) resourceUpdater.findDescendant(altProp.getReference(), ElementType2.TABLE);
        table.getProperties().setProperty(PropertyKey.TRUNCATED_BOUNDS, valueFactory.createListValue(startEndSections));
    }

    private void updateElement(Container2 node, Resource resource, RasterRequest request) {
        // Non-image nodes are replaced by a new null image that receives the resource below.
        ImageContainer image = this.config.getResourceManager().getModelFactory().createFeatureSet();
        if (node.getContainerType() == ElementType2.IMAGE) {
            image = (ImageContainer) node;

            // edge case: image alone in a box under a storyline; style the box and, outside the main storyline,
            // give it margins
            Container2 child = image.getParent();
            // Applies only when the image's box is the storyline's sole child.
            if (child.getContainerType() == ElementType2.BOX
                    && child.getParent().getContainerType() == ElementType2.STORYLINE
                    && child.getParent().getChildCount() == 1) {
                if (child.getStyleSheet() == null) {
                    child.setStyleSheet(this.config.getResourceManager().getModelFactory()
                            .createStyle("Style_" + child.getId()));
                }
                Container2 parent = child.getParent();
                // The main storyline is taken from the first content item of the first section of
                // the first reading order; boxes in any other storyline get 2.6 line-height
                // margins top and bottom.
                ReadingOrder readingOrder = config.getResourceManager().getReadingOrders().get(0);
                Section section = readingOrder.getSections().get(0);
                SectionItem sectionNode = section.getContents().get(0);
                StoryLineHolder2 mainStoryLine = (StoryLineHolder2) sectionNode.getContainer();
                if (mainStoryLine.getStoryLine() != parent) {
                    child.getStyleSheet().getProperties()
                            .setProperty(PropertyKey.MARGIN_TOP,
                                    config.getResourceManager().getValueFactory()
                                            .createDoubleValueWithUnit(2.6, UnitType.UNIT_LINE_HEIGHT));
                    child.getStyleSheet().getProperties()
                            .setProperty(PropertyKey.MARGIN_BOTTOM,
                                    config.getResourceManager().getValueFactory()
                                            .createDoubleValueWithUnit(2.6, UnitType.UNIT_LINE_HEIGHT));
                }
            }
        }

        // now we have an image to replace
        image.setResource(resource);

        // save alt text on the image
        PropertyValue2 alt = node.getMetadata().getProperty("alt-text");
        String altText = "";
        // Alt text is copied only when it is a string, and it is truncated first.
        if (alt != null && alt.getType() == ValueType.VALUE_TYPE_STRING) {
            altText = ConversionUtils.truncateAltText(alt.getString());
            image.getProperties().setProperty(PropertyKey.ALT_TEXT,
                    config.getResourceManager().getValueFactory().createStringValue(altText));
        }

        Container2 parent = node.getParent();
        // in a content list parent, replace the node with the image at the same position
        if (parent.getContainerId() == ContentKind.CONTENT_LIST) {
            // containerIndex ends as the node's position, or the child count if absent, in which
            // case the image is appended at the end.
            int containerIndex = 0;
            List<Container2> children = parent.getChildren2();
            for (Container2 c : children) {
                if (!c.equals(node)) {
                    ++containerIndex;
                } else {
                    break;
                }
            }
            // The index is computed before removal, so the image is inserted where the node was.
            parent.removeChild(node);
            if (containerIndex >= children.size()) {
                parent.addChild(image);
            } else {
                parent.insertChild(image, containerIndex);
            }
        }
        // Only nodes with a layout position are remapped.
        if (layout.hasPosition(node)) {
            /* update node with new image in layout id table */
            layout.remap(node, image);
        }
    }
}
