/*
 * Turns a document traversal into a flat SectionList of NoteLink entries, appending an entry to
 * sink as each handled callback fires, so the list follows visiting order. Sections, layout
 * containers and CONTENT text chunks get typed entries, while spacers, item holders and button
 * containers get entries with no type set here. Text chunks that are the first body item of a
 * detected note, collected by the constructor before any visit, are typed NOTE_CONTAINER instead
 * of TXT_CONTAINER.
 */
package com.amazon.yj.o.visitor;

import com.amazon.reflow.layout.Section;
import com.amazon.B.d.e.elements.ButtonContainer;
import com.amazon.B.d.e.elements.Container2;
import com.amazon.B.d.e.elements.ImageContainer;
import com.amazon.B.d.e.elements.ItemHolder;
import com.amazon.B.d.e.elements.LayoutContainer;
import com.amazon.B.d.e.elements.ScrollableContainer;
import com.amazon.document.model.enums.ContentKind;
import com.amazon.book.document.model.view.ViewSource;
import com.amazon.document.model.visitor.DefaultVisitor;
import com.amazon.yj.footnote.constants.FootnoteConstants.ContainerType;
import com.amazon.yj.o.notes.Footnote;
import com.amazon.yj.o.notes.NoteLink;
import com.amazon.yj.o.notes.TextRange;
import com.amazon.yj.section.SectionList;

import java.util.HashSet;
import java.util.List;

public class ContainerBuilderVisitor extends DefaultVisitor {

    /**
     * The entry most recently created by a callback; each callback replaces it.
     */
    private NoteLink currentContainer;

    /**
     * First body items of the detected notes; visitLink checks membership here to choose
     * NOTE_CONTAINER.
     */
    private final HashSet<Container2> noteRoots = new HashSet<Container2>();
    
    private final SectionList sink;

    /**
     * Expects a non-null list of notes whose bodies each have at least one item, since the note
     * roots are read here.
     */
    public ContainerBuilderVisitor(final List<Footnote> detectedNotes,
                                   final SectionList sink) {
        this.sink = sink;
        collectNoteRoots(detectedNotes);
    }

    /**
     * Collects the first item of the body of each of the given notes.
     * 
     * @param detectedNotes
     *            The notes.
     */
    private void collectNoteRoots(final List<Footnote> detectedNotes) {
        for (Footnote detectedNote : detectedNotes) {
            TextRange noteBody = detectedNote.getBody();
            noteRoots.add(noteBody.getItems()
                                  .get(0));
        }
    }
        
    /**
     * Call back that triggers whenever a text chunk is encountered in the document.
     * 
     * @param textChunk
     *            token in the document.
     */
    @Override
    public boolean visitLink(final ScrollableContainer textChunk) {

        // A content list gets a CONTENT_LIST entry in currentContainer and returns before the
        // CONTENT handling; chunks of any other kind except CONTENT return without creating an
        // entry.
        if (textChunk.getContainerId() == ContentKind.CONTENT_LIST) {

            currentContainer = new NoteLink();
            currentContainer.setType(ContainerType.CONTENT_LIST);
            return true;
        } else if (textChunk.getContainerId() != ContentKind.CONTENT) {
            return true;
        }

        currentContainer = new NoteLink();
        String chunkText = "";
        int length = 0;

        ContainerType currentContentType = ContainerType.TXT_CONTAINER;
        
        ViewSource viewState = textChunk.getStyleSheet();
        
        if (null != viewState) {
            // The entry text is the style sheet name, not the chunk's characters; a chunk with no
            // style sheet keeps the initial value.
            chunkText = viewState.getName();
        }
        length = textChunk.getLength();
        
        // The lookup compares this chunk with the collected note roots by Container2 equality.
        if (noteRoots.contains(textChunk)) {
            currentContentType = ContainerType.NOTE_CONTAINER; 
        }

        currentContainer.setType(currentContentType);
        currentContainer.setText(chunkText);
        currentContainer.setLength(length);
        currentContainer.setNote(textChunk);
        sink.add(currentContainer);
        
        return true;
    }
    
    @Override
    public boolean visitBorder(final Section section) {

        currentContainer = new NoteLink();
        currentContainer.setType(ContainerType.SEC_CONTAINER);
        sink.add(currentContainer);

        return true;
    }

    /**
     * The spacer, group and button callbacks add an entry with no type set, so each such item
     * still takes a position in the list.
     */
    @Override
    public boolean visitSpacer(final ImageContainer image) {

        currentContainer = new NoteLink();
        sink.add(currentContainer);

        return true;
    }

    @Override
    public boolean visitGroup(final ItemHolder holder) {

        currentContainer = new NoteLink();
        sink.add(currentContainer);

        return true;
    }

    @Override
    public boolean visitText(final ButtonContainer chunk) {

        currentContainer = new NoteLink();
        sink.add(currentContainer);

        return true;
    }

    /**
     * Call back that adds a box container to the section list.
     * 
     * @param array
     *            The visited element.
     */
    @Override
    public boolean visitElement(final LayoutContainer array) {

        currentContainer = new NoteLink();
        currentContainer.setType(ContainerType.BOX_CONTAINER);
        sink.add(currentContainer);

        return true;
    }
}
