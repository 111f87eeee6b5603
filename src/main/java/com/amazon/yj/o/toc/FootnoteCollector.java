/*
 * Finds containers that look like footnotes by walking the book's content tree as a visitor, then,
 * when the book has a TOC, adding every container reached from it through TocWalker. Paragraph
 * visits record internal links: runs of links separated only by whitespace collect in a buffer
 * that is kept when it holds more than two entries, and each link also waits in a pending set
 * until its section ends. At each section boundary the pending set is kept if the section is the
 * TOC storyline or more than 80% of its content nodes were link-heavy paragraphs. getFootnotes
 * drives the walk and closes it with a final section switch and flush.
 */
package com.amazon.yj.o.toc;

import com.amazon.reflow.layout.ContentNode;
import com.amazon.reflow.layout.DocumentModel;
import com.amazon.document.model.anchor.Anchor;
import com.amazon.document.model.anchor.ContainerAnchor;
import com.amazon.B.d.e.elements.ButtonContainer;
import com.amazon.B.d.e.elements.ChoiceContainer;
import com.amazon.B.d.e.elements.Container2;
import com.amazon.B.d.e.elements.ImageContainer;
import com.amazon.B.d.e.elements.ItemHolder;
import com.amazon.B.d.e.elements.MarkerContainer;
import com.amazon.B.d.e.elements.ScrollableContainer;
import com.amazon.B.d.e.elements.TextGroupContainer;
import com.amazon.document.model.enums.ContentKind;
import com.amazon.book.document.model.view.ViewState;
import com.amazon.document.model.visitor.DefaultVisitor;
import com.amazon.logging.Logger2;
import com.amazon.logging.MessageLoaderFactory;
import com.amazon.conversion.errors.MessageCode;
import com.amazon.yj.container.util.ContainerUtils;
import com.amazon.yj.container.util.StorylineUtils;
import com.amazon.yj.o.footnote.FootnoteUtils;
import com.amazon.yj.k.navigation.NavigationUtils;

import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.apache.commons.lang.Validate;

public class FootnoteCollector extends DefaultVisitor
{
    private final DocumentModel book;
    private final ContentNode storyline;

    /**
     * Reset value for the counters and the empty-buffer test.
     */
    private static final int INITIAL = 0;
    /**
     * Paragraphs in the current section whose internal links cover more than 20% of their length.
     */
    private int footnoteParagraphs;
    /**
     * Content nodes seen in the current section; the base of the 80% section test.
     */
    private int contentNodes;
    private ContentNode currentSection;
    /**
     * Links and their paragraphs seen in the current section, kept only if the section passes the
     * test in switchSection; created there and in resetCounters, not in the constructor.
     */
    private Set<Container2> pendingFootnotes;


    /**
     * Pending items of the TOC storyline section, exposed by getTocFootnotes.
     */
    private HashSet<Container2> tocFootnotes;
    /**
     * Set when the book has a TOC; turns on the TocWalker merge in getFootnotes.
     */
    private boolean hasNcx;
    private Logger2 logger;

    /**
     * Containers reported by TocWalker, also merged into footnotes.
     */
    private HashSet<Container2> tocItems;

    /**
     * Current run of adjacent links plus their paragraphs; one link in one paragraph adds 2
     * entries and is dropped at flush, while two links to different targets in one paragraph add 3
     * and are kept.
     */
    private Set<Container2> buffer;
    /**
     * Accumulated result returned by getFootnotes.
     */
    private HashSet<Container2> footnotes;

    public FootnoteCollector(DocumentModel book)
    {
        Validate.notNull(book);
        this.book = book;
        contentNodes = INITIAL;
        footnoteParagraphs = INITIAL;

        currentSection = null;
        hasNcx = false;

        footnotes = new HashSet<>();
        buffer = new HashSet<>();
        tocFootnotes = new HashSet<>();
        tocItems = new HashSet<>();

        logger = MessageLoaderFactory.getInstance();

        // The storyline behind the TOC container marks the section whose pending links are always
        // kept.
        Container2 tocContainer = NavigationUtils.findTocContainer(book);
        if (tocContainer != null)
        {
            // With a direct storyline the storyline is resolved from the TOC container's native
            // container; otherwise it is read from the container itself.
            if (StorylineUtils.hasDirectStoryline(tocContainer))
            {
                logger.debug(MessageCode.YJ_FOOTNOTES_DEBUG_GENERAL, "TOC is pointing to PageTemplate Container, getting storyline from mainflow storyline container.");
                storyline = StorylineUtils.resolveStoryline(Arrays.asList(tocContainer.getNativeContainer())).getStoryLine();
            }
            else
            {
                storyline = ContainerUtils.getStoryline(tocContainer);
            }
        }
        else
        {
            logger.debug(MessageCode.YJ_FOOTNOTES_TOC_NOT_PRESENT);
            storyline = null;
        }

        // hasToc controls the later TocWalker merge separately from whether a TOC container was
        // found above.
        if (NavigationUtils.hasToc(book))
        {
            hasNcx = true;
        }
        else
        {
            logger.debug(MessageCode.YJ_FOOTNOTES_NCX_NOT_PRESENT);
        }
    }
    
