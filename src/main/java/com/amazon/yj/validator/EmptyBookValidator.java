package com.amazon.yj.validator;

import com.amazon.B.d.e.elements.ChoiceContainer;
import com.amazon.B.d.e.elements.ImageContainer;
import com.amazon.B.d.e.elements.ResourceGroupContainer;
import com.amazon.B.d.e.elements.ResourceListHolder;
import com.amazon.B.d.e.elements.ScrollableContainer;
import com.amazon.yj.container.util.ContainerUtils;
import com.amazon.conversion.errors.MessageCode;
import com.amazon.document.model.enums.ContentKind;
import com.amazon.error.LogShortcuts;
import com.amazon.yj.processing.StyleProcessorBase;

/**
 * Reports a book with nothing to show: no visible text, image, drawing, video or audio.
 */
public class EmptyBookValidator extends StyleProcessorBase {
    /**
     * Starts false, and the visits only ever set it to true.
     */
    private boolean hasContent = false;

    @Override
    public boolean visitLink(ScrollableContainer text) {
        // A text of its own is visible unless blank, a list of texts by its children; a storyline
        // holder has its texts visited on their own.
        if (text.getContainerId() == ContentKind.CONTENT) {
            // |= keeps the flag once set, so a later blank text cannot clear it; other container
            // kinds add nothing here.
            hasContent |= !ContainerUtils.isEmptyTextContent(text, false);
        } else if (text.getContainerId() == ContentKind.CONTENT_LIST || text.getContainerId() == ContentKind.EMPTY) {
            hasContent |= ContainerUtils.hasVisibleText(text);
        }
        return true;
    }

    @Override
    public boolean visitSpacer(ImageContainer image) {
        // Reaching this visit at all is enough to mark the book as having content.
        hasContent = true;
        return true;
    }

    @Override
    public boolean visitHeader(ChoiceContainer drawing) {
        hasContent = true;
        return true;
    }

    @Override
    public boolean visitFooter(ResourceGroupContainer video) {
        hasContent = true;
        return true;
    }

    @Override
    public boolean visitResourceList(ResourceListHolder audio) {
        hasContent = true;
        return true;
    }

    @Override
    public void process() {
        // Logged once, after the whole book has been visited; one visible item anywhere suppresses
        // it.
        if (!hasContent) {
            LogShortcuts.log(MessageCode.YJ_VALIDATOR_ERROR_EMPTY_BOOK);
        }
    }
}
