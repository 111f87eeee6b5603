/*
 * Narrows StyleValueCollector to left and right margins. It counts the current margins only for
 * containers drawn with a background color, background image or border, weighted by the characters
 * of their content-kind text and list-item children. Layout elements are always checked. Links are
 * checked only when they are not storylines and their style sheet has a background image.
 * applyCountToProperties is overridden to skip counting whenever PropertyResolver.hasAnyValue
 * holds for the style.
 */
package com.amazon.fixer.collect;

import com.amazon.B.d.e.elements.Container2;
import com.amazon.B.d.e.elements.LayoutContainer;
import com.amazon.B.d.e.elements.ScrollableContainer;
import com.amazon.B.d.e.elements.TextGroupContainer;
import com.amazon.document.model.enums.ContentKind;
import com.amazon.document.model.enums.ElementType2;
import com.amazon.document.model.enums.PropertyKey;
import com.amazon.reflow.layout.DocumentModel;
import com.amazon.yj.style.computed.ComputedStyle;
import com.amazon.style.ImageStyles;
import com.amazon.Q.para.spacing.PropertyResolver;
import com.amazon.conversion.errors.MessageCode;
import com.amazon.logging.Logger2;
import com.amazon.logging.MessageLoaderFactory;
import com.amazon.fixer.constants.FixerConstants;

import java.util.ArrayList;

public class MarginValueCollector extends StyleValueCollector {
    private final static Logger2 LOGGER = MessageLoaderFactory.getInstance();

    public MarginValueCollector(DocumentModel documentModel, boolean compactMode) {
        // Builds a list from the shared margin set, so the base class's containsAll checks on
        // MARGIN_PROPERTIES pass and its margin-only bookkeeping runs as well.
        super(documentModel, new ArrayList<>(FixerConstants.MARGIN_PROPERTIES), compactMode);
    }

    @Override
    public boolean visitLink(ScrollableContainer container) {
        super.visitLink(container);

        // Storyline links are never counted here, though the base visit above has already run for
        // them.
        if (container.getContainerId() == ContentKind.STORYLINE) {
            return true;
        }
        if (ImageStyles.getBackgroundImage(container.getStyleSheet()) != null) {
            computeStyleEventsUnused(container);
        }
        return true;
    }

    @Override
    public boolean visitElement(LayoutContainer element) {
        super.visitElement(element);
        computeStyleEventsUnused(element);
        return true;
    }

    /**
     * Sums the lengths of content-kind text and list-item children, and recurses into content-list
     * children. Each recursive call checks the same current style and may record its own separate
     * count. For example, text children of lengths 10 and 5 give 15 characters.
     */
    private void computeStyleEventsUnused(Container2 container) {
        if (container == null) {
            return;
        }
        int charactersAttached = 0;
        for (Container2 child : container.getChildren2()) {
            if (ElementType2.TEXT.equals(child.getContainerType()) && child.getContainerId() == ContentKind.CONTENT) {
                charactersAttached += ((ScrollableContainer) child).getLength();
            } else if (ElementType2.LIST_ITEM.equals(child.getContainerType())
                    && child.getContainerId() == ContentKind.CONTENT) {
                charactersAttached += ((TextGroupContainer) child).getLength();
            }
            if (ContentKind.CONTENT_LIST.equals(child.getContainerId())) {
                computeStyleEventsUnused(child);
            }
        }
        // Only boxes that visibly frame their content contribute margin counts; other containers
        // are ignored whatever their length.
        if (getCurrentStyle().getHasBackgroundColor() || getCurrentStyle().getHasBackgroundImage()
                || getCurrentStyle().getHasBorder()) {
            applyCountToProperties(getCurrentStyle(), charactersAttached);
        }
    }

    @Override
    protected void applyCountToProperties(ComputedStyle contentStyle, int charactersAttached) {
        if (PropertyResolver.hasAnyValue(contentStyle)) {
            LOGGER.info(MessageCode.YJREADER_CONTROL_FIXER_GENERAL_INFO, "Skipping finder for margins");
            return;
        }
        for (PropertyKey property : getProperties()) {
            recordPropertyValue(contentStyle, charactersAttached, property);
        }
    }
}
