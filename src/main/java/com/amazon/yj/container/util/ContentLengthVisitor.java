package com.amazon.yj.container.util;

import com.amazon.reflow.layout.ContentNode;
import com.amazon.reflow.layout.DocumentModel;
import com.amazon.reflow.layout.ReadingOrder;
import com.amazon.reflow.layout.Section;
import com.amazon.book.model.SectionItem;
import com.amazon.B.d.e.elements.Container2;
import com.amazon.B.d.e.elements.ImageContainer;
import com.amazon.model.document.content.container.InlineContainer;
import com.amazon.B.d.e.elements.ItemHolder;
import com.amazon.B.d.e.elements.LayoutContainer;
import com.amazon.model.document.content.container.LeafContainer;
import com.amazon.B.d.e.elements.ListContainer;
import com.amazon.model.document.content.container.ListItemContainer;
import com.amazon.B.d.e.elements.ResourceGroupContainer;
import com.amazon.B.d.e.elements.ResourceListHolder;
import com.amazon.model.document.content.container.TableBodyContainer;
import com.amazon.model.document.content.container.TableCaptionContainer;
import com.amazon.model.document.content.container.TableFooterContainer;
import com.amazon.model.document.content.container.TableHeaderContainer;
import com.amazon.model.document.content.container.TableRowContainer;
import com.amazon.model.document.content.container.TextContainer;
import com.amazon.model.document.content.container.WrapperContainer;
import com.amazon.model.document.content.markup.MarkupElement;
import com.amazon.model.document.content.text.TextBlock;
import com.amazon.model.document.content.text.TextRun;
import com.amazon.document.model.enums.ContentKind;
import com.amazon.model.document.visitor.ModelVisitor;

/**
 * Visitor that sums the lengths of content-bearing text nodes under one container. Every enter and
 * exit returns false, so the return value never asks the traversal to descend or stop; what is
 * counted depends only on which nodes the resolved node's accept call visits.
 */
public class ContentLengthVisitor implements ModelVisitor {

    /**
     * Running total that is never reset, so a second measureContent call on the same instance adds
     * to the first result. Use a fresh visitor per measurement.
     */
    private int contentLength = 0;
    private DocumentModel document;

    public ContentLengthVisitor(DocumentModel document) {
        this.document = document;
    }

    /**
     * Measure the paragraph container content
     * @param paragraphContainer, the container to be measured
     * @return the content length for the given paragraph
     */
    public int measureContent(Container2 paragraphContainer) {
        // The container is resolved through the document's node resolver before visiting, so the
        // visit runs on the resolved node rather than on the container passed in.
        this.document.getNodeResolver().resolve(paragraphContainer).accept(this);
        // Returns the accumulated total, which includes anything counted by earlier calls on this
        // instance.
        return this.contentLength;
    }

    @Override
    public boolean enter(ReadingOrder holder) {
        return false;
    }

    @Override
    public boolean exit(ReadingOrder holder) {
        return false;
    }

    @Override
    public boolean enter(Section brainTree) {
        return false;
    }

    @Override
    public boolean exit(Section brainTree) {
        return false;
    }

    @Override
    public boolean enter(SectionItem sectionItem) {
        return false;
    }

    @Override
    public boolean exit(SectionItem sectionItem) {
        return false;
    }

    @Override
    public boolean enter(ContentNode element) {
        return false;
    }

    @Override
    public boolean exit(ContentNode element) {
        return false;
    }

    @Override
    public boolean enterRoot(ContentNode root) {
        return false;
    }

    @Override
    public boolean exitRoot(ContentNode root) {
        return false;
    }

    @Override
    public boolean enter(LayoutContainer container) {
        return false;
    }

    @Override
    public boolean exit(LayoutContainer container) {
        return false;
    }

    @Override
    public boolean enter(WrapperContainer container) {
        return false;
    }

    @Override
    public boolean exit(WrapperContainer container) {
        return false;
    }

    @Override
    public boolean enter(TextContainer container) {
        // Only containers whose id is CONTENT add their length; other text containers are skipped.
        if (container.getContainerId() == ContentKind.CONTENT) {
            this.contentLength += container.getLength();
        }

        return false;
    }

    @Override
    public boolean exit(TextContainer container) {
        return false;
    }

    @Override
    public boolean enter(ListContainer container) {
        return false;
    }

    @Override
    public boolean exit(ListContainer container) {
        return false;
    }

    @Override
    public boolean enter(ListItemContainer container) {
        // List items add their length without the CONTENT check that text containers have.
        this.contentLength += container.getLength();
        return false;
    }

    @Override
    public boolean exit(ListItemContainer container) {
        return false;
    }

    @Override
    public boolean enter(ItemHolder container) {
        return false;
    }

    @Override
    public boolean exit(ItemHolder container) {
        return false;
    }

    @Override
    public boolean enter(TableCaptionContainer container) {
        return false;
    }

    @Override
    public boolean exit(TableCaptionContainer container) {
        return false;
    }

    @Override
    public boolean enter(TableHeaderContainer container) {
        return false;
    }

    @Override
    public boolean exit(TableHeaderContainer container) {
        return false;
    }

    @Override
    public boolean enter(TableBodyContainer container) {
        return false;
    }

    @Override
    public boolean exit(TableBodyContainer container) {
        return false;
    }

    @Override
    public boolean enter(TableFooterContainer container) {
        return false;
    }

    @Override
    public boolean exit(TableFooterContainer container) {
        return false;
    }

    @Override
    public boolean enter(TableRowContainer container) {
        return false;
    }

    @Override
    public boolean exit(TableRowContainer container) {
        return false;
    }

    @Override
    public boolean enter(ImageContainer container) {
        return false;
    }

    @Override
    public boolean enter(ResourceGroupContainer container) {
        return false;
    }

    @Override
    public boolean exit(ResourceGroupContainer container) {
        return false;
    }

    @Override
    public boolean enter(LeafContainer container) {
        return false;
    }

    @Override
    public boolean enter(TextRun block) {
        // Text runs and text blocks both add to the same total. If a traversal visits a block and
        // its runs, the same characters are counted twice.
        this.contentLength += block.getLength();
        return false;
    }

    @Override
    public boolean enter(TextBlock block) {
        this.contentLength += block.getLength();
        return false;
    }

    @Override
    public boolean exit(TextBlock block) {
        return false;
    }

    @Override
    public boolean enter(InlineContainer block) {
        return false;
    }

    @Override
    public boolean exit(InlineContainer block) {
        return false;
    }

    @Override
    public boolean enter(MarkupElement block) {
        return false;
    }

    @Override
    public boolean exit(MarkupElement block) {
        return false;
    }

    @Override
    public boolean enter(ResourceListHolder container) {
        return false;
    }

    @Override
    public boolean exit(ResourceListHolder container) {
        return false;
    }
}
