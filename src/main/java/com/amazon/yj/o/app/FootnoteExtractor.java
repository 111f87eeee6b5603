/*
 * Detects footnote and endnote candidates in a DocumentModel and returns them as Footnote objects.
 * The constructor records each requested pattern type in a FootnoteIndex, and extract() then walks
 * the book tree with a ContentVisitor that fills that index. When any pending note lacks EPUB3
 * semantics, a second walk builds a SectionList. NoteGrouper then regroups the notes using the
 * footnote containers the visitor collected, and EndNoteCleaner drops the ToC nodes the collector
 * gathered.
 */
package com.amazon.yj.o.app;

import com.amazon.reflow.layout.DocumentModel;
import com.amazon.B.d.e.elements.Container2;
import com.amazon.document.model.visitor.Visitable;
import com.amazon.yj.footnote.constants.FootnoteConstants;
import com.amazon.yj.footnote.grouping.EndNoteCleaner;
import com.amazon.yj.footnote.grouping.NoteGrouper;
import com.amazon.yj.o.index.FootnoteIndex;
import com.amazon.yj.o.notes.Footnote;
import com.amazon.yj.o.toc.FootnoteCollector;
import com.amazon.yj.o.visitor.ContainerBuilderVisitor;
import com.amazon.yj.o.visitor.ContentVisitor;
import com.amazon.yj.section.SectionList;

import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

import org.apache.commons.lang.Validate;

public class FootnoteExtractor {
    private final DocumentModel document;
    private final FootnoteIndex index;

    public FootnoteExtractor(DocumentModel document) {
        // Records only SUPERSCRIPT_WITH_NO_LINKS in the index.
        this(document, Arrays.asList(FootnoteConstants.PatternType.SUPERSCRIPT_WITH_NO_LINKS));
    }


    public FootnoteExtractor(DocumentModel document, List<FootnoteConstants.PatternType> types) {
        Validate.notNull(document);
        this.document = document;
        this.index = new FootnoteIndex();

        for (FootnoteConstants.PatternType type : types) {
            this.index.recordIssueType(type);
        }
    }


    /**
     * Walks a freshly created root node with a ContainerBuilderVisitor that fills the returned
     * SectionList from the given notes.
     */
    private SectionList buildSections(List<Footnote> items) {
        SectionList sections = new SectionList();
        ContainerBuilderVisitor csVisitor = new ContainerBuilderVisitor(items, sections);
        Visitable rootVisitable = this.document.getNodeFactory().createFromBook(document);
        rootVisitable.accept(csVisitor);
        return sections;
    }


    public List<Footnote> extract() {
        Visitable root = this.document.getNodeFactory().createFromBook(this.document);
        ContentVisitor visitor = new ContentVisitor(this.document, this.index);
        root.accept(visitor);

        // return the notes as they are when all of them are EPUB3 semantics notes
        List<Footnote> notes = index.pendingNotes();
        // An empty list leaves this false, so when no notes are found the empty list is returned
        // straight away.
        boolean hasNonSemanticNotes = false;
        for (Footnote n : notes) {
            if (!n.isEpub3Semantics()) {
                hasNonSemanticNotes = true;
                break;
            }
        }
        if (!hasNonSemanticNotes) {
            return notes;
        }

        // build a section list and run grouper
        SectionList sections = buildSections(notes);

        // The collector comes from the visitor that has already walked the book, so this must
        // follow root.accept(visitor).
        FootnoteCollector collector = visitor.getBuilder().getContentCollector();
        HashSet<Container2> standardFootnotes = collector.getFootnotes();

        List<Footnote> resolvedFootnotes =
                new NoteGrouper(sections, notes, standardFootnotes).applyGrouping();
        HashSet<Container2> tocFootnotes = collector.getTocFootnotes();

        // filter processed ToC nodes from here
        return new EndNoteCleaner(tocFootnotes, resolvedFootnotes, this.document).cleanEndNotes();

    }
}
