package com.amazon.yj.o.visitor;

import com.amazon.reflow.layout.DocumentModel;
import com.amazon.B.d.e.elements.ButtonContainer;
import com.amazon.B.d.e.elements.Container2;
import com.amazon.B.d.e.elements.ImageContainer;
import com.amazon.B.d.e.elements.ItemHolder;
import com.amazon.B.d.e.elements.ScrollableContainer;
import com.amazon.B.d.e.elements.TextGroupContainer;
import com.amazon.document.model.enums.ContentKind;
import com.amazon.document.model.enums.ElementType2;
import com.amazon.book.document.model.span.Span;
import com.amazon.document.model.visitor.DefaultVisitor;
import com.amazon.yj.footnote.detection.NoteDetectionManager;
import com.amazon.yj.o.index.FootnoteIndex;
import com.amazon.yj.o.notes.Footnote;

import java.util.List;

import org.apache.commons.lang.Validate;

/**
 * Visitor that matches the text chunks of the document model against the
 * footnote index and passes them on to the note detection manager.
 */
public class ContentVisitor extends DefaultVisitor {

    /**
     * <code>true</code> denotes current content is inside a block;
     * <code>false</code> otherwise.
     */
    private boolean insideBlock;

    /**
     * Footnote index instance.
     */
    private final FootnoteIndex footnoteIndex;

    /**
     * Builder manager instance
     */
    private final NoteDetectionManager builder;

    /**
     * Denotes the nesting depth of groups.
     */
    private int nestingDepth = 0;

    /**
     * Constructor for ContentVisitor.
     * 
     * @param model
     *          DocumentModel instance.
     * @param index
     *          Footnote index.
     */
    public ContentVisitor(final DocumentModel model, final FootnoteIndex index) {

        Validate.notNull(model);
        Validate.notNull(index);

        insideBlock = false;
        footnoteIndex = index;
        builder = new NoteDetectionManager(model, footnoteIndex);
        nestingDepth = 0;
    }

    /**
     * Returns an instance of <code>NoteDetectionManager</code>.
     * 
     * @return Note detection manager instance.
     */
    public NoteDetectionManager getBuilder() {
        return builder;
    }

    /**
     * Process the given content visiting a text chunk.
     *
     * @param textChunk the text chunk to process.
     * 
     * @return always <code>true</code>.
     */
    private boolean processContent(final ScrollableContainer textChunk) {
        // Only content and content-list chunks are processed; null or other kinds are passed over.
        boolean isTextChunk = (null != textChunk)
                              && (textChunk.getContainerId() == ContentKind.CONTENT ||
                                  textChunk.getContainerId() == ContentKind.CONTENT_LIST);

        ScrollableContainer textChunkToUse = textChunk;

        if (!isTextChunk) {
            return true;
        }

        List<Footnote> matches = footnoteIndex.findNoteForSuperscript(textChunk);

        if (matches.size() > 0) {

            // If we're inside nested text, we shouldn't match notes
            if (nestingDepth != 0)
                return true;

            // We have a valid note. Add links to it
            // A content list wrapping a single text element is unwrapped
            if (textChunk.getContainerId() == ContentKind.CONTENT_LIST) {
                List<Container2> children = textChunk.getChildren();
                if ((children.size() != 1) || (children.get(0).getContainerId() != ContentKind.CONTENT) || (children.get(0).getElementType() != ElementType2.TEXT))
                    return true;
                textChunkToUse = (ScrollableContainer) children.get(0);
            }
            for (Footnote match : matches)
                footnoteIndex.matchNote(match, textChunkToUse, insideBlock);
            // Called after matching so patterns no longer wanted are dropped before further notes
            // are added.
            builder.removeDisabledPatterns();
        }

        // Notes are added for every processed chunk, whether or not a superscript match was found.
        builder.addFootnoteNotes(textChunk);
        builder.addDetectedNotes(textChunk);

        // Reset our current status
        insideBlock = false;

        return true;
    }

    @Override
    public boolean visitEventNode(final Span event) {
        Container2 node = event.getType();

        if (node instanceof ScrollableContainer) {
            return processContent((ScrollableContainer) node);
        } else
            return true;
    }

    @Override
    public boolean visitLink(final ScrollableContainer textChunk) {
        return processContent(textChunk);
    }

    @Override
    public boolean visitSpacer(final ImageContainer chunk) {
        // Following content counts as inside a block
        insideBlock = true;
        return true;
    }

    @Override
    public boolean visitText(final ButtonContainer chunk) {
        // Following content counts as inside a block
        insideBlock = true;
        return true;
    }

    @Override
    public boolean visitLabel(final TextGroupContainer chunk) {
        // Following content counts as inside a block
        insideBlock = true;
        return true;
    }

    @Override
    public boolean visitGroup(final ItemHolder group) {
        // Following content counts as inside a block
        insideBlock = true;
        // Paired with canVisitGroup, which decrements, so the depth stays zero outside groups only
        // if both callbacks are invoked in pairs.
        nestingDepth++;
        return true;
    }

    @Override
    public boolean canVisitGroup(final ItemHolder group) {
        nestingDepth--;
        return true;
    }
}