    public HashSet<Container2> getTocFootnotes() {
        return tocFootnotes;
    }

    //
    // walk and collect footnote candidates, then
    // augment them with the footnotes in NCX.
    //
    public HashSet<Container2> getFootnotes() {
        Validate.notNull(this.book);
        // Builds the content tree from the book and visits it; the visitElement calls during this
        // walk drive the section switches.
        this.book.getNodeFactory().createFromBook(this.book).accept(this);
        // Switching to null closes the last section so its pending links still get the storyline
        // or 80% test.
        this.switchSection(null);
        // Keeps a trailing run still left in the buffer.
        this.flushBuffer();
        if (hasNcx) {
            TocWalker tocDoc = new TocWalker(this.book);
            List<Container2> tocFootnotes = tocDoc.getFootnotes();
            tocItems.addAll(tocFootnotes);
            footnotes.addAll(tocFootnotes);
        }
        return footnotes;
    }

    //
    // test whether a section of text is only  white space, returns true if it means no significant formatting
    //
    private boolean isWhitespaceRange(String text, int start, int end) {
        Validate.isTrue(end >= start);
        // An empty range counts as whitespace, so a link starting right where the previous one
        // ended is adjacent.
        if (start == end) return true;
        String chunk = text.substring(start, end);
        for (int i = 0; i < chunk.length(); ++i) {
            if (!ContainerUtils.isWhitespaceChar(chunk.charAt(i))) {
                return false;
            }
        }
        
        return true;
    }
    
    //
    // returns total number of chars with endnote links in this paragraph
    //
    private int collectParagraph(ScrollableContainer container)
    {
        int footnoteSize = 0;
        // Scrollable containers contribute nothing and leave the buffer untouched.
        if (container.isScrollable()) {
            return INITIAL;
        }

        final String text = container.getText('\ufffc');

        //
        // collect footnotes that can be adjacent.
        //
        int index = 0;
        // index holds the end offset of the previous link in this paragraph; the gap from it to
        // the next link's start decides adjacency.
        for (ViewState vs : container.getViewStates())
        {
            if (!FootnoteUtils.isInternalLink(vs)) {
                continue;
            }

            // As in RangeBuilder, page count is read as the start offset and page index as the
            // length.
            final int start = vs.getPageCount();
            final int length = vs.getPageIndex();
            footnoteSize += length;

            final Anchor anchor = vs.getAnchor();
            Validate.notNull(anchor);
            // An internal link must carry a ContainerAnchor with a non-null container; Validate
            // throws IllegalArgumentException when either is null.
            final ContainerAnchor ca = (ContainerAnchor)anchor;

            Validate.notNull(ca.getContainer());
            final Container2 elem = ca.getContainer();

            //
            // collect footnotes that might be one after another,
            // separated by whitespace. If some other text appears
            // then by all appearances it's time to give up and move on.
            //
            // the buffer keeps the valid consecutive items, the list
            // accumulates everything to build a potential footnotes list.
            //
            if (this.buffer.size() == INITIAL || start == 0)
            {
                // An empty buffer, or a link at offset 0, joins the run with no gap check, so a
                // run can carry over from the previous paragraph's trailing link.
                this.buffer.add(elem);
                this.buffer.add(container);
            }
            else
            {
                // For the first link in a paragraph index is 0, so the text before it must be
                // whitespace; links at 5 to 7 and 9 to 11 with a space at 8 stay in one run.
                if (isWhitespaceRange(text, index, start))
                {
                    //
                    // adjacent items connected by whitespace, collect it
                    //
                    this.buffer.add(elem);
                    this.buffer.add(container);
                }
                else
                {
                    //
                    // save what we have so far, and buffer a new one.
                    //
                    flushBuffer();
                    
                    this.buffer.add(elem);
                    this.buffer.add(container);
                }
            }

            //
            // save the list of potential footnotes, until we decide
            // these are real footnotes.
            //
            this.pendingFootnotes.add(elem);
            this.pendingFootnotes.add(container);

            // Moves the gap start past this link: start 5 with length 3 sets index to 8.
            index = start + length;
        }

        //
        // if non-whitespace text follows the last link/anchor element
        // then step aside and flush out a valid list, if any.
        //
        if (!isWhitespaceRange(text, index, text.length())) {
            flushBuffer();
        }


        return footnoteSize;
    }

