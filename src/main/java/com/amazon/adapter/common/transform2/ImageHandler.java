/*
 * Turns an image element into an image container. processPreamble loads the resource named by src,
 * and when one is found it attaches it to imageBox and marks the container pending. handleElement
 * stores imageBox at index 0. processDone builds the style, size, alt text, SVG raster flag and
 * link registration. prepare only flushes and finish is empty, so no section items are taken or
 * returned and no frame is pushed.
 */
package com.amazon.adapter.common.transform2;

import java.util.ArrayList;
import java.util.List;

import com.amazon.adapter.html.style.StyledNode;
import com.amazon.error.CheckedLoggingException;
import com.amazon.B.d.e.elements.Container2;
import com.amazon.B.d.e.elements.ImageContainer;
import com.amazon.content.resource.Resource;
import com.amazon.book.document.model.view.ViewSource;
import com.amazon.document.model.enums.ChangeType;
import com.amazon.document.model.enums.ElementType2;
import com.amazon.document.model.enums.GraphicType;
import com.amazon.document.model.enums.ResourceFormat;

public class ImageHandler extends BlockElementHandler {
    /**
     * Nodes converted after the element itself in processDone.
     */
    private final List<StyledNode> extraChildren = new ArrayList<>();
    /**
     * The field is set up before the constructor body runs; processPreamble gives it its resource,
     * which applyImageSize reads in processDone.
     */
    protected final ImageContainer imageBox = getBookState().getBookFactory().createFeatureSet();

    public ImageHandler(StyledNode element, NodeRendererFactory registry, RenderContext context) throws CheckedLoggingException {
        super(element, registry, context);
    }

    @Override
    public void prepare() {
        // Flushes the pending state without finishing it with onFinish and without taking the
        // section's items.
        context.getStoryContext().flushPending();
    }

    @Override
    public void handleElement() {
        containers.put(imageBox, 0);
    }

    @Override
    public void processDone() throws CheckedLoggingException {
        List<StyledNode> nodes = new ArrayList<>();
        nodes.add(element);

        nodes.addAll(extraChildren);

        // The element comes first in the converted list. finishTransform with IMAGE and the
        // baseline step run only when a style was produced.
        ViewSource box = transformNodes(nodes);
        applySourceInfo(box);
        if (box != null) {
            ViewSource styledBox = finishTransform(box, ElementType2.IMAGE);
            styledBox = applyBaselineStyle(styledBox, element);
            imageBox.setStyleSheet(styledBox);

        }
        // The fixed-layout size step reads getResource too, so it is skipped when none was set.
        if (imageBox.getResource() != null) {
            applyImageSize(imageBox);
        }
        applyAltText(imageBox);
        // An SVG resource gets the do-raster attribute set to true, and any other MIME type is
        // left without it.
        if (imageBox.getResource() != null && ResourceFormat.SVG.getMime().equals(imageBox.getResource().getMime())) {
            imageBox.getAttributes().setProperty("do-raster", context.getBookContext().getValueFactory().createBooleanValue(true));
        }

        if (context.getLink() != null) {
            // register the image with the enclosing link
            getBookState().getAnchorRegistry().putAnchorEntry(context.getLink(), imageBox);
        }
    }

    protected Resource loadImageResource() throws CheckedLoggingException {
        // src is resolved relative to the current resource's item id, with the element's computed
        // styles passed along.
        String srcToken = element.getAttributes().get("src");
        boolean alwaysAccept = true;
        return getBookState().getImageResourceFactory().
                loadSourcedResource(context.getResource().getItemId(), srcToken, alwaysAccept, element.getComputedStyleMap());
    }

    protected void setImageResource(Resource resource) throws CheckedLoggingException {
        // A null resource leaves imageBox without a resource and not pending, so processDone skips
        // both sizing and the raster flag.
        if(resource==null){
            return;
        }
        imageBox.setResource(resource);

        // When the story context is enabled, an ADDED image record is written at 0.
        if (context.getStoryContext().isEnabled()) {
            imageBox.getAttributes().recordObject(
                    0, GraphicType.IMAGE,
                    ChangeType.ADDED);
        }
        Container2 value = getFirstContainerEntry().getKey();
        context.getStoryContext().setPending(value);
    }

    @Override
    public void processPreamble() throws CheckedLoggingException {
        Resource resource = loadImageResource();
        setImageResource(resource);
    }

    @Override
    public void processAfter() throws CheckedLoggingException {

    }

    @Override
    public void transformChildren() throws CheckedLoggingException {

    }

    @Override
    public void finish() {

    }

}
