package com.amazon.yj.i.f.a.listindent;

import com.amazon.reflow.layout.DocumentModel;
import com.amazon.document.model.anchor.Anchor;
import com.amazon.document.model.anchor.ContainerAnchor;
import com.amazon.content.node.Node2;
import com.amazon.content.node.TextNode2;
import com.amazon.B.d.e.elements.Container2;
import com.amazon.B.d.e.elements.ScrollableContainer;
import com.amazon.B.d.e.elements.TextHolder;
import com.amazon.document.model.enums.ContentKind;
import com.amazon.document.model.enums.ElementType2;
import com.amazon.document.model.enums.InlineType;
import com.amazon.document.model.enums.LinkType;
import com.amazon.document.model.enums.PropertyKey;
import com.amazon.book.document.model.view.ViewSource;
import com.amazon.book.document.model.view.ViewState;
import com.amazon.document.model.value.PropertyMap;
import com.amazon.error.LogShortcuts;
import com.amazon.context.factory.SourceMap;
import com.amazon.conversion.errors.MessageCode;
import com.amazon.style.ImageStyles;
import com.amazon.style.UnicodeUtils;
import com.amazon.yj.container.util.ContainerUtils;
import com.amazon.yj.event.EventUtils;
import com.amazon.yj.optimiser.ContainerRemapper;
import com.amazon.yj.style.computed.StyleComputingVisitor;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.apache.commons.lang3.StringUtils;

/**
 * Converts the leading whitespace of a text container into text indent, moving the spans and internal positions
 * accordingly.
 *
 */
public class LeadingSpaceNormalizer {
    private final ContainerRemapper layoutContext;
    private final DocumentModel document;
    private final StyleComputingVisitor styleResolver;

    private static final Set<PropertyKey> PRESERVED_PROPERTIES;
    static {
        Set<PropertyKey> props = new HashSet<PropertyKey>();
        props.addAll(ContainerUtils.BORDER_STYLE_PROPERTIES);
        props.add(PropertyKey.TEXT_BACKGROUND_COLOR);
        props.add(PropertyKey.FILL_COLOR);
        PRESERVED_PROPERTIES = Collections.unmodifiableSet(props);
    }

    public LeadingSpaceNormalizer(ContainerRemapper layoutContext, DocumentModel document, StyleComputingVisitor styleResolver) {
        this.layoutContext = layoutContext;
        this.document = document;
        this.styleResolver = styleResolver;
    }

    /**
     * Normalize leading tab or multiple space in a paragraph
     * 
     * @param txtContainer the text container
     * @param textIndent the current text indent
     * @return the text indent including the removed leading spaces
     */
    public double normalizeLeadingSpace(Container2 txtContainer, double textIndent) {
        double normalizedTextIndent = doNormalizeLeadingSpace(txtContainer, textIndent);
        if (normalizedTextIndent != textIndent) {
            return normalizedTextIndent;
        }
        return textIndent;
    }