    @Override
    public boolean visitLink(ScrollableContainer container)
    {
        // Containers of other kinds are skipped without touching the counters or the buffer.
        if (container.getContainerId() != ContentKind.CONTENT)
        {
            return true;
        }
        contentNodes++;
        // A paragraph is link-heavy when its link characters exceed 20% of its length: 25 in a
        // 100-character paragraph beats 20.0 and counts, 20 does not.
        if (collectParagraph(container) > container.getLength() * .2d) {
            footnoteParagraphs += 1;
        }
        return true;
    }

    @Override
    public boolean visitSpacer(ImageContainer elem) {
        // Each non-paragraph node counts toward the section total and ends the current run of
        // adjacent links.
        ++this.contentNodes;
        flushBuffer();
        return true;
    }

    @Override
    public boolean visitGroup(ItemHolder elem) {
        ++this.contentNodes;
        flushBuffer();
        return true;
    }

    @Override
    public boolean visitHeader(ChoiceContainer elem) {
        ++this.contentNodes;
        flushBuffer();
        return true;
    }

    @Override
    public boolean visitDivider(MarkerContainer elem) {
        ++this.contentNodes;
        flushBuffer();
        return true;
    }

    @Override
    public boolean visitText(ButtonContainer elem) {
        ++this.contentNodes;
        flushBuffer();
        return true;
    }

    @Override
    public boolean visitLabel(TextGroupContainer elem) {
        ++this.contentNodes;
        flushBuffer();
        return true;
    }

    //
    // manage some state on section content,
    // marking the beginning and ending of a section
    //
    private boolean isStoryline(ContentNode node)
    {
        // With no TOC storyline, no section is ever treated as the storyline.
        if (storyline == null || node == null) {
            return false;
        }
        return storyline.equals(node);
    }

    private void switchSection(ContentNode section)
    {
        // The first call only records the section and creates the pending set, since no section
        // was open to judge.
        if (this.currentSection == null)
        {
            this.currentSection = section;
            this.pendingFootnotes = new HashSet<>();
            return;
        }

        //
        // am i in the toc section?
        //
        if (isStoryline(this.currentSection))
        {
            this.tocFootnotes.addAll(this.pendingFootnotes);
        }

        //
        // end of section, collect or toss footnotes
        //
        if (isStoryline(this.currentSection) || footnoteParagraphs > contentNodes * .8d)
        {
            // Kept when the closing section is the TOC storyline or more than 80% of its content
            // nodes were link-heavy: 9 of 10 beats 8.0 and keeps them, 8 of 10 does not. The
            // counters still hold the closing section's values because resetCounters runs
            // afterwards.
            this.footnotes.addAll(this.pendingFootnotes);
        }

        // pendingFootnotes is not replaced here; resetCounters in visitElement does that for the
        // new section.
        this.currentSection = section;
    }
    
    private void flushBuffer() {
        // A run needs more than two entries, that is more than a single link with its paragraph,
        // to be kept.
        if (this.buffer.size() > 2)
        {
            this.footnotes.addAll(this.buffer);
        }
        this.buffer.clear();
    }
    
    private void resetCounters() {
        this.footnoteParagraphs = INITIAL;
        this.contentNodes = INITIAL;
        this.pendingFootnotes = new HashSet<>();
        // Flushing here ends any run at a section boundary, so a run never spans two sections.
        flushBuffer();
    }

    @Override
    public boolean visitElement(ContentNode node) {
        // Order matters: the closing section is judged with its own counters before resetCounters
        // clears them.
        this.switchSection(node);
        this.resetCounters();
        
        return true;
    }
}
