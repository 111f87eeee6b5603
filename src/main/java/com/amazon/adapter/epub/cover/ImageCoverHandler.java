/*
 * Loads the image at the given path, records it as the document's cover image and builds its cover
 * section, adding the section, its cached reference and a cover landmark only when the book is not
 * a dual cover.
 */
package com.amazon.adapter.epub.cover;

import com.amazon.adapter.common.callback2.ThrowingAction;
import com.amazon.adapter.common.conversion2.ConversionContext;
import com.amazon.reflow.layout.Section;
import com.amazon.document.model.enums.PropertyKey;
import com.amazon.content.resource.Resource;
import com.amazon.error.CheckedLoggingException;
import com.amazon.logging.Logger2;
import com.amazon.logging.MessageLoaderFactory;
import com.amazon.conversion.errors.MessageCode;

/**
 * Builds the cover section from a cover image path.
 */
public class ImageCoverHandler implements ThrowingAction {

    private final ConversionContext                 builder;
    private final String                            imagePath;
    private final static Logger2                 LOGGER = MessageLoaderFactory.getInstance();

    public ImageCoverHandler(final ConversionContext builder, final String imagePath) {
        this.builder = builder;
        this.imagePath = imagePath;
    }

    @Override
    public void run() throws CheckedLoggingException {

        // load the cover image resource
        Resource resource = null;
        try {
            resource = this.builder.getImageResourceFactory().loadResourceOrMissing(this.imagePath, false);
        }
        catch (CheckedLoggingException e) {
            // A missing file clears the logger's error state and becomes a warning; any other load
            // failure is warned as unsupported; both end without a cover.
            if(MessageCode.YJ_ADAPTER_ERROR_FILE_NOT_FOUND.equals(e.getLevel())){
                LOGGER.getErrorState().clear();
                LOGGER.warn(MessageCode.YJ_ADAPTER_COVER_IMAGE_DOES_NOT_EXIST);
            }else{
                LOGGER.warn(MessageCode.YJ_ADAPTER_COVER_IMAGE_IS_NOT_SUPPORTED, this.imagePath);
            }
            return;
        }
        // A null resource also leaves the book without a cover.
        if (null == resource) {
            return;
        }

        // The cover metadata is set before the dual-cover check, so dual-cover books still get it.
        this.builder.getDocumentHandle().getMetadata().setProperty(PropertyKey.COVER_IMAGE, this.builder.getValueFactory().createValueFromItem(resource));

        final CoverSectionBuilder coverSectionBuilder = new CoverSectionBuilder(this.builder, resource);
        final Section coverSection = coverSectionBuilder.buildStorySection();
        
        // We don't need to add a cover to the first page of a dualcover 
        if (this.builder.getReaderSettings().isDualCover()) {
            return;
        }
        else {

            this.builder.getOrder().addSection(coverSection);
            // The section must be cached before addCoverAnchor runs, because that method reads it
            // from the content flags and returns early when it is null.
            this.builder.getContentFlags().setCoverSection(coverSection);
            CoverSectionBuilder.addCoverAnchor(this.builder);
        }
    }
}