    /**
     * Implementation for normalizeLeadingSpace()
     * 
     * @param txtContainer the text container
     * @param textIndent the current text indent
     * @return the new text indent
     */
    private double doNormalizeLeadingSpace(Container2 txtContainer, double textIndent) {

        double result = textIndent;
        if (txtContainer.getContainerType() != ElementType2.TEXT)
            return result;

        if (txtContainer.getContainerId() != ContentKind.CONTENT)
            return result;

        TextHolder textContainer = (TextHolder) txtContainer;
        List<ViewState> spans = textContainer.getViewStates();

        ViewSource inlineStyle = textContainer.getStyleSheet();
        if (inlineStyle != null) {
            PropertyMap descriptor = inlineStyle.getDescriptor();
            if (descriptor.getProperty(PropertyKey.TEXT_BACKGROUND_COLOR) != null
                || ImageStyles.hasBackgroundImage(textContainer.getStyleSheet())
                || descriptor.getProperty(PropertyKey.FILL_COLOR) != null) {
                return result;
            }
        }

        List<Node2> contents = textContainer.getNodes();
        if (contents.size() > 1) {
            return result;
        }       

        Node2 processedNode = null;        

        if (contents.isEmpty()) {
            com.amazon.anchor.Anchor source = SourceMap.getInstance().createSource(txtContainer, 0);
            LogShortcuts.log(MessageCode.YJUNITNORMALIZER_EMPTY_INLINE_CONTENT_CHUNK, source.resolve());
            return result;
        }

        processedNode = contents.get(0);

        if (!processedNode.getType().equals(InlineType.TEXT)) {
            return result;
        }
        String contentText = ((TextNode2) processedNode).getText();

        int leadingWhites = UnicodeUtils.countLeadingSpaces(contentText);

        if (leadingWhites == 0) {
            return result;
        }
        if (((ScrollableContainer) txtContainer).isScrollable()) {
            return result;
        }

        List<ViewState> viewStates = new ArrayList<ViewState>();
        if (spans != null && spans.size() > 0) {
            // Copy the spans before the text is reset.
            viewStates.addAll(spans);
            if (hasStyledChunkBefore(leadingWhites,viewStates)) {
                return result;
            }
        }

        double cssTextIndent = 0.35 * leadingWhites + textIndent;
        int logicalCharacterOffset = leadingWhites * -1;
        txtContainer.getMetadata().adjustOffsets(0, logicalCharacterOffset);
        textContainer.clear();
        String strippedText = StringUtils.substring(contentText, leadingWhites, contentText.length());
        textContainer.setText(strippedText);
        int outStripedLength = 0;
        int stripLengthInSpan = 0;
        for (ViewState viewState : viewStates) {
            if (viewState.getPageCount() + viewState.getPageIndex() <= leadingWhites) {
                continue;
            }
            
            // If span only starts before "leadingWhites", adjust start offset to 0.
            if(viewState.getPageCount() < leadingWhites) {
                outStripedLength = 0;
                stripLengthInSpan = leadingWhites - viewState.getPageCount();
            } else {
                // ELSE shift the start back by the number of stripped characters.
                outStripedLength = viewState.getPageCount() - leadingWhites;
                stripLengthInSpan = 0;
            }
            
            ViewState newState = textContainer.getStyleRange(outStripedLength, viewState.getPageIndex() - stripLengthInSpan, true);
            EventUtils.copyEvent(viewState, newState);
        }

        shiftInternalPositions(txtContainer, logicalCharacterOffset);

        result = cssTextIndent;

        return result;
    }

    /**
     * Checks whether a span starting within the leading spaces carries a preserved style or a background image.
     * 
     * @param leadingWhites number of leading spaces
     * @param viewStates spans of the text container
     * @return true if such a span exists
     */
    private boolean hasStyledChunkBefore(int leadingWhites, List<ViewState> viewStates) {
        boolean hasChunckBefore = false;

        for (ViewState viewState : viewStates) {
            ViewSource viewSource = viewState.getSource();
            if (viewState.getPageCount() >= leadingWhites) {
                break;
            }
            if (viewSource == null || (viewSource.getDescriptor() == null)) {
                continue;
            }
            if (ContainerUtils.hasAnyStyleProperty(viewSource, PRESERVED_PROPERTIES) || ImageStyles.hasBackgroundImage(viewSource)) {
                hasChunckBefore = true;
                break;
            }
        }
        return hasChunckBefore;
    }

    /**
     * Shifts the offsets of all internal positions that point into the given container
     * 
     * @param container the container whose positions are shifted
     * @param shift the number of characters to shift by
     */
    public void shiftInternalPositions(Container2 container, int shift) {
        for (Anchor anchor : document.getAnchors()) {
            if (anchor.getPosition() != LinkType.INTERNAL_POSITION) {
                continue;
            }

            ContainerAnchor containerAnchor = (ContainerAnchor) anchor;
            if (containerAnchor.getContainer().equals(container)) {
                int newOffset = containerAnchor.getOffset() + shift;

                // Clamp to the start of the container.
                if (newOffset < 0) {
                    newOffset = 0;
                }
                containerAnchor.setContainerAt((TextHolder) container, newOffset);
            }
        }

    }

}
