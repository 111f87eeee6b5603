package com.amazon.yj.o.visitor;

import com.amazon.reflow.layout.Section;
import com.amazon.document.model.content.element.Box;
import com.amazon.document.model.content.element.Button;
import com.amazon.document.model.content.element.Element;
import com.amazon.document.model.content.element.Group;
import com.amazon.document.model.content.element.Spacer;
import com.amazon.document.model.content.element.TextChunk;
import com.amazon.document.model.enums.ContentKind;
import com.amazon.document.model.content.view.StyleSheet;
import com.amazon.document.model.visitor.DefaultVisitor;
import com.amazon.yj.footnote.constants.FootnoteConstants.ContainerType;
import com.amazon.yj.o.notes.Footnote;
import com.amazon.yj.o.notes.NoteLink;
import com.amazon.yj.o.notes.TextRange;
import com.amazon.yj.section.SectionList;

import java.util.HashSet;
import java.util.List;

/**
 * Builds one NoteLink per visited container and appends it to the section list in visiting order.
 */
public class ContainerBuilderVisitor extends DefaultVisitor {

    private NoteLink currentContainer;

    private final HashSet<Element> noteRoots = new HashSet<Element>();
    
    private final SectionList sink;

    public ContainerBuilderVisitor(final List<Footnote> detectedNotes,
                                   final SectionList sink) {
        this.sink = sink;
        // Each note must have at least one body item; its first item marks the chunk that starts
        // the note.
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
    public boolean visitLink(final TextChunk textChunk) {

        // Content-list chunks get a container that is not added to the sink; chunks of other kinds
        // are skipped entirely.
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
        
        StyleSheet viewState = textChunk.getStyleSheet();
        
        if (null != viewState) {
            // The container text is the style sheet name, or empty when the chunk has no style
            // sheet.
            chunkText = viewState.getName();
        }
        length = textChunk.getLength();
        
        // Membership is tested against the first body items of the notes given to the constructor.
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

    @Override
    public boolean visitSpacer(final Spacer image) {

        // Spacers, groups and buttons are added with no type set.
        currentContainer = new NoteLink();
        sink.add(currentContainer);

        return true;
    }

    @Override
    public boolean visitGroup(final Group holder) {

        currentContainer = new NoteLink();
        sink.add(currentContainer);

        return true;
    }

    @Override
    public boolean visitText(final Button chunk) {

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
    public boolean visitElement(final Box array) {

        currentContainer = new NoteLink();
        // Boxes are added with the box container type.
        currentContainer.setType(ContainerType.BOX_CONTAINER);
        sink.add(currentContainer);

        return true;
    }
}
