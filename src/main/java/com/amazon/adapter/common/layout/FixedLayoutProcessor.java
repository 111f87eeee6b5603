package com.amazon.adapter.common.layout;

import com.amazon.adapter.common.conversion2.ConversionContext;
import com.amazon.adapter.common.conversion.PageData;
import com.amazon.adapter.common.model.IntRange;
import com.amazon.adapter.common.transform2.RenderContext;
import com.amazon.adapter.html.style.ConversionUtils;
import com.amazon.B.d.e.elements.LayoutContainer;
import com.amazon.document.model.enums.PageLayout;
import com.amazon.error.CheckedLoggingException;
import com.amazon.logging.Logger;
import com.amazon.logging.MessageLoaderFactory;

import java.util.HashSet;

/**
 * Processes the documents of a fixed layout section.
 */
public class FixedLayoutProcessor extends ContentProcessor {
    private static final Logger logger = MessageLoaderFactory.getInstance();
    protected LayoutContainer layoutSettings;

    /**
     * Create a new FixedLayoutProcessor that can process fixed layout documents.
     *
     * @param context
     *            the context information about each document rendered.
     */
    public FixedLayoutProcessor(final RenderContext context) {
        super(context);
    }

    @Override
    protected void finishLayout() throws CheckedLoggingException {
        applyImageMetadata();
        applyScale();
        applyStoryLine();
        applyAdditionalSettings();
    }



    /**
     * Any additional setup for rendering this layout.
     */
    protected void applyAdditionalSettings() {
    }

    /**
     * Apply any scale logic for this section.
     */
    protected void applyScale() {
        layoutSettings.setLayoutType(PageLayout.SCALE_FIT);
    }

    @Override
    protected void applyLayout() {
        final ConversionContext book = context.getBookContext();
        // Needs the story that resetState started, and links the new layout to its root.
        layoutSettings = book.getBookFactory().createLayoutContainer();
        layoutSettings.setStoryLine(context.getStoryContext().getStory().getRoot());
        context.getStoryContext().appendNode(layoutSettings);
    }

    protected void applyImageMetadata() throws CheckedLoggingException {

        // The image size comes only from the first document, so the list must not be empty.
        final PageData spine = documents.get(0);
        final IntRange imageSize = ConversionUtils.getImageMetadata(context.getBookContext().getReaderSettings(), spine);
        ConversionUtils.applyImageSize(context, layoutSettings, imageSize);
    }

    /**
     * Registers the html and body tags with the section before the documents
     * are processed.
     */
    @Override
    protected void beforeProcess() {
        // html and body are registered before rendering so the section treats them as node ids.
        final HashSet<String> nodeIds = new HashSet<String>() {
            {
                add("html");
                add("body");
            }
        };
        context.getStoryContext().setNodeIds(nodeIds);

    }

    private void applyStoryLine() throws CheckedLoggingException {
        final LayoutContainer storyLine = ConversionUtils.getPageTemplate(context.getStoryContext().getSection());
        context.getStoryContext().pushFrame(storyLine);

    }
}
