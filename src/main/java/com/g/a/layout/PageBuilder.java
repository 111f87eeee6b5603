/*
 * Lays out one page of book content. Elements arrive through addElement: text pieces wait in a
 * pending list so the word they form can be hyphenated, while boxes and text move an x/y cursor
 * inside the left/top/right/bottom frame. When the cursor passes the right edge, closePage cuts
 * the line at the recorded break index, places its elements left-aligned or justified, aligns them
 * vertically and appends a TextLine to the LayoutedPage. closeLine then trims elements that did
 * not fit and fixes the areas that cross the page end. The inner FrameBounds, PreviousPageFinder
 * and TableHandler read and write the same instance fields, so a page must be started before any
 * element is added.
 */
package com.g.a.layout;

import com.amazon.image.decode.Dimension;
import com.amazon.image.decode.ImageDecoder;
import com.app.core.log.Logger2;
import com.norronex.parser.CharProps;
import com.norronex.parser.EbookSearcher;
import com.norronex.parser.StyleStack;
import com.norronex.parser.TagStack;
import com.norronex.parser.TextBuffer;
import com.g.a.e.render.TextState;
import com.g.a.b.hyphenation.EngineRegistry;
import com.g.a.b.hyphenation.HyphenatedWord;
import com.g.a.b.hyphenation.HyphenationEngine;

import java.util.Vector;

/**
 * Main class for the frame construction. Lays out words, graphics, spaces, blocks and tables.
 * This class is also able to rebuild a frame from the elements of a previous layout.
 */
public class PageBuilder {

    final boolean fixedLayout = false;
    final int rowSpacing = 3;

    /**
     * Written by FrameBounds.setPageLeft and passed to each new TableLayout as its left margin.
     */
    public int tableGap = 15;
    /**
     * Also written by FrameBounds.setPageTop and passed to each new TableLayout as its top margin.
     */
    public int paragraphIndent = 5; // removed from the y position when a forced-height block is merged

    /**
     * Read only by getLineSpacing, which scales it by leading; setStyle is the only place that
     * sets it, so changeStyle does not change the spacing.
     */
    private int lineHeight;   // height of the current text's font

    /**
     * Set only by setStyle, whereas pageStyle also changes through changeStyle, type 6 boxes and
     * reinitElements. When pageStyle's size level is 0, the line positioning falls back to this
     * style's size level, and new tables take it as their text state.
     */
    private TextState currentStyle;

    /**
     * Description of the Frame max dimensions
     */
    final FrameBounds frameBounds;

    /**
     * Inner instance that reads and writes overflowAllowed and yPosition of this builder when it
     * searches for the start of the previous page.
     */
    final PreviousPageFinder pageDelimiter;
    /**
     * Page under construction. Its elements and links vectors are aliased into elements and
     * lineBoxes, and every closed line is appended to its lineBreaks.
     */
    LayoutedPage frameRows;
    Vector elements; // current page elements, same vector as frameRows.elements
    /**
     * Same vector as frameRows.links. It holds Annotation areas whose start and end are indexes
     * into elements, and an end of -1 marks an area that is still open.
     */
    Vector lineBoxes;
    /**
     * Replaced by changeStyle, by type 6 boxes and by each replayed element's font in
     * reinitElements. Its size level chooses the horizontal placement in closePage and
     * positionElements, and its indent sets the x position where a line starts.
     */
    private TextState pageStyle; // current text style

    /**
     * Grows by each element's width as the element is added. closePage subtracts the width carried
     * to the next line, so inside closePage it is the right end of the line being closed.
     */
    private int xPosition = 0;  // x,y == position in the frame
    private int yPosition = 0;

    /**
     * Holds the total height given to the line, not a width: the largest getDescent of its
     * elements, raised to topSpace + bottomSpace when that sum is greater. It is Integer.MIN_VALUE
     * while a line is being measured.
     */
    private int maxLineWidth; // height of the current line

    /**
     * topSpace and bottomSpace are reset to Integer.MIN_VALUE before a line is positioned and are
     * raised by updateBounds; positionY may enlarge one of them so that their sum fills
     * maxLineWidth.
     */
    private int topSpace;  // height above the baseline of the current line
    private int bottomSpace; // height below the baseline of the current line

    /**
     * Set by updateBounds to the type of the element that made the line taller than topSpace +
     * bottomSpace; positionY switches on it.
     */
    private int alignment; // vertical alignment of the tallest element of the line

    /**
     * Set by updateBounds when an element's metrics differ from the bounds measured so far, and by
     * distributeFrameSizes; closePage then runs positionY, and it is cleared once a line fits.
     */
    private boolean frameDone = false;    // when true the elements of the line must be aligned vertically

    // start & end positions in the elements of the frame, not in the book
    private int pageStartIndex = 0; // elements[pageStartIndex] = first element of the current line
    /**
     * Exclusive end of the current line. setWritePosition moves it, and closePage replaces it with
     * breakIndex when a break is known.
     */
    private int pageEndIndex = 0;

    // Current frame bounds values
    private int left;
    private int top;
    private int right;
    private int bottom;

    /**
     * Set only through PreviousPageFinder.markDone and cleared by resetForNewPage. While it is
     * set, closePage accepts lines below the bottom, addTextElement skips the descent check and
     * finishFrame reports that the page may go on.
     */
    private boolean overflowAllowed;    // when true, the elements could be out of the frame's limits.

    /**
     * Written by FrameBounds.setPageRight and also passed to new tables as their right margin.
     * Example: lineHeight 16 and leading 12 give a spacing of 16 * 12 >> 3 = 24.
     */
    private int leading; // line spacing factor, in eighths of the line height
    /**
     * Decides whether type 4 and type 5 boxes close anything, whether changeStyle inserts a break,
     * and whether a closed line advances y. It is passed negated to each TableElement.
     */
    private boolean tableOpen = false; // true once the page holds some visible content
    /**
     * Once it is false, addElement only appends elements without layout and keeps returning false
     * until a page is started again.
     */
    private boolean acceptingElements = true; // becomes false when the current frame is full

    /**
     * closePage uses it as the line end in place of pageEndIndex. addSpace sets it after spaces
     * that have a width, and addTextElement sets it when a zero-width break sat between two words.
     */
    private int breakIndex = -1; // index where the current line may be broken, -1 if none

    /* variables used for the hyphenation */
    private boolean textFlag;
    /**
     * textFlag and hyphenFlag are computed from the first character of the element just added;
     * lastTextFlag keeps the previous word's textFlag when a zero-width break came before the new
     * text.
     */
    private boolean hyphenFlag;
    private boolean lastTextFlag;
    private boolean pageSpaceFlag; // set when a zero width break was added

    /**
     * Drives the break rule for zero-width breaks. Text moves the state to STATE_TABLE, a
     * zero-width break right after text moves it to STATE_END, and text added in STATE_END sets
     * breakIndex to pageEndIndex unless lastTextFlag or hyphenFlag is set.
     */
    private int lastState = STATE_NORMAL; // variable used for the hyphenation
    private static final int STATE_NORMAL = 0;    // nothing special happened
    private static final int STATE_TABLE = 1; // a text element was just added
    private static final int STATE_END = 2; // a zero width break followed a text element

    /**
     * Text elements which are not yet placed. They are kept together so that the word
     * they make can be hyphenated when it does not fit in the line.
     */
    private Vector pendingElements = new Vector();

    /**
     * Owns the table in progress. Its pageSettings is replaced by frameRows.state each time a page
     * is started, restarted or laid out.
     */
    TableHandler tableHandler;  // handle all the table things
    /**
     * Handed unchanged to every TableLayout that TableHandler creates.
     */
    DecorationFactory frameSettings;

    /**
     * Set through FrameBounds.setHyphenationManager. When it is null, hyphenateLine logs a warning
     * and uses an empty hyphen symbol, and no hyphenation points are searched.
     */
    private EngineRegistry hyphenationManager = null;
    /**
     * Set through setHyphenator. hyphenateLine calls its findEnd to map a cut back to a book
     * position, and it is passed to every TableLayout.
     */
    private EbookSearcher hyphenator = null;

    /**
     * Builds the helpers and gives the table handler a fresh PageState. elements and lineBoxes are
     * empty placeholders until startPage, restartPage or layoutPage points them at a frame's
     * vectors.
     */
    PageBuilder(BookReader.ThresholdCheck frameHandler, DecorationFactory decorationSettings) {
        frameBounds = new FrameBounds();
        pageDelimiter = new PreviousPageFinder();
        overflowAllowed = false;
        tableHandler = new TableHandler();
        tableHandler.pageSettings = new LayoutedPage.PageState();
        tableHandler.frameInfo = frameHandler;
        frameSettings = decorationSettings;
        elements = new Vector();
        lineBoxes = new Vector();
    }

    /**
     * Resets the frame first and then aliases its vectors, so the builder works on the frame's own
     * lists. Cursor, line indexes, bounds and styles are not touched here.
     */
    void startPage(LayoutedPage frame) {
        frameRows = frame;
        this.frameRows.reset();

        tableHandler.setPageSettings(frameRows.state);

        this.elements = frameRows.elements;
        this.lineBoxes = frameRows.links;
        acceptingElements = true;

        pendingElements.removeAllElements();
    }

    /**
     * Unlike startPage, the frame is not reset and acceptingElements is left as it is. The old
     * elements are replayed through reinitElements, and the result is false as soon as one of them
     * does not fit.
     */
    boolean restartPage(LayoutedPage frame, Vector currentPageFlow) {
        frameRows = frame;
        this.elements = frameRows.elements;
        this.lineBoxes = frameRows.links;

        tableHandler.setPageSettings(frameRows.state);

        return reinitElements(currentPageFlow);
    }

    /**
     * Prepares the layout of a page.
     *
     * @return true if there is still some free space on the page
     */
    public boolean layoutPage(LayoutedPage frame, TextState style, TextState frameStyle) {
        // pageStyle must be in place before resetForNewPage, which indents the starting x with
        // pageStyle. changeStyle runs against the elements vector that is still in place at this
        // point and only adds a break when that vector is non-empty, tableOpen is set and the size
        // level changes.
        setStyle(style);
        changeStyle(frameStyle);

        resetForNewPage();

        frameRows = frame;

        tableHandler.setPageSettings(frameRows.state);

        elements = frameRows.elements;
        this.lineBoxes = frameRows.links;
        acceptingElements = true;
        pendingElements.removeAllElements();

        // Elements the frame already holds count as placed, so the first new line and the first
        // break point start after them.
        pageStartIndex = pageEndIndex = breakIndex = elements.size();

        // the page has content as soon as one element is neither a box nor empty
        for (int i = 0; i < elements.size(); i++) {
            LayoutElement e = (LayoutElement) elements.elementAt(i);
            if (!e.isVertical() && !e.isEmpty()) {
                tableOpen = true;
                break;
            }
        }

        // the areas which are not visible are reopened
        for (int indexArea = 0; indexArea < lineBoxes.size(); indexArea++) {
            Annotation area = (Annotation) lineBoxes.elementAt(indexArea);

            // Areas that are not visible get an end of -1 again, which is what closeLine and
            // reinitElements test to treat an area as open.
            if (!area.isVisible()) {
                area.setEnd(-1);
            }
        }

        // Update current yPosition
        if (frame.lineBreaks.size() > 0) {
            TextLine line = (TextLine) frame.lineBreaks.lastElement();

            // Same sum that closePage uses for the bottom of the previous line; finishFrame raises
            // the element count so that the sum reaches the frame bottom. Example: start 40, end
            // position 20, count 0 and a line spacing of 6 give y 66.
            yPosition = line.getStartPosition() + line.getEndPosition() + line.getElementCount();
            if (line.getEndPosition() > 0) {
                yPosition += getLineSpacing(); // if the line is not empty, add the line spacing
            }

            // a line whose area continues on the next lines fills the page
            if (line.hasArea() && line.getArea().hasNextLines()) {
                yPosition = frameBounds.getHeight();
            }
        }

        // whether we can continue laying out this screen
        boolean returnThis = false;

        // y is compared with getHeight(), which is bottom - top. Example: with top 10 and bottom
        // 110, a y of 100 is below 100 only if smaller, so y 100 returns false.
        if (yPosition < frameBounds.getHeight()) {
            returnThis = true;
        }

        return returnThis;
    }

    /**
     * Sets the style attribute of the PageBuilder object
     *
     * @param style The new style value
     */
    void setStyle(TextState style) {
        // Both styles are set, so a later changeStyle starts from this style; the line height is
        // taken from this style's font only.
        currentStyle = style;
        pageStyle = style;
        lineHeight = style.getFont().getHeight();
    }

    /**
     * Resets the state for a new line
     */
    private void resetLineState() {

        // Called only from resetForNewPage. No break point is known until an element records one.
        textFlag = false;
        hyphenFlag = false;
        pageSpaceFlag = false;

        breakIndex = -1;

        lastState = STATE_NORMAL;
    }

    /**
     * Resets data for a new frame
     */
    void resetForNewPage() {

        // The first line starts at left plus the indent that pageStyle's clampToIndent gives for
        // the frame width.
        xPosition = left + pageStyle.clampToIndent(right - left);
        yPosition = top;

        frameDone = false;

        pageStartIndex = 0;
        pageEndIndex = 0;
        // tableOpen is cleared here, so type 4 and type 5 boxes are skipped over until some
        // visible element arrives.
        tableOpen = false;

        overflowAllowed = false;

        pendingElements.removeAllElements();

        // used for the hyphenation & line break
        resetLineState();
    }

    private final void setWritePosition(int writeIndex, boolean isBreak) {
        // With isBreak the same index also becomes the break point, and closePage then ends the
        // line there. Example: setWritePosition(12, true) makes both pageEndIndex and breakIndex
        // 12.
        pageEndIndex = writeIndex;
        if (isBreak) {
            breakIndex = writeIndex;
        }
    }

    /**
     * Checks whether the given tag may be handled: always when no table is in progress,
     * otherwise only when it is the first row tag of the current table.
     *
     * @param tagIndex index of the current node
     */
    public boolean isTableEndAt(int tagIndex) {
        // Returns false while a table is in progress and no renderer is set on the page state.
        return !tableHandler.isTableInProgress()
                || (tableHandler.pageSettings.renderer != null
                && tagIndex == tableHandler.pageSettings.renderer.getFirstRowTagIndex());
    }

    /**
     * Pending text would still become elements after the box, so the method returns false while
     * any text is pending.
     */
    public boolean endsWithBlockBreak() {
        boolean isBreak = false;
        if (elements.size() > 0 && pendingElements.size() == 0) {
            LayoutElement lastElement = (LayoutElement) elements.elementAt(elements.size() - 1);
            if (lastElement.isVertical()) {
                isBreak = ((BoxStyle) lastElement).type == 0;
            }
        }
        return isBreak;
    }

    /**
     * Returns whether the box element can be dropped because it adds nothing to the page.
     *
     * @param e the element to check
     */
    private boolean canMergeElement(LayoutElement e) {

        // Only boxes can be dropped. A type 0 box is dropped when the last element is a type 0 box
        // with a non-zero width, when the current line has no element yet, or when its only
        // element is empty. A type 3 box is dropped when its width2 is larger than the frame
        // width. Example: frame 0 to 400 and width2 450 drop the box.
        if (!e.isVertical()) {
            return false;
        }

        BoxStyle boxStyle = (BoxStyle) e;
        boolean cumSpace = false;
        boolean justAddedBreak = false;
        boolean isEmpty = false;
        boolean resetWidth2 = false;

        if (boxStyle.type == 0) {
            justAddedBreak = true;
        }

        if (elements.size() > 0) {
            LayoutElement lastElement = (LayoutElement) elements.elementAt(elements.size() - 1);

            if (justAddedBreak) { // check previous element condition when added break

                if (lastElement.isVertical()) {
                    cumSpace = ((BoxStyle) lastElement).type == 0 && ((BoxStyle) lastElement).getWidth() != 0;
                }

                // The new box is not added yet, so a line start of size - 1 means the last element
                // is alone on the line.
                if (pageStartIndex == elements.size() - 1) {
                    isEmpty = lastElement.isEmpty();
                }

                if (pageStartIndex == elements.size()) {
                    resetWidth2 = true;
                }
            }
        }

        boolean closePageBreak = (justAddedBreak && cumSpace);
        boolean closePageBreakStartNewPage = (justAddedBreak && (resetWidth2 || isEmpty));

        boolean decideDocEnd = closePageBreak || closePageBreakStartNewPage;
        if (decideDocEnd) {
            return true;
        }
        // e.isVertical() is already known to be true here, so only the type and width2 decide.
        boolean isTextIndent = e.isVertical() && boxStyle.type == 3 && boxStyle.width2 > (right - left);
        if (isTextIndent) {
            return true;
        }
        return false;
    }

    /**
     * Boxes that canMergeElement rejects are dropped, and status stays true. Each kept box is
     * appended before the dispatch, so every handler sees it as the last element: type 0 goes
     * through addSpace, types 1 to 3 go through addPageBreakElement, and type 6 applies page
     * settings.
     */
    private boolean addPageElement(BoxStyle aStyle) {

        boolean status = true;

        if (!canMergeElement(aStyle)) {
            // Logs when the box would be the first element of the page, except for a type 6 box.
            Logger2.logScreenError(Logger2.LEVEL_ERROR, elements.size() < 1 && aStyle.type != 6, "Page Begin not initialized");
            elements.addElement(aStyle);

            switch (aStyle.type) {
                case 0:
                    status = addSpace(true, aStyle.getWidth());
                    break;

                case 1:
                case 2:
                case 3:
                    status = addPageBreakElement(aStyle);
                    break;
                case 4:
                    // if there is some content, then finish the frame.
                    if (tableOpen) {
                        status = finishFrame();
                        break;
                    }
                    // Without visible content, no line is closed; the next line just starts after
                    // the box.
                    pageStartIndex = elements.size();
                    break;
                case 5:
                    if (tableOpen) {
                        status = closeBlock();
                        break;
                    }
                    pageStartIndex = elements.size();
                    break;
                case 6:
                    // Logs when other elements came before the type 6 box.
                    Logger2.logScreenError(Logger2.LEVEL_ERROR, elements.size() > 1, "this is not normal");
                    pageStyle = new TextState(pageStyle, aStyle.getPageSettings());

                    // The new pageStyle's indent is used for the starting x, and all line and
                    // hyphenation state is cleared.
                    resetForNewPage();
                    pageStartIndex = elements.size();
                    break;
                default:
                    Logger2.logScreenError(Logger2.LEVEL_ERROR, true, "ERROR");
                    break;
            }
        }
        return status;
    }

    /**
     * Returns false when a line could not be closed within the frame, when the descent does not
     * fit after a paragraph or area line, or when a table continues past this page.
     */
    private boolean addTextElement(LayoutElement text) {
        boolean status = true;
        Logger2.logScreenError(Logger2.LEVEL_ERROR, elements.size() < 1, "Page Begin not initialized");
        elements.addElement(text);

        // first char of the text, used by the hyphenation
        if (text.isBlock() || text.isFixed()) {
            char c = '\0';
            if (text.isBlock() && ((WordElement) text).text.length > 0) {
                c = ((WordElement) text).text.charAt(0);
            } else if (text.isFixed() && ((TextElement) text).text.length > 0) {
                c = ((TextElement) text).text.charAt(0);
            }

            if (CharProps.isTextChar(c)) {
                textFlag = true;
            }
            if (CharProps.isHyphenChar(c)) {
                hyphenFlag = true;
            }
        }

        switch (lastState) {
            case STATE_END:
                // A zero-width break between two words becomes a break point, unless the previous
                // word had a text first character or this one starts with a hyphen character.
                if (!lastTextFlag && !hyphenFlag) {
                    breakIndex = pageEndIndex;
                }
                break;

            default:
                break;
        }

        lastState = STATE_TABLE;

        int textElementWidth = text.getWidth();
        // An element wider than the whole available width is removed unless it is text; its width
        // is then taken as 0, so the cursor does not move. Oversized text is kept and only logged.
        if (textElementWidth > frameBounds.getWidthAvailable()) {
            if (!text.isBlock() && !text.isFixed()) {
                Logger2.log(Logger2.LEVEL_ERROR, "Element bigger than the screen (not a textElement) --> removed");
                elements.setSize(elements.size() - 1);
                textElementWidth = 0;
            } else {
                Logger2.log(Logger2.LEVEL_WARN, "Text Element too large! --> Possible if a text is hyphenated at the end of a screen, and preHyphen was not inserted due to the lack of space and postHyphen element is larger than screen");
            }
        }

        Logger2.logScreenError(Logger2.LEVEL_ERROR, xPosition > right, "pb");
        // fits is checked before x advances. When the element overflows, closePage runs again
        // until x is back within right or a line no longer fits the frame, because each call only
        // moves the text after the last break to the next line.
        boolean textFits = fits(textElementWidth);
        xPosition += textElementWidth;

        if (!textFits) {
            // the element was added, but x moved right of the screen
            while (xPosition > right && status) {
                status = closePage(false);
            }
        }

        // the descent is too big for the remaining space
        if (!overflowAllowed && text.getDescent() > (bottom - yPosition)) {
            // allowed only if no paragraph end or area line has been added
            boolean noLineClosed = true;
            for (int i = 0; i < frameRows.lineBreaks.size(); i++) {
                TextLine line = (TextLine) frameRows.lineBreaks.elementAt(i);
                if (line.endsParagraph() || line.hasArea()) {
                    noLineClosed = false;
                    break;
                }
            }

            if (noLineClosed) {
                yPosition = top;
                status = true;
            } else {
                status = false;
            }
        }

        // A table element closes its line at once; the result of closePage is ignored here. A
        // table that continues on later lines ends the page, so status is false.
        if (status && text.isSeparator()) {
            closePage(false);
            if (((TableElement) text).hasNextLines()) {
                status = false;
            }
        }
        return status;
    }

    /**
     * Adds the pending elements to the page, hyphenating the word they make when
     * it does not fit in the line.
     *
     * @return was the last addition successful?
     */
    boolean flushPending() {

        // Each pass builds one word from all pending pieces. A word that fits is added and pending
        // is cleared. A word wider than a whole line is cut to the full width. Otherwise a cut is
        // tried only when more than 25% of the line would stay empty: with right 400, x 300 and
        // 380 available, 10000 / 380 = 26 tries a cut. A successful cut leaves the tail pending,
        // so the loop runs again on it.
        boolean status = true;

        while (pendingElements.size() > 0) {
            WordElement word = new WordElement(pendingElements);

            boolean hyphenated = false; // was an hyphenation made?

            if (!fits(word.getWidth())) {

                if (word.getWidth() > frameBounds.getWidthAvailable()) { // the word is longer than a whole line
                    int fullWidth = frameBounds.getWidthAvailable();
                    hyphenated = hyphenateLine(fullWidth, true);
                } else if (((right - xPosition) * 100) / frameBounds.getWidthAvailable() > 25) { // more than 25% of the line would be lost
                    int spaceLeft = right - xPosition;
                    hyphenated = hyphenateLine(spaceLeft, false);
                }
                if (!hyphenated) {
                    // No cut could be made, so the whole word is added; addTextElement then moves
                    // it to a new line.
                    status = addElementToPage(new WordElement(pendingElements));
                    pendingElements.removeAllElements();
                }
                continue;
            }

            status = addElementToPage(word);
            pendingElements.removeAllElements();
        }
        return status;
    }

    /**
     * Equal widths fit: with x 350, width 50 and right 400, the sum 400 is not greater than right.
     */
    private boolean fits(int width) {
        boolean status = true;

        if (xPosition + width > right) {
            status = false;
        }

        return status;
    }

    boolean addElement(LayoutElement element) {
        boolean success = true;

        // Elements are still appended without layout once the page is full; closeLine later
        // removes the elements from the line that did not fit.
        if (!acceptingElements) { // check if we still accept elements
            elements.addElement(element);
            success = false;
        } else {
            if (!element.isVertical() && !element.isEmpty()) { // has content
                tableOpen = true;
            }

            // Text goes to the pending list only. Any other element flushes the pending word
            // first, so the order of elements in the page follows the order of the calls.
            if (element.isFixed()) { // text elements
                pendingElements.addElement(element);
            } else {
                success = flushPending();
                if (!success) {
                    // If the pending word could not be placed, this element is appended without
                    // layout because the page is already full.
                    elements.addElement(element);
                } else {
                    success = addElementToPage(element);
                }
            }
        }

        // the page is full: no other element is accepted
        if (!success) {
            acceptingElements = false;
        }
        return success;
    }

    // index just after the first '-' of the word, -1 if none
    private int findHyphenIndex(WordElement word) {
        // Example: the text "well-known" has '-' at index 4, so 5 is returned, the length of the
        // part up to and including the hyphen.
        int hyphenIndex = -1;
        String wordString = word.toString();
        int index;

        if ((index = wordString.indexOf("-")) > -1) {
            hyphenIndex = index + 1;
        }
        return hyphenIndex;
    }

    /**
     * Hyphenates the pending word and adds its first part to the end of the line.
     * The second part stays in the pending elements.
     *
     * @param pos width available for the first part of the word
     * @param mustHyphen true if the word is larger than a whole line
     * @return true if the hyphenation succeeded
     */
    private boolean hyphenateLine(int pos, boolean mustHyphen) {
        // pos is the width the first part may take. With mustHyphen the word is cut at the last
        // character that fits; otherwise the engine's hyphenation points are tried, but only when
        // the word has no '-' of its own. The first part and a hyphen LineBreak are added to the
        // page and the rest stays pending. It returns false when nothing was added.
        boolean handledAsHyphenation = false;
        boolean wordHasHyphen = false;
        int nextStringWidth = 0;

        int styleId = pageStyle.getStyle().getExtra();

        // some styles are never hyphenated
        if (styleId != 18 && styleId != 4 && styleId != 17) {
            WordElement word = new WordElement(pendingElements);

            HyphenationEngine rightEngine = null;
            TextBuffer hyphenSymbolBuffer;

            // Without a registry the engine stays null, so only the forced cut can happen, and it
            // uses an empty hyphen symbol.
            if (hyphenationManager != null) {
                rightEngine = hyphenationManager.getEngine(styleId);
                String hyphenSymbol = rightEngine.getHyphenSymbol();
                if (hyphenSymbol == null) {
                    hyphenSymbol = "";
                }
                hyphenSymbolBuffer = new TextBuffer(hyphenSymbol);
            } else {
                Logger2.log(Logger2.LEVEL_WARN, "There is no hyphenation manager available.");
                hyphenSymbolBuffer = new TextBuffer("");
            }

            int hyphenIndex = findHyphenIndex(word);
            if (hyphenIndex > -1) {
                wordHasHyphen = true;
            }

            // countChars(0, k + 1) is compared with pos, so it serves as the width of the first k
            // + 1 characters; the symbol is measured in the font at that position. Example: pos
            // 100, symbol width 6 and prefix widths 30, 60, 90, 120 overflow at k = 3 (126 > 100),
            // so the cut is after 3 characters.
            if (mustHyphen) {
                // cut the word at the last char which fits
                for (int k = 0; k < word.text.getLength(); k++) {
                    TextState nextState = word.findEndPosition(k + 1);
                    int letterCounter = word.countChars(0, k + 1);
                    nextStringWidth = TextElement.measureWidth(hyphenSymbolBuffer, nextState.getFont());
                    // At the position of the word's own hyphen, no symbol width is added.
                    if (wordHasHyphen && k == hyphenIndex - 1) {
                        nextStringWidth = 0; // the word already has its own hyphen here
                    }

                    if (letterCounter + nextStringWidth > pos) {
                        if (k > 0) {
                            // A word's own hyphen that lies before the overflow point is kept as
                            // the cut, and no symbol is added after it.
                            if (k >= hyphenIndex && hyphenIndex > 0) {
                                break;
                            }
                            hyphenIndex = k;
                            wordHasHyphen = false;
                            break;
                        }
                        // When even the first character plus the symbol overflows, the cut index
                        // stays as findHyphenIndex left it, possibly -1, and then nothing is cut.
                        Logger2.log(Logger2.LEVEL_ERROR, "The first character is greater than the screen - can't handle this case");
                        break;
                    }
                }
            } else if (hyphenIndex <= -1 && rightEngine != null) {
                // search the last hyphenation point which fits
                HyphenatedWord tryHyphens = rightEngine.hyphenate(word.toString());
                // The points are tried in order and the loop stops at the first that overflows, so
                // k - 1 is the last point that fits. Example: points 2, 5 and 8 with widths plus
                // symbol of 40, 85 and 130 and pos 100 give hyphenIndex 5. If no point fits,
                // hyphenIndex stays -1.
                int k = 0;
                int[] hyphenationPoints = tryHyphens.getHyphenationPoints();

                for (; k < hyphenationPoints.length; k++) {
                    int point = hyphenationPoints[k];
                    TextState nextState = word.findEndPosition(point);
                    int letterCounter = word.countChars(0, point);
                    nextStringWidth = TextElement.measureWidth(hyphenSymbolBuffer, nextState.getFont());
                    if (letterCounter + nextStringWidth > pos) {
                        break;
                    }
                }

                if (k > 0) {
                    hyphenIndex = tryHyphens.getHyphenationPoints()[k - 1];
                }
                wordHasHyphen = false;
            } else {
                Logger2.log(Logger2.LEVEL_WARN, "There is no hyphenation engine available");
            }

            if (hyphenIndex >= 0) {
                // The prefix width is checked once more together with the last measured symbol
                // width; if the sum exceeds pos, an error is logged and false is returned.
                int hyphenX = word.countChars(0, hyphenIndex);

                if (nextStringWidth + hyphenX <= pos) {
                    // New TextElement objects are built from each pending piece's text, font and
                    // book position. kWordII is built from kWord at hyphenX; kWord is added to the
                    // line and kWordII's pieces become pending again, so kWordII is used as the
                    // tail.
                    Vector elementsClone = new Vector();

                    for (int i = 0; i < word.size(); i++) {
                        TextElement currentTextElement = word.getElement(i);
                        elementsClone.addElement(new TextElement(currentTextElement.text, currentTextElement.getFont(), currentTextElement.getBookPosition()));
                    }

                    WordElement kWord = new WordElement(elementsClone);
                    WordElement kWordII = new WordElement(kWord, hyphenX);

                    // book position of the hyphenation
                    int absolutePositionOfHyphenation = hyphenator.findEnd(kWord.toString(),
                            ((LayoutElement) elements.lastElement()).getBookPositionChecked(),
                            kWordII.getBookPositionChecked());

                    // The book position of the cut is expected to lie strictly between the last
                    // placed element and the tail; when findEnd returns -1, the tail's own
                    // position is used.
                    Logger2.assertCondition(absolutePositionOfHyphenation > ((LayoutElement) elements.lastElement()).getBookPositionChecked()
                            && absolutePositionOfHyphenation < kWordII.getBookPositionChecked(), "");
                    Logger2.assertCondition(absolutePositionOfHyphenation != -1,
                            "Cannot find hyphenate occurence " + kWordII.toString());

                    if (absolutePositionOfHyphenation == -1) {
                        absolutePositionOfHyphenation = kWordII.getBookPositionChecked();
                    }

                    // Both the word and its last piece take the position of the cut, so the line's
                    // end position points at the cut.
                    kWord.setBookPosition(absolutePositionOfHyphenation);
                    kWord.getElement(kWord.size() - 1).setBookPosition(absolutePositionOfHyphenation);

                    // Pending is cleared first because addElementToPage may close a line, and the
                    // head must not still be counted as pending.
                    pendingElements.removeAllElements();
                    handledAsHyphenation = addElementToPage(kWord);

                    LineBreak wordHyphenation;
                    // A LineBreak carrying the hyphen symbol follows the head; a cut made at the
                    // word's own hyphen gets an empty buffer instead.
                    if (wordHasHyphen) { // no hyphen symbol after a word cut at its own hyphen
                        wordHyphenation = new LineBreak(new TextBuffer(""), kWord.getLastPosition(), 0);
                    } else {
                        wordHyphenation = new LineBreak(hyphenSymbolBuffer, kWord.getLastPosition(), 0);
                    }
                    wordHyphenation.setBookPosition(kWord.getBookPositionChecked());

                    if (handledAsHyphenation) {
                        handledAsHyphenation = addElementToPage(wordHyphenation);
                    }
                    // The break point is set right after the hyphen, so the next closePage ends
                    // the line there and the tail starts the next line.
                    setWritePosition(elements.size(), true);

                    // the end of the word stays pending
                    for (int i = 0; i < kWordII.size(); i++) {
                        pendingElements.addElement(kWordII.getElement(i));
                    }

                    if (!handledAsHyphenation) {
                        Logger2.log(Logger2.LEVEL_ERROR, "the hyphenated word and the hyphen string was not added in the line. This should never happen");
                    }
                } else {
                    Logger2.log(Logger2.LEVEL_ERROR, "the hyphenation failed even if the right hyphenation point was found - should never happen");
                }
            }
            return handledAsHyphenation;
        }
        return handledAsHyphenation;
    }

    /**
     * Boxes go to addPageElement; after a zero-width break, STATE_TABLE becomes STATE_END. For
     * text, the flags of the previous word are saved into lastTextFlag when in STATE_END and then
     * cleared, because addTextElement recomputes them from the new first character.
     */
    private boolean addElementToPage(LayoutElement element) {

        // Only logs a frame with no area or a negative position; layout goes on with the given
        // bounds.
        Logger2.logScreenError(Logger2.LEVEL_ERROR, right - left <= 0 || bottom - top <= 0,
                "Frame created with a bad size :width=" + (right - left) + "; height=" + (bottom - top));

        Logger2.logScreenError(Logger2.LEVEL_ERROR, left < 0 || top < 0 || right <= 0 || bottom <= 0,
                "Bad frame location x=" + left + " to " + right + "; y=" + top + " to " + bottom);

        boolean status;
        if (element.isVertical()) {
            status = addPageElement((BoxStyle) element);

            if (status && pageSpaceFlag) {
                switch (lastState) {
                    case STATE_TABLE:
                        lastState = STATE_END;
                        break;

                    default:
                        lastState = STATE_NORMAL;
                        break;
                }
            }
        } else {
            switch (lastState) {
                case STATE_END:
                    lastTextFlag = textFlag;
                    break;
                default:
                    break;
            }

            textFlag = false;
            hyphenFlag = false;

            status = addTextElement(element);
        }

        return status;
    }

    /**
     * Resizes the images of the line so that the line fits between the top and the bottom of the frame
     */
    private void distributeFrameSizes() {

        // Called when a line is taller than the whole frame. Only text metrics count, not images
        // or boxes, and the free height is split between above and below in the old topSpace to
        // bottomSpace ratio. Example: frame height 300, text 20 above and 10 below, old 400 above
        // and 200 below: free 270 gives 180 above and 90 below, and every image on the line is
        // resized with 180, 90 and 300.
        int maxLineHeight = Integer.MIN_VALUE;
        int newHeightAbove = Integer.MIN_VALUE;
        int newHeightBelow = Integer.MIN_VALUE;

        for (int i = pageStartIndex; i < pageEndIndex; i++) {
            final LayoutElement element = (LayoutElement) elements.elementAt(i);

            if (!element.isVertical() && !(element instanceof ImageElement2)) {
                if (element.getDescent() > maxLineHeight) {
                    maxLineHeight = element.getDescent();
                }
                if (element.getBaselineHeight() > newHeightAbove) {
                    newHeightAbove = element.getBaselineHeight();
                }
                if (element.getDescentHeight() > newHeightBelow) {
                    newHeightBelow = element.getDescentHeight();
                }

                if (maxLineHeight < newHeightAbove + newHeightBelow) {
                    maxLineHeight = newHeightAbove + newHeightBelow;
                }
            }
        }
        // Only logs when the text-only metrics equal the whole line's metrics.
        Logger2.logScreenError(Logger2.LEVEL_ERROR, newHeightAbove == topSpace && newHeightBelow == bottomSpace
                && maxLineHeight == maxLineWidth, "strange strange strange");

        int newHalfHeight = newHeightAbove;
        int newDescent = newHeightBelow;
        final int frameHeight = bottom - top;

        if (topSpace > newHeightAbove && bottomSpace > newHeightBelow) {
            int freeHeight = frameHeight - newHeightAbove - newHeightBelow;
            if (topSpace + bottomSpace == 0) {
                Logger2.log(Logger2.LEVEL_WARN, "strange resizing");
                newHalfHeight = 0;
                newDescent = 0;
            } else {
                newHalfHeight = freeHeight * topSpace / (topSpace + bottomSpace);
                newDescent = freeHeight * bottomSpace / (topSpace + bottomSpace);
            }
            // Each part is raised back to the text minimum, taking the difference from the other
            // part.
            if (newHalfHeight < newHeightAbove) {
                newDescent -= (newHeightAbove - newHalfHeight);
                newHalfHeight = newHeightAbove;
            }
            if (newDescent < newHeightBelow) {
                newHalfHeight -= (newHeightBelow - newDescent);
                newDescent = newHeightBelow;
            }
        } else if (topSpace > newHeightAbove) {
            newHalfHeight = frameHeight - newHeightBelow;
        } else if (bottomSpace > newHeightBelow) {
            newDescent = frameHeight - newHeightAbove;
        } else {
            Logger2.log(Logger2.LEVEL_ERROR, "must not be !");
        }

        // The line bounds become the text-only values; each resized image then raises them again
        // through updateBounds.
        maxLineWidth = maxLineHeight;
        topSpace = newHeightAbove;
        bottomSpace = newHeightBelow;

        for (int i = pageStartIndex; i < pageEndIndex; i++) {

            LayoutElement element = (LayoutElement) elements.elementAt(i);
            if (element instanceof ImageElement2) {

                ((ImageElement2) element).resize(newHalfHeight, newDescent, frameHeight);
                updateBounds(element);
            }
        }
        frameDone = true;
    }

    /**
     * Keeps the bound values of the current line up to date
     *
     * @param element
     */
    private void updateBounds(LayoutElement element) {

        // Boxes and empty elements never change the line bounds. frameDone is set only once the
        // bounds were measured and an element differs from them, so a line whose elements all
        // share the same metrics skips positionY.
        if (!element.isVertical() && !element.isEmpty()) {

            int maxLineHeight = maxLineWidth;

            boolean hasSomethingBeenMeasured = (maxLineWidth != element.getDescent()
                    || topSpace != element.getBaselineHeight() || bottomSpace != element.getDescentHeight())
                    && bottomSpace != Integer.MIN_VALUE && maxLineWidth != Integer.MIN_VALUE && topSpace != Integer.MIN_VALUE;
            if (hasSomethingBeenMeasured) {
                frameDone = true;
            }

            if (element.getDescent() > maxLineWidth) {
                maxLineWidth = element.getDescent();
            }
            if (element.getBaselineHeight() > topSpace) {
                topSpace = element.getBaselineHeight();
            }
            if (element.getDescentHeight() > bottomSpace) {
                bottomSpace = element.getDescentHeight();
            }
            if (maxLineWidth < topSpace + bottomSpace) {
                maxLineWidth = topSpace + bottomSpace;
            }
            // alignment follows the last element that both made the line taller than topSpace +
            // bottomSpace and raised its height.
            if (maxLineWidth > (topSpace + bottomSpace) && maxLineWidth > maxLineHeight) {
                alignment = element.getType();
            }
        }
    }

    /**
     * Positions the elements of the line from the left, right or center.
     *
     * @param extraSpacing space added after each box element
     */
    private void positionElements(int extraSpacing) {
        // The element before the line start supplies the indent, plus width2 when it is a type 3
        // box. For size levels 1 and 4 the indent moves the first x right; for other levels it is
        // taken off xPosition so that the alignment gap grows. Level 2 shifts by right - x and
        // level 3 by half of it. Example: right 400 and x 300 at level 3 give a shift of 50.
        int currentX = left;

        int delta = 0; // shift for right and center alignments
        int previousIndex = pageStartIndex - 1;

        if (previousIndex >= 0 && previousIndex < elements.size()) {
            LayoutElement prevElement = (LayoutElement) elements.elementAt(previousIndex);

            // A pageStyle size level of 0 falls back to currentStyle's level.
            short textJustification = pageStyle.getSizeLevel();
            if (textJustification == 0) {
                textJustification = currentStyle.getSizeLevel();
            }

            if (textJustification != 1 && textJustification != 4) {
                xPosition -= prevElement.getFont().clampToIndent(right - left);
            } else {
                currentX += prevElement.getFont().clampToIndent(right - left);
            }

            if (prevElement.isVertical()) {
                BoxStyle boxStyle = (BoxStyle) elements.elementAt(previousIndex);
                if (boxStyle.type == 3) {
                    if (textJustification != 1 && textJustification != 4) {
                        xPosition -= boxStyle.width2;
                    } else {
                        currentX += boxStyle.width2;
                    }
                }
            }
        }

        if (pageStyle.getSizeLevel() == 2) {
            delta = right - xPosition;
        } else if (pageStyle.getSizeLevel() == 3) {
            delta = (right - xPosition) / 2;
        }

        // Bounds start at Integer.MIN_VALUE so that updateBounds measures the line from its first
        // element.
        maxLineWidth = Integer.MIN_VALUE;
        topSpace = Integer.MIN_VALUE;
        bottomSpace = Integer.MIN_VALUE;

        // positions the elements one by one.
        for (int i = pageStartIndex; i < pageEndIndex && i < elements.size(); i++) {
            Logger2.logScreenError(Logger2.LEVEL_ERROR, i >= elements.size() || i < 0, "Pb in positionXElements");
            LayoutElement element = (LayoutElement) elements.elementAt(i);

            Logger2.logScreenError(Logger2.LEVEL_ERROR, currentX + delta + element.getWidth() > right && !element.isVertical(),
                    "element out of the screen(x)");

            element.setXOffset(currentX + delta);
            element.setYOffset(yPosition);

            Logger2.logScreenError(Logger2.LEVEL_ERROR, yPosition + element.getDescent() > bottom
                    && !overflowAllowed && !element.isVertical(),
                    "element out of the screen(y) !");

            currentX += element.getWidth();
            if (element.isVertical()) {
                // positionLeft passes 0, so boxes keep their own width.
                currentX += extraSpacing;
            }

            updateBounds(element);
        }

        // A line of boxes and empty elements only takes the metrics of its first element, or zeros
        // when the line holds no element.
        if (topSpace == Integer.MIN_VALUE || bottomSpace == Integer.MIN_VALUE || maxLineWidth == Integer.MIN_VALUE) {
            if (pageStartIndex < elements.size()) {
                final LayoutElement element = (LayoutElement) elements.elementAt(pageStartIndex);
                topSpace = element.getBaselineHeight();
                bottomSpace = element.getDescentHeight();
                maxLineWidth = element.getDescent();
            } else {
                topSpace = 0;
                bottomSpace = 0;
                maxLineWidth = 0;
            }
        }
    }

    private void positionLeft() {
        positionElements(0);
    }

    /* positions the elements of a justified line */
    private void positionJustified() {

        // Spare width is spread over the type 0 boxes in 1/256 pixel steps. Example: right 400, x
        // 370 and 4 boxes give (30 << 8) / 3 = 2560, which is 10 pixels for each box passed.
        // Elements after the last box are set flush right, and a trailing box is placed at the
        // right edge.
        int currentX = right;

        // count the breaks of the line
        int nbrBlocks = 0;
        for (int i = pageStartIndex; i < pageEndIndex; i++) {
            LayoutElement element = (LayoutElement) elements.elementAt(i);
            if (element.isVertical() && ((BoxStyle) element).type == 0) {
                nbrBlocks++;
            }
        }

        int spaceInc; // space added at each break, in 1/256 pixels
        if (nbrBlocks > 1) {
            spaceInc = ((right - xPosition) << 8) / (nbrBlocks - 1);
        } else {
            spaceInc = 0;
        }
        int delta = 0; // set when a box element was met from the right

        maxLineWidth = Integer.MIN_VALUE;
        topSpace = Integer.MIN_VALUE;
        bottomSpace = Integer.MIN_VALUE;

        int lastIndex = pageEndIndex - 1;
        // A box ending the line is placed at the right edge and left out of the rest of the
        // placement.
        if (lastIndex >= pageStartIndex && ((LayoutElement) elements.elementAt(lastIndex)).isVertical()) {
            LayoutElement lastObj = (LayoutElement) elements.elementAt(lastIndex);
            lastObj.setXOffset(currentX);
            lastObj.setYOffset(yPosition);
            lastIndex--;
        }

        // the elements after the last box are aligned on the right
        int leftIndex;
        // delta serves only as a flag here: the loop stops right after placing the first box met
        // from the right, so leftIndex ends just before that box.
        for (leftIndex = lastIndex; leftIndex >= pageStartIndex && delta == 0; leftIndex--) {
            Logger2.logScreenError(Logger2.LEVEL_ERROR, leftIndex >= elements.size() || leftIndex < 0, "Pb in positionJustifiedElements");
            LayoutElement element = (LayoutElement) elements.elementAt(leftIndex);

            if (element.isVertical()) {
                delta = 1;
            }
            currentX -= element.getWidth();

            Logger2.logScreenError(Logger2.LEVEL_ERROR, currentX + element.getWidth() > right, "element out of the screen(x)");
            element.setXOffset(currentX);
            element.setYOffset(yPosition);
            updateBounds(element);
        }

        // no box in the line: the elements are aligned on the left
        if (pageStartIndex > leftIndex) {
            int lastLeft = left;
            if (pageStartIndex <= lastIndex) {
                lastLeft += ((LayoutElement) elements.elementAt(pageStartIndex)).getFont().clampToIndent(right - left);
            }

            for (int i = pageStartIndex; i <= lastIndex; i++) {
                Logger2.logScreenError(Logger2.LEVEL_ERROR, i >= elements.size() || i < 0, "Pb in positionJustifiedElements");
                LayoutElement element = (LayoutElement) elements.elementAt(i);
                Logger2.logScreenError(Logger2.LEVEL_ERROR, lastLeft + element.getWidth() > right, "element out of the screen(x)");
                element.setXOffset(lastLeft);
                element.setYOffset(yPosition);

                lastLeft += element.getWidth();
            }
            leftIndex = pageStartIndex - 1;
        }

        int lastLeft = left;
        if (pageStartIndex <= lastIndex) {
            lastLeft += ((LayoutElement) elements.elementAt(pageStartIndex)).getFont().clampToIndent(right - left);
        }
        // The element before the line start is treated as a box, and its width2 moves the line's
        // first element right.
        if (pageStartIndex - 1 >= 0 && ((LayoutElement) elements.elementAt(pageStartIndex - 1)).isVertical()) {
            lastLeft += ((BoxStyle) elements.elementAt(pageStartIndex - 1)).width2;
        }

        int iteratorX = 0; // number of breaks already met
        // iteratorX counts the boxes met so far, including the current one. Example: with spaceInc
        // 2560, elements after the second box are shifted by 5120 >> 8 = 20 pixels.
        for (int i = pageStartIndex; i <= leftIndex; i++) {
            LayoutElement element = (LayoutElement) elements.elementAt(i);

            if (element.isVertical()) {
                iteratorX++;
            }

            Logger2.logScreenError(Logger2.LEVEL_ERROR, lastLeft + ((iteratorX * spaceInc) >> 8) + element.getWidth() > right,
                    "element out of the screen(x)");

            element.setXOffset(lastLeft + ((iteratorX * spaceInc) >> 8));
            element.setYOffset(yPosition);
            lastLeft += element.getWidth();

            updateBounds(element);

            Logger2.logScreenError(Logger2.LEVEL_ERROR, yPosition + element.getDescent() > bottom
                    && !overflowAllowed && !element.isVertical(),
                    "element out of the screen(y) !");
        }

        // Each bound left unset falls back to 0 on its own.
        if (topSpace == Integer.MIN_VALUE) {
            topSpace = 0;
        }
        if (bottomSpace == Integer.MIN_VALUE) {
            bottomSpace = 0;
        }
        if (maxLineWidth == Integer.MIN_VALUE) {
            maxLineWidth = 0;
        }
    }

    /**
     * Aligns the elements of the line vertically
     */
    private void positionY() {
        // Extra height exists only when the line is taller than topSpace + bottomSpace; it is
        // placed by alignment. 23 and 29 put it all below, 24 to 26 split the line in two halves,
        // 27 shares the extra evenly, and 28 puts it all above. Example for 27: height 40, top 12
        // and bottom 8 give (20 >> 1) + 12 = 22 above and 18 below.
        if (maxLineWidth > bottomSpace + topSpace) {

            switch (alignment) {
                case 23:
                case 29:
                    bottomSpace = maxLineWidth - topSpace;
                    break;
                case 24:
                case 25:
                case 26:
                    topSpace = maxLineWidth / 2;
                    bottomSpace = maxLineWidth - topSpace;
                    break;
                case 27:
                    topSpace = (maxLineWidth - topSpace - bottomSpace >> 1) + topSpace;
                    bottomSpace = maxLineWidth - topSpace;
                    break;
                case 28:
                    topSpace = maxLineWidth - bottomSpace;
                    break;
                default:
                    Logger2.logScreenError(Logger2.LEVEL_ERROR, true, "unknow Alignment");
                    topSpace = maxLineWidth / 2;
                    bottomSpace = maxLineWidth - topSpace;
                    break;
            }
        }
        // Every element of the line, boxes included, gets the final line metrics.
        for (int i = pageStartIndex; i < pageEndIndex; i++) {
            Logger2.logScreenError(Logger2.LEVEL_ERROR, i >= elements.size() || i < 0, "Pb in positionYElements");
            ((LayoutElement) elements.elementAt(i)).adjustDescent(topSpace, bottomSpace, maxLineWidth);
        }
    }

    /* lays out again the elements of a previous layout */
    private boolean reinitElements(Vector oldElements) {

        // Area holders are registered again with flag 3 when still open and 1 otherwise. Tables
        // become a new TableElement fitted to the remaining height and made the current renderer,
        // words are added piece by piece, and line breaks are skipped because layout makes new
        // ones. The loop stops after the first element that fails, but every piece of a word is
        // still passed on because &= always calls addElement.
        boolean hasLayedOutAllOldElements = true;

        Logger2.logScreenError(Logger2.LEVEL_ERROR, oldElements == null || oldElements.size() < 1, "wrong call to reInit");

        if (oldElements != null) {
            int size = oldElements.size();

            for (int i = 0; i < size && hasLayedOutAllOldElements; i++) {
                final LayoutElement element = (LayoutElement) oldElements.elementAt(i);

                if (element.isEmpty()) {
                    final AnnotationHolder lineBreak = (AnnotationHolder) element;
                    if (lineBreak.annotation.getEnd() < 0) {
                        lineBreak.annotation.setFlags(3);
                    } else {
                        lineBreak.annotation.setFlags(1);
                    }
                    addLineBox(lineBreak.annotation, lineBreak.getBookPositionChecked());
                } else if (element.isSeparator()) { // special case for Tables
                    int begin = frameRows.getBeginPosition();
                    Logger2.logFeature("TABLE_FEATURE", "[addFlowelementVector] Adding new TableElement view in the current page with current page begin position:" + begin);
                    TableElement table = new TableElement((TableElement) element, getRemainingHeight(), begin,
                            new Dimension(frameBounds.getWidthAvailable(), frameBounds.getHeight()), !tableOpen);

                    frameRows.state.renderer = table.getTable();

                    tableHandler.setPageSettings(frameRows.state);

                    hasLayedOutAllOldElements = addElement(table);
                } else if (element.isBlock()) {
                    WordElement word = (WordElement) element;
                    for (int j = 0; j < word.size(); j++) {
                        hasLayedOutAllOldElements &= addElement(word.getElement(j));
                    }
                } else if (!element.isLineBreak()) {
                    hasLayedOutAllOldElements = addElement(element);
                }

                // pageStyle follows each replayed element's font, so later elements are laid out
                // in the style that was in force at that element.
                pageStyle = element.getFont();
            }
            return hasLayedOutAllOldElements;
        }
        return true;
    }

    /**
     * Adds a horizontal space to the line and breaks the line if needed.
     *
     * @param addPageBreakElement true if the space is a break element
     * @param width size to add
     * @return false if the line could not be closed
     */
    private boolean addSpace(boolean addPageBreakElement, int width) {
        // With addPageBreakElement false the space is added with no check and becomes a break
        // point. A break space that reaches right closes the line; one with a width records the
        // break right after itself. Example: right 400, x 395 and width 8 give 403, so the line
        // ends after the space. A zero-width break sets pageSpaceFlag and records no break point.
        boolean status = true;
        pageSpaceFlag = false;
        int addWidth = width;
        Logger2.logScreenError(Logger2.LEVEL_ERROR, xPosition > right, "pb");
        // Once x has passed right, a break space is not counted; the line is closed below without
        // it.
        if (!addPageBreakElement || xPosition <= right) {
            xPosition += addWidth;
            if (addPageBreakElement && width == 0) {
                pageSpaceFlag = true;
            }
            setWritePosition(elements.size(), !pageSpaceFlag);
        }

        if (addPageBreakElement && xPosition >= right) {
            if (width > 0) {
                breakIndex = pageEndIndex;
            }

            status = closePage(false);
            if (width == 0) {
                pageSpaceFlag = true;
            }
            setWritePosition(elements.size(), !pageSpaceFlag);
        }

        return status;
    }

    /**
     * The font-width space records a break at the end of the elements, so closePage ends the block
     * after its last element, and the line is placed left-aligned.
     */
    private boolean closeBlock() {
        addSpace(false, pageStyle.getFont().getWidth());
        return closePage(true);
    }

    /**
     * Invoked when the document is finished: flushes the pending elements and closes the last line.
     */
    void finishPage() {
        // Pending text must be placed before the final space, otherwise the last word would be
        // missing from the last line.
        flushPending();
        addSpace(false, pageStyle.getFont().getWidth());
        closePage(false);
    }

    /**
     * <li>Adds the TextLine.
     * <li>If the TextLine exceeds the page width, moves the last elements to the next line
     * <li>positions the elements of the line
     *
     * @param endBox if true, we close a block element
     * @return false if the line does not fit in the page
     */
    private boolean closePage(boolean endBox) {

        // Elements after the break point move to the next line; delta holds their width so that x
        // can keep them as the start of the next line.
        if (breakIndex != -1) {
            pageEndIndex = breakIndex;
        }

        int delta = 0; // width of the elements moved to the next line
        // No break point on the line. The end is set to the last element; with a one-element line,
        // the width2 of the box before it is taken off x and set to 0. Otherwise the end moves
        // back one element at a time until the rest fits. Example: x 460, right 400 and a last
        // element 70 wide stop at delta 70, since 390 fits.
        if (!endBox && pageEndIndex <= pageStartIndex) {
            // no break point on the line
            Logger2.logScreenError(Logger2.LEVEL_WARN, xPosition < right, "OK if previous page");
            setWritePosition(elements.size(), true);
            if (pageEndIndex - pageStartIndex == 1) {
                LayoutElement element = (LayoutElement) elements.elementAt(pageStartIndex - 1);
                Logger2.logScreenError(Logger2.LEVEL_ERROR, !element.isVertical(), "Wrong element as width as authorized detected. --> default behaviour");
                if (element.isVertical()) {
                    BoxStyle box = (BoxStyle) element;
                    xPosition -= box.width2;
                    box.width2 = 0;
                    Logger2.logScreenError(Logger2.LEVEL_ERROR, xPosition > right, "Element will be out of the screen (x)");
                }
            } else {
                delta = 0;
                while (pageEndIndex > 0 && xPosition - delta > right) {
                    setWritePosition(pageEndIndex - 1, true);

                    delta = 0;
                    for (int i = pageEndIndex; i < elements.size(); i++) {
                        delta += ((LayoutElement) elements.elementAt(i)).getWidth();
                    }

                    // If the end reaches index 0 and the line is still too wide, the whole line
                    // width is carried over, so x ends at left.
                    if (pageEndIndex == 0 && xPosition - delta > right) {
                        Logger2.log(Logger2.LEVEL_ERROR, "element bigger than screen or wrong blockquote size.");
                        delta = xPosition - left;
                    }
                }
            }
        } else {
            delta = 0;
            for (int i = pageEndIndex; i < elements.size(); i++) {
                delta += ((LayoutElement) elements.elementAt(i)).getWidth();
            }
            // A type 0 box right before the end is taken off x, so a trailing space does not count
            // in the alignment.
            if (pageEndIndex > 0) {
                LayoutElement element = (LayoutElement) elements.elementAt(pageEndIndex - 1);
                if (element.isVertical() && ((BoxStyle) element).type == 0) {
                    xPosition -= element.getWidth();
                }
            }
        }

        xPosition -= delta;

        Logger2.logScreenError(Logger2.LEVEL_ERROR, xPosition > right + pageStyle.getFont().getWidth() || xPosition < 0,
                "TO BIG !! --> Element out of the screen (x)");

        short justified = pageStyle.getSizeLevel();
        if (justified == 0) {
            justified = currentStyle.getSizeLevel();
        }
        // Only a level 4 line that does not end a block is justified; block ends, such as a
        // paragraph's last line, are placed from the left.
        if (justified == 4 && !endBox) {
            positionJustified();
        } else {
            positionLeft();
        }

        // A line too tall for the remaining space goes back to the top when nothing visible
        // precedes it, and its images are shrunk when it is taller than the whole frame.
        if (maxLineWidth > bottom - yPosition && hasOnlyFloatingBefore()) {
            yPosition = top;
            if (maxLineWidth > bottom - top) {
                distributeFrameSizes();
            }
        }

        if (frameDone) {
            positionY();
        }

        // startIndex is the first element after the previous line. currentXDelta is the gap from
        // the previous line's bottom, after its spacing, to this line's y.
        int startIndex = 0;
        int currentXDelta = 0;

        if (frameRows.lineBreaks.size() > 0) {
            TextLine previousLine = (TextLine) frameRows.lineBreaks.lastElement();
            startIndex = previousLine.getNextLineIndex();
            // gap between the previous line and the new one
            currentXDelta = yPosition - (previousLine.getStartPosition() + previousLine.getEndPosition() + previousLine.getElementCount());
            if (previousLine.getEndPosition() > 0) {
                currentXDelta -= getLineSpacing();
            }
        }

        TextLine currentTextLine = new TextLine(yPosition, maxLineWidth, topSpace, bottomSpace, pageEndIndex, 0, currentXDelta);
        currentTextLine.setEndsParagraph(false);

        // Any table element sets the line's area, and an image with a positive descent marks the
        // line as a paragraph end and stops the scan.
        for (int i = startIndex; i < pageEndIndex && i < elements.size(); i++) {
            LayoutElement element = (LayoutElement) elements.elementAt(i);
            if (element.isSeparator()) {
                currentTextLine.setArea((TableElement) element);
            }
            if (element.isImage() && element.getDescent() > 0) {
                currentTextLine.setEndsParagraph(true);
                break;
            }
        }

        frameRows.lineBreaks.addElement(currentTextLine);

        // Parsed as (fits below the bottom and not taller than the frame) or overflow allowed. The
        // line is appended before this test, so a line that does not fit still stays in
        // lineBreaks.
        if (yPosition + maxLineWidth <= bottom && maxLineWidth <= bottom - top || overflowAllowed) {
            // y advances only when the line has a positive end position and the page already holds
            // visible content.
            if (currentTextLine.getEndPosition() > 0 && tableOpen) {
                yPosition += maxLineWidth + getLineSpacing();
            }
            frameDone = false;

            // x position for the new line
            xPosition = left + delta + ((LayoutElement) elements.elementAt(elements.size() - 1)).getFont().clampToIndent(right - left);
            pageStartIndex = pageEndIndex;

            if (endBox) {
                setWritePosition(elements.size(), true);
            }
            return true;
        }

        // When the line start is within the first three elements, pageStartIndex moves to the line
        // end before the failure is reported; closeLine later drops the lines that hold no
        // element.
        if (!elements.isEmpty() && pageStartIndex < 3) {
            pageStartIndex = pageEndIndex;
            return false;
        }
        return false;
    }

    /**
     * Checks that all the elements before the current line are boxes or empty elements
     */
    private boolean hasOnlyFloatingBefore() {
        // Also true when no element exists yet.
        boolean onlyFloatingBefore = true;

        for (int i = 0; i < pageStartIndex && onlyFloatingBefore && elements.size() > 0; i++) {
            LayoutElement element = (LayoutElement) elements.elementAt(i);
            if (!element.isVertical() && !element.isEmpty()) {
                onlyFloatingBefore = false;
            }
        }

        return onlyFloatingBefore;
    }

    /**
     * Closes the current block and fills the rest of the frame.
     *
     * @return true if the page may go on
     */
    private boolean finishFrame() {
        // The last line's count is set so that its start + end + count reaches the frame height,
        // and y moves down by the frame height. It returns false unless overflow is allowed, which
        // makes addElement stop the page.
        closeBlock();

        if (frameRows.lineBreaks.size() > 0) {
            TextLine line = (TextLine) frameRows.lineBreaks.lastElement();
            line.setElementCount(bottom - top - line.getEndPosition());
        }
        yPosition += bottom - top;
        if (overflowAllowed) {
            return true;
        }
        return false;
    }

    /**
     * Adds a line or paragraph break, merging it with the boxes just before it.
     */
    private boolean addPageBreakElement(BoxStyle box) {

        // The new box is already the last element. Boxes before it are merged while they are
        // boxes: type 0 boxes give back their width, types 1 to 3 are merged, forced-height boxes
        // give back paragraphIndent from y, type 3 resets x to left, and any other box type stops
        // the merge. The new box takes the offsets of each merged box.
        boolean status = true;

        int elementSize = elements.size();
        boolean reviewOfCrossover = false;

        int lastResort;
        for (lastResort = 2; elementSize >= lastResort
                && ((LayoutElement) elements.elementAt(elementSize - lastResort)).isVertical(); lastResort++) {

            BoxStyle boxElement = (BoxStyle) elements.elementAt(elementSize - lastResort);

            box.setXOffset(boxElement.getXOffset());
            box.setYOffset(boxElement.getYOffset());

            if (boxElement.type == 0) {
                xPosition -= boxElement.getWidth();
            } else {
                if (boxElement.type != 2 && boxElement.type != 3 && boxElement.type != 1) {
                    break;
                }
                reviewOfCrossover = true;

                if (boxElement.isHeightForced()) {
                    yPosition -= paragraphIndent;
                }

                if (boxElement.type == 3) {
                    xPosition = left;
                }
            }
        }

        if (lastResort > elementSize + 1) {
            lastResort = elementSize + 1;
        }
        // the merged boxes are replaced by the new one
        elements.setSize(elementSize - lastResort + 1);
        elements.addElement(box);

        // When a break was merged, the earlier break already closed the line, so only the line
        // start moves; otherwise the current line is closed as a block end.
        if (reviewOfCrossover) {
            setWritePosition(elements.size(), true);
            pageStartIndex = pageEndIndex;
        } else {
            status = closeBlock();
        }

        yPosition += box.getDescent();

        // Example for type 3: left 0, right 400, width2 380 and indent 30 give 410, which passes
        // right, so x falls back to 30, and to left if even that is past right.
        if (box.type == 3) {
            xPosition = left + box.width2 + box.getFont().clampToIndent(right - left);
            if (xPosition >= right) {
                xPosition = left + box.getFont().clampToIndent(right - left);
                if (xPosition > right) {
                    xPosition = left;
                }
            }
        } else {
            xPosition = left + box.getFont().clampToIndent(right - left);
            if (xPosition >= right) {
                xPosition = left;
            }
        }

        return status;
    }

    /**
     * Changes the style of the page. If the alignment changes, a break is added first.
     *
     * @param s the new style
     * @return false if the break could not be added
     */
    boolean changeStyle(TextState s) {

        // A change of size level with visible content first adds a type 2 box at the last
        // element's book position. The box is not added when the last element is a box of a type
        // other than 0. It goes through addElement, so pending text is placed first and the result
        // reports whether the page still accepts elements.
        boolean status = true;
        if (elements.size() > 0 && pageStyle.getSizeLevel() != s.getSizeLevel() && tableOpen) {
            boolean endBlockWasAllowed = true;
            if (((LayoutElement) elements.lastElement()).isVertical()
                    && ((BoxStyle) elements.lastElement()).type != 0) {
                endBlockWasAllowed = false;
            }
            if (endBlockWasAllowed) {
                BoxStyle endAlignJustifiedBlock = new BoxStyle(2, s, lastElementPosition());
                status = addElement(endAlignJustifiedBlock);
            }
        }
        pageStyle = s;
        return status;
    }

    Annotation getCurrentLine() {
        // While a table is in progress, the current cell content of the table is returned, not a
        // page area.
        if (tableHandler.isTableInProgress()) {
            return tableHandler.getTable().getCurrentCellContent();
        }
        if (lineBoxes.size() > 0) {
            return (Annotation) lineBoxes.elementAt(lineBoxes.size() - 1);
        }
        return null;
    }

    void addLineBox(Annotation box, int bookPosition) {
        if (tableHandler.isTableInProgress()) {
            tableHandler.getTable().addAnnotation(box, bookPosition);
        } else {
            // Pending text is placed first, so the area starts after the text that came before it.
            // The area's start index is the size of the elements list, which the holder then
            // takes.
            flushPending();
            LayoutedPage.addArea(lineBoxes, box, elements.size());
            elements.addElement(new AnnotationHolder(box, pageStyle, bookPosition));
        }
    }

    void removeLineBox(int position) {

        if (tableHandler.isTableInProgress()) {
            tableHandler.getTable().addEndMarker(position);
        } else {
            flushPending(); // flush all the pending elements before processing the area
            Annotation a = LayoutedPage.findOpenArea(lineBoxes, position);

            // remove the holder if the area has appeared and disappeared in the same line
            if (a != null && a.getStart() >= elements.size() - 1) {
                elements.removeElementAt(a.getStart());
            }

            // When closeArea returns false, the area is collapsed to its start.
            if (!LayoutedPage.closeArea(lineBoxes, position, elements, elements.size() - 1)) {
                a.setEnd(a.getStart());
            }
        }
    }

    Annotation getLineBox(int position) {
        return LayoutedPage.findOpenArea(lineBoxes, position);
    }

    void flushFrame() {
        // Only marks the frame as changed; elements and lines are not touched.
        frameRows.markChanged();
    }

    /**
     * Closes the page: the elements which did not fit are removed and the areas
     * crossing the end of the page are updated.
     *
     * @return true if the whole content fit in the page
     */
    boolean closeLine(int position, TagStack curLevel) {

        // Returns false when content continues on the next page: a table that continues and was
        // not moved to the next screen, an unfinished last line, or an area crossing the cut. An
        // overflowing table before the current line that is not the last element sets the cut
        // right after it.
        boolean status = true;
        int adjustedPageEnd = -1;
        int adjustedPageStart = -1; // new size of the elements, -1 if unchanged

        for (int i = 0; i < elements.size(); i++) {
            LayoutElement element = (LayoutElement) elements.elementAt(i);
            if (element.isSeparator()) {
                TableElement table = (TableElement) element;
                if (table.hasNextLines() || table.isLastLineOverflowing()) {

                    if (table.isLastLineOverflowing() && i < elements.size() - 1 && i < pageStartIndex) {
                        adjustedPageEnd = i + 1;
                        adjustedPageStart = adjustedPageEnd;
                    }
                    if (!table.isMovedToNextScreen()) {
                        Logger2.logFeature("TABLE_FEATURE", "[setEndInformations] A Table which overrun on next page was found so adding it to the next page.");
                        status = false;
                    } else {
                        Logger2.logFeature("TABLE_FEATURE", "[setEndInformations] A Table which overrun on next page was found but the entire table was moved on the next screen.");
                    }
                }
            }
        }

        if (elements.size() > pageStartIndex && pageStartIndex > 0 && !overflowAllowed) {
            LayoutElement element = (LayoutElement) elements.elementAt(pageStartIndex - 1);

            if (adjustedPageEnd == -1) {
                // The cut goes before the line start when the element right before it is an inline
                // box or an empty element, so that element moves to the next page with the line.
                if (element.isVertical() && ((BoxStyle) element).isInline() || element.isEmpty()) {
                    adjustedPageStart = pageStartIndex - 1;
                } else {
                    adjustedPageStart = pageStartIndex;
                }

                if (adjustedPageStart < elements.size()) {
                    status = false;
                }
            }

            // update the areas crossing the end of the page
            boolean startFixing = false;
            int j = lineBoxes.size();

            // Areas are walked from the last one. Walking stops at an area that ends before the
            // cut. Areas ending before the line start and areas crossing the cut end at cut - 1,
            // and the crossing ones also get flag bit 2 and make the result false. Areas starting
            // at or after the cut remove the last entry of lineBoxes.
            while (!startFixing && j > 0) {
                j--;

                Annotation currentArea = (Annotation) lineBoxes.elementAt(j);
                final int end = currentArea.getEnd();
                final int start = currentArea.getStart();

                if (end < adjustedPageStart && end != -1) {
                    startFixing = true;
                } else if (end >= 0 && end < pageStartIndex) {
                    currentArea.setEnd(adjustedPageStart - 1);
                } else if (start >= adjustedPageStart) {
                    lineBoxes.setSize(lineBoxes.size() - 1);
                } else {
                    currentArea.setEnd(adjustedPageStart - 1);
                    currentArea.setFlags(currentArea.getFlags() | 2);
                    status = false;
                }
            }
        }

        if (adjustedPageStart != -1) {
            elements.setSize(adjustedPageStart);
        }

        // With no elements left, the caller's position is used instead.
        int lastElementPos = lastElementPosition();
        if (lastElementPos < 0) {
            Logger2.log(Logger2.LEVEL_ERROR, "unknow position");
            lastElementPos = position;
        }

        // The last line now ends at the trimmed size; trailing lines whose end index is not beyond
        // the line before them hold no element and are dropped.
        if (frameRows.lineBreaks.size() > 0) {
            ((TextLine) frameRows.lineBreaks.lastElement()).setNextLineIndex(elements.size());

            // drop the lines which have no element left
            while (frameRows.lineBreaks.size() > 1
                    && ((TextLine) frameRows.lineBreaks.lastElement()).getNextLineIndex()
                    <= ((TextLine) frameRows.lineBreaks.elementAt(frameRows.lineBreaks.size() - 2)).getNextLineIndex()) {
                frameRows.lineBreaks.removeElementAt(frameRows.lineBreaks.size() - 1);
                ((TextLine) frameRows.lineBreaks.lastElement()).setNextLineIndex(elements.size());
            }
        }

        // The frame records the book position of its last element together with the tag stack at
        // that point.
        frameRows.setTagStack(lastElementPos, curLevel);
        return status;
    }

    private int lastElementPosition() {
        // Returns -1 when the list is empty; closeLine replaces that with its own position.
        Logger2.logScreenError(Logger2.LEVEL_ERROR, elements.size() <= 0, "No Elements");
        return (elements.size() > 0)
                ? ((LayoutElement) elements.elementAt(elements.size() - 1)).getBookPositionChecked()
                : -1;
    }

    /**
     * References are dropped; the builder cannot add elements until a page is started again.
     */
    void release() {
        frameRows = null;
        elements = null;
        lineBoxes = null;
        pageStyle = null;
    }

    /* Returns the remaining height. */
    public int getRemainingHeight() {
        // Negative after finishFrame, since y then moves down by the whole frame height.
        return bottom - yPosition;
    }

    public int getLineSpacing() {
        return (lineHeight * leading) >> 3;
    }

    public void setHyphenator(EbookSearcher hyphenator) {
        this.hyphenator = hyphenator;
    }

    /**
     * Geometry and setup for the outer builder. Each setter writes an outer field, so the setters
     * change the builder's margins, spacing and cursor at once.
     */
    class FrameBounds {

        void setPageTop(int aTop) {
            paragraphIndent = aTop;
        }

        void setPageLeft(int aLeft) {
            tableGap = aLeft;
        }

        /**
         * A change of any bound resets the layout of the current table. The cursor moves to the
         * new top-left corner, but the line indent is not applied here.
         */
        void setBounds(int aLeft, int aTop, int aRight, int aBottom) {
            Logger2.logScreenError(Logger2.LEVEL_ERROR, aRight - aLeft <= 0 || aBottom - aTop <= 0,
                    "Frame created with a bad size :width=" + (aRight - aLeft) + "; height=" + (aBottom - aTop));
            Logger2.logScreenError(Logger2.LEVEL_ERROR, aLeft < 0 || aTop < 0 || aRight <= 0 || aBottom <= 0,
                    "Bad frame location x=" + aLeft + " to " + aRight + "; y=" + aTop + " to " + aBottom);
            if (aLeft != left || aTop != top || aRight != right || aBottom != bottom) {
                tableHandler.refreshTable();
            }
            left = aLeft;
            xPosition = aLeft;
            top = aTop;
            yPosition = aTop;
            right = aRight;
            bottom = aBottom;
        }

        void setPageRight(int pageRight) {
            leading = pageRight;
        }

        int getHeight() {
            return bottom - top;
        }

        int getWidthAvailable() {
            // Example: frame 0 to 400 and a page style indent of 30 leave 370.
            return getRemainingWidth(pageStyle);
        }

        int getRemainingWidth(TextState aStyle) {
            return right - left - aStyle.clampToIndent(right - left);
        }

        public void setHyphenationManager(EngineRegistry hyphenationManager) {
            PageBuilder.this.hyphenationManager = hyphenationManager;
        }
    }

    /**
     * Works on the lines of the current page to find where the page before it starts, and writes
     * the outer yPosition while it searches.
     */
    class PreviousPageFinder {

        void markDone() {
            // Stays set until resetForNewPage clears it.
            overflowAllowed = true;
        }

        boolean isOverflowAllowed() {
            return overflowAllowed;
        }

        /**
         * Get the position of the first element of the previous page.
         *
         * <p>
         * If the content contains a table a special processing is applied: the lines
         * of the table are browsed to find the first one of the previous page.
         *
         * @param currentPageBeginPosition
         *
         * @return the book position of the first element of the previous page and its offset
         */
        CacheEntry findPreviousPage(int currentPageBeginPosition) {

            Logger2.logFeature("TABLE_FEATURE", "[getBeginPosition] Calculating the previous page Begin Position - current page BeginPosition:" + currentPageBeginPosition);
            // Walks back to the last element that is not a box. A type 4 box met on the way sets y
            // to its offset and marks a table; the element found after such a box sets y to its
            // own bottom when its offset is positive.
            int i = elements.size() - 1;
            boolean found = false;
            boolean tabledetected = false;

            CacheEntry result = new CacheEntry();

            for (; !found && i >= 0; i--) {
                LayoutElement element = (LayoutElement) elements.elementAt(i);
                if (!(element instanceof BoxStyle)) {
                    found = true;
                    if (tabledetected && element.getYOffset() > 0) {
                        yPosition = element.getYOffset() + element.getDescent();
                    }
                } else if (((BoxStyle) element).type == 4) {
                    yPosition = element.getYOffset();
                    tabledetected = true;
                }
            }

            Logger2.logScreenError(Logger2.LEVEL_WARN, yPosition < bottom - top, "Normal if previous page reached else, this is not a good previous page, but it must be !");

            // y of the first line of the previous page
            int ny = yPosition - (bottom - top);
            if (ny < 0) {
                ny = 0;
            }

            Logger2.logFeature("TABLE_FEATURE", "[getBeginPosition] Y position of the first line of the previous page should be:" + ny);

            int lineIndex = frameRows.lineBreaks.size() - 1;

            // With no closed line, the first element's position is used, or 0 when there is no
            // element.
            if (lineIndex < 0) {
                Logger2.log(Logger2.LEVEL_ERROR, "No complete line has been rendered:must never be");

                if (elements.size() > 0) {
                    result.pos = ((LayoutElement) elements.elementAt(0)).getBookPosition();
                    result.offset = 0;
                    return result;
                }

                Logger2.log(Logger2.LEVEL_ERROR, "calculated previous page : no element added to the rendered page: bug but catched");

                result.pos = 0;
                result.offset = 0;
                return result;
            }

            // Lines whose end position is not positive are skipped from the bottom.
            while (((TextLine) frameRows.lineBreaks.elementAt(lineIndex)).getEndPosition() <= 0 && lineIndex > 0) {
                lineIndex--;
            }

            int lastLineElement = ((TextLine) frameRows.lineBreaks.elementAt(lineIndex)).getNextLineIndex() - 1;
            int firstLineElement;
            if (lineIndex > 0) {
                firstLineElement = ((TextLine) frameRows.lineBreaks.elementAt(lineIndex - 1)).getNextLineIndex();
            } else {
                firstLineElement = lastLineElement;
            }

            // is the line a table?
            boolean overflowingTable = false;
            for (int h3 = firstLineElement; h3 <= lastLineElement; h3++) {
                if (((LayoutElement) elements.elementAt(h3)).isSeparator()) {
                    overflowingTable = true;
                    break;
                }
            }

            int realNy = 0;
            // A line without a table is counted into realNy with its spacing, and the search moves
            // one line up.
            if (!overflowingTable && lineIndex > 0) {
                realNy = realNy + ((TextLine) frameRows.lineBreaks.elementAt(lineIndex)).getEndPosition() + getLineSpacing();
                lineIndex--;
            }

            Logger2.logScreenError(Logger2.LEVEL_ERROR, ((TextLine) frameRows.lineBreaks.elementAt(lineIndex)).getStartPosition() < 0, "y of a line < 0, must not be !");

            // search the last line starting above ny
            while (((TextLine) frameRows.lineBreaks.elementAt(lineIndex)).getStartPosition() >= ny && lineIndex > 0) {
                realNy = realNy + ((TextLine) frameRows.lineBreaks.elementAt(lineIndex)).getEndPosition() + getLineSpacing();
                lineIndex--;
                Logger2.logScreenError(Logger2.LEVEL_ERROR, ((TextLine) frameRows.lineBreaks.elementAt(lineIndex)).getStartPosition() < 0, "y of a line < 0, must not be !");
            }

            int h2 = ((TextLine) frameRows.lineBreaks.elementAt(lineIndex)).getNextLineIndex() - 1;
            if (lineIndex > 0) {
                for (int j = ((TextLine) frameRows.lineBreaks.elementAt(lineIndex - 1)).getNextLineIndex(); j <= h2; j++) {
                    if (((LayoutElement) elements.elementAt(j)).isSeparator()) {
                        TableElement table = (TableElement) elements.elementAt(j);

                        if (table.getLineTotal() > 0) {
                            int tablePos = table.getTableWidth();
                            int tableFirstLine = table.getFirstLineStart();
                            int tableLastLine = table.getLastLineEnd();
                            Logger2.logFeature("TABLE_FEATURE", "[getBeginPosition] The previous line contains a table. Table absolute position:" + tablePos
                                    + ". Table first line beginning position:" + tableFirstLine
                                    + ". Table last line closing position:" + tableLastLine);
                            // The current page may start between the table position and its first
                            // line, within the table lines, or after them. In the first and third
                            // cases the search moves up out of the table; in the second it looks
                            // for a table line where the previous page can start.
                            if (currentPageBeginPosition >= tablePos && currentPageBeginPosition < tableFirstLine) {
                                // the current page begins between the table position and its first element
                                if (lineIndex > 0) {
                                    lineIndex--;
                                    for (h2 = ((TextLine) frameRows.lineBreaks.elementAt(lineIndex)).getNextLineIndex() - 1;
                                            ((LayoutElement) elements.elementAt(h2)).getBookPositionChecked() >= tablePos && lineIndex > 0;
                                            h2 = ((TextLine) frameRows.lineBreaks.elementAt(lineIndex)).getNextLineIndex() - 1) {
                                        lineIndex--;
                                        Logger2.logScreenError(Logger2.LEVEL_ERROR, ((TextLine) frameRows.lineBreaks.elementAt(lineIndex)).getStartPosition() < 0, "y of a line < 0, must not be !");
                                    }
                                }
                                Logger2.logFeature("TABLE_FEATURE", "[getBeginPosition] The current page position is between the table absolute position and the table first element position. The previous line is regular, index:" + lineIndex);
                            } else if (currentPageBeginPosition >= tableFirstLine) {
                                // a part of the table is displayed on the current page
                                int tableLineDisplayed = table.getLineHeightAt(currentPageBeginPosition);
                                Logger2.logScreenError(Logger2.LEVEL_ERROR, tableLineDisplayed < 0, "The tableLineDisplayed is negative and this should not happend in this if statement");
                                // Values 0 and below, except -2, handle the table as if its first
                                // line starts the current page, so the search moves up out of the
                                // table.
                                if (tableLineDisplayed <= 0 && tableLineDisplayed != -2) {
                                    if (lineIndex > 0) {
                                        lineIndex--;
                                        for (h2 = ((TextLine) frameRows.lineBreaks.elementAt(lineIndex)).getNextLineIndex() - 1;
                                                ((LayoutElement) elements.elementAt(h2)).getBookPositionChecked() >= tablePos && lineIndex > 0;
                                                h2 = ((TextLine) frameRows.lineBreaks.elementAt(lineIndex)).getNextLineIndex() - 1) {
                                            lineIndex--;
                                            Logger2.logScreenError(Logger2.LEVEL_ERROR, ((TextLine) frameRows.lineBreaks.elementAt(lineIndex)).getStartPosition() < 0, "y of a line < 0, must not be !");
                                        }
                                    }
                                    Logger2.logFeature("TABLE_FEATURE", "[getBeginPosition] A part of the table is already displayed and the first table line is the first line of the page. Previous page first line is a regular one index:" + lineIndex);
                                } else {
                                    int delta;
                                    if (tableLineDisplayed > 0) {
                                        delta = table.getDescent() - table.getLineIndexY(tableLineDisplayed);
                                    } else {
                                        delta = 0;
                                    }

                                    Logger2.logFeature("TABLE_FEATURE", "[getBeginPosition] A part of the table is already displayed. The first line displayed on the current page:" + tableLineDisplayed + "  the corresponding offset:" + delta);

                                    // first table line of the previous page
                                    int tableLine;
                                    for (tableLine = table.getLineTotal() - 1; tableLine >= 0
                                            && table.getLineBottomY(tableLine) + delta - realNy >= ny; tableLine--) {
                                    }
                                    tableLine++;
                                    if (tableLine == table.getLineTotal()) {
                                        Logger2.logFeature("TABLE_FEATURE", "[getBeginPosition] Previous page contains a table which last line is bigger than the screen. So displaying this last line.");
                                        tableLine = table.getLineTotal() - 1;
                                    }
                                    if (tableLine == tableLineDisplayed) {
                                        Logger2.logFeature("TABLE_FEATURE", "[getBeginPosition] previous page line calculated is equal to the current displayed line. So decrementing it by one to not display the same line");
                                        // The previous page must not start on the table line
                                        // already shown first on the current page.
                                        tableLine--;
                                    }
                                    Logger2.logFeature("TABLE_FEATURE", "[getBeginPosition] A part of the table is already displayed. Index of the first line of the table on the previous page:" + tableLine);

                                    int previousTable = -1;
                                    int ky = 0;
                                    if (tableLine > -1 && tableLine < table.getLineTotal()) {
                                        previousTable = table.getLineStartAt(tableLine);

                                        if (table.isLineOverflowing(tableLine)) {
                                            // For an overflowing row, ky is the row height minus
                                            // the frame height, plus realNy and the spacing, and
                                            // it is returned as the offset.
                                            ky = table.getRowHeightAt(tableLine) - frameBounds.getHeight() + realNy + getLineSpacing();
                                        }
                                        Logger2.logFeature("TABLE_FEATURE", "[getBeginPosition] A part of the table is already displayed. Previous page position:" + previousTable);
                                    }

                                    // A positive start position ends the search inside the table;
                                    // otherwise the search goes on above the table.
                                    if (previousTable > 0) {
                                        result.pos = previousTable;
                                        result.offset = ky;
                                        return result;
                                    }
                                    Logger2.logFeature("TABLE_FEATURE", "[getBeginPosition] A part of the table is already displayed but the previous line search should continue outside the table before the table");

                                    while (((TextLine) frameRows.lineBreaks.elementAt(lineIndex)).getStartPosition() + delta >= ny && lineIndex > 0) {
                                        lineIndex--;
                                        Logger2.logScreenError(Logger2.LEVEL_ERROR, ((TextLine) frameRows.lineBreaks.elementAt(lineIndex)).getStartPosition() < 0, "y of a line < 0, must not be !");
                                    }
                                    h2 = ((TextLine) frameRows.lineBreaks.elementAt(lineIndex)).getNextLineIndex() - 1;
                                    Logger2.logFeature("TABLE_FEATURE", "[getBeginPosition] A part of the table is already displayed but the previous page first line isn't a table line");
                                }
                            } else {
                                // the bottom of the table is already displayed: search outside the table
                                for (; ((LayoutElement) elements.elementAt(h2)).getBookPositionChecked() >= tablePos && lineIndex > 0;
                                        h2 = ((TextLine) frameRows.lineBreaks.elementAt(lineIndex)).getNextLineIndex() - 1) {
                                    lineIndex--;
                                    Logger2.logScreenError(Logger2.LEVEL_ERROR, ((TextLine) frameRows.lineBreaks.elementAt(lineIndex)).getStartPosition() < 0, "y of a line < 0, must not be !");
                                }

                                Logger2.logFeature("TABLE_FEATURE", "[getBeginPosition] The bottom of the table is already displayed. Previous page first line is a regular one index:" + lineIndex);
                            }
                        }
                    }
                }
            }

            // the whole previous content fits in the previous page
            if (lineIndex == 0 && ((TextLine) frameRows.lineBreaks.elementAt(lineIndex)).getStartPosition() >= ny) {
                boolean addedAll = true;
                for (int j = ((TextLine) frameRows.lineBreaks.elementAt(lineIndex)).getNextLineIndex() - 1; j >= 0; j--) {
                    LayoutElement e = (LayoutElement) elements.elementAt(j);
                    if (e.getYOffset() < ny && !e.isVertical()) {
                        addedAll = false;
                    }
                }
                if (addedAll) {
                    result.pos = ((LayoutElement) elements.elementAt(0)).getBookPosition();
                    result.offset = 0;
                    return result;
                }
            }

            // Empty elements are skipped from the end of the chosen line.
            while (((LayoutElement) elements.elementAt(h2)).isEmpty() && h2 > 0) {
                h2--;
            }

            int previousPos = ((LayoutElement) elements.elementAt(h2)).getBookPositionChecked();

            // skip the boxes at the same position as the next element
            if (h2 + 1 < elements.size()) {
                int myPos = ((LayoutElement) elements.elementAt(h2 + 1)).getBookPosition();
                while (h2 > 0 && ((LayoutElement) elements.elementAt(h2)).isVertical() && previousPos == myPos) {
                    h2--;
                    previousPos = ((LayoutElement) elements.elementAt(h2)).getBookPositionChecked();
                }
            }
            Logger2.logFeature("TABLE_FEATURE", "[getBeginPosition] The Previous page first line is a regular line. Line found:" + lineIndex + ", the previous page position:" + previousPos + " and the element index:" + h2);
            result.pos = previousPos;
            result.offset = 0;
            return result;
        }
    }

    /**
     * Routes table tags and elements into a TableLayout kept in the page state; ready in that
     * state marks a table in progress. Closing a table turns it into one TableElement added to the
     * page through addElement.
     */
    class TableHandler {

        /**
         * Replaced by the frame's own state each time a page is started, so a table in progress
         * belongs to the page state.
         */
        private LayoutedPage.PageState pageSettings;
        private ImageDecoder tableStyle;
        /**
         * Both values are set only by configure: tableStart is passed to each TableElement, and
         * tableEnd is the table width used when the tag stack gives -1.
         */
        private int tableStart;
        private int tableEnd;
        /**
         * Set when an added element lies beyond the limit that frameInfo checks; cleared when a
         * table starts, closes or ends.
         */
        private boolean tableLimitReached;
        BookReader.ThresholdCheck frameInfo;

        public TableHandler() {
            tableLimitReached = false;
        }

        private void setPageSettings(LayoutedPage.PageState pageSettings) {
            this.pageSettings = pageSettings;
        }

        private TableLayout getTable() {
            if (pageSettings == null) {
                return null;
            }
            return pageSettings.renderer;
        }

        boolean isTableInProgress() {
            if (pageSettings == null) {
                return false;
            }
            return pageSettings.ready;
        }

        void configure(int tableWidth, int latestPosition, ImageDecoder newTableStyle) {
            // The tableWidth argument is stored as tableStart and latestPosition as tableEnd.
            tableStart = tableWidth;
            tableEnd = latestPosition;
            tableStyle = newTableStyle;
        }

        void refreshTable() {
            // Only the current layout of the renderer is reset; the table stays in progress.
            if (pageSettings != null && pageSettings.renderer != null) {
                pageSettings.renderer.resetCurrentLayout();
            }
        }

        void resetTable() {
            if (pageSettings != null) {
                Logger2.logFeature("TABLE_FEATURE", "[pageSettingsHasChanged] current table is set to null");
                // The whole page state is reset, which ends any table in progress.
                pageSettings.reset();
            }
        }

        private void startTable(int tableWidth, int cellGap, int width, int headerRowCnt, int footerTagIndex, short tag, StyleStack stack, int absolutePosition) {
            // The new layout replaces any earlier renderer, and the table counts as in progress
            // from here on.
            pageSettings.renderer = createTableLayout(tableWidth, cellGap, width, headerRowCnt, footerTagIndex, tag, stack, absolutePosition, hyphenationManager);
            Logger2.logFeature("TABLE_FEATURE", "[pageSettingsHasChanged] Table in progress set to true");
            pageSettings.ready = true;
            tableLimitReached = false;
        }

        private TableLayout createTableLayout(int tableWidth, int cellGap, int width, int headerRowCnt, int footerTagIndex, short tag, StyleStack stack, int absolutePosition, EngineRegistry hyphenationManager) {
            // Margins come from paragraphIndent, tableGap and leading, the values FrameBounds
            // stores through setPageTop, setPageLeft and setPageRight.
            TableLayout renderer = new TableLayout(tableStyle, frameInfo, frameSettings, hyphenator);
            renderer.startTable(tag, stack, absolutePosition);
            renderer.setPadding(cellGap);
            renderer.setContainerWidth(tableWidth);
            renderer.setMarginTop(paragraphIndent);
            renderer.setMarginLeft(tableGap);
            renderer.setMarginRight(leading);
            renderer.setEngineRegistry(hyphenationManager);
            renderer.setTextState(currentStyle);
            renderer.setMinTableWidth(width);
            renderer.setForcedTagIndex(headerRowCnt);
            renderer.setForcedStyleIndex(footerTagIndex);
            return renderer;
        }

        /* Returns the tag index of the first row of the current table, -1 if none. */
        public int getTableRow() {
            // Reads pageSettings.renderer without a null check on pageSettings, so page settings
            // must be set first.
            int pos = -1;
            if (pageSettings.renderer != null) {
                pos = pageSettings.renderer.getFirstRowTagIndex();
            }
            return pos;
        }

        public boolean isTableLimitReached() {
            return tableLimitReached;
        }

        public int getTableRowOrMinusOne() {
            // Returns the first row's tag index only once the limit was reached, else -1.
            int corresponding = -1;
            if (tableLimitReached) {
                corresponding = getTableRow();
            }
            return corresponding;
        }

        public boolean addTableElement(LayoutElement e) {
            boolean success = false;
            if (tableHandler.isTableInProgress()) {
                tableHandler.getTable().addElement(e, pageStyle);
                success = true;

                // The limit is checked on the element's distance from the first row's tag index.
                // Example: an element at 5200 with the first row at 5000 passes 200 to
                // frameInfo.exceeds.
                int relative = e.getBookPosition() - getTableRow();
                if (frameInfo.exceeds(relative)) {
                    Logger2.logFeature("TABLE_FEATURE", "[addElement] The table limit was exceeded, setting the variable to true...");
                    tableLimitReached = true;
                }
            }

            return success;
        }

        public boolean reuseTable(TextState aStyle) {
            Logger2.logFeature("TABLE_FEATURE", "[reuseAlreadyParsedTable] reusing already parsed table");
            // The style change may add a break before the table; the renderer's layout width is
            // then passed as the closing position.
            changeStyle(aStyle);
            closeInProgressTable(pageSettings.renderer.getLayoutWidth());

            return !pageSettings.renderer.isLayouting();
        }

        /**
         * Closes the table in progress and adds it to the page.
         */
        private boolean closeInProgressTable(int absolutePosition) {

            // With no renderer there is nothing to add, and the page goes on.
            if (pageSettings.renderer == null) {
                return true;
            }

            pageSettings.renderer.setLayoutWidth(absolutePosition);

            // Under overflow the table gets -1 as its height reference; otherwise it gets the
            // page's remaining height.
            int screenWidthReference;
            if (pageDelimiter.isOverflowAllowed()) {
                screenWidthReference = -1;
            } else {
                screenWidthReference = getRemainingHeight();
            }

            int tableAbsolutePosition = frameRows.getBeginPosition();
            Logger2.logFeature("TABLE_FEATURE", "[closeInProgressTable] Creating table and adding to FrameConstructor. Table position between @"
                    + pageSettings.renderer.getFirstRowTagIndex() + " and @" + absolutePosition
                    + " \"Previous Page begin\" positon:" + tableAbsolutePosition);
            TableElement tElem = new TableElement(pageSettings.renderer, tableAbsolutePosition,
                    left, top, right, bottom, pageStyle, tableStart,
                    frameBounds.getWidthAvailable(), screenWidthReference, !tableOpen);

            Logger2.logFeature("TABLE_FEATURE", "[pageSettingsHasChanged] Table in progress set to false");
            // The table stops being in progress before its element is added, so getCurrentLine and
            // addLineBox no longer route to the table.
            pageSettings.ready = false;
            tableLimitReached = false;

            boolean ok = addElement(tElem);

            // Both branches only log; the return value comes from addElement alone.
            if (tElem.hasContent()) {
                int breakPosition = tElem.getBookPositionChecked();
                Logger2.logFeature("TABLE_FEATURE", "[closeInProgressTable] This is an emergency stopped table, so the break line following position is:" + breakPosition);
            } else {
                Logger2.logFeature("TABLE_FEATURE", "[closeInProgressTable] Adding break line at the end of the table with position:" + absolutePosition);
            }

            return ok;
        }

        /**
         * Creates a table for a table start tag met before the table could be created.
         *
         * @param tag        the HTML tag
         * @param isEnd      is this the end of the current tag
         * @param emptyTag   whether it is an empty tag
         * @param stack      info about the table: width, etc
         * @param position   position of the tag
         * @return the table, null if the tag is not a table start
         */
        public TableLayout createPendingTable(int tag, boolean isEnd, boolean emptyTag, StyleStack stack, int position) {

            // Reads the same stack values as insertTableComponent but returns the layout without
            // storing it in the page state, so no table is set in progress.
            TableLayout myPendingTable = null;
            int tableWidth = stack.lookupValue((short) 63);
            int cellGap = stack.lookupValue((short) 61);
            int width = stack.lookupValue((short) 54);
            int headerRowCnt = stack.lookupValue((short) 53);
            int footerTagIndex = stack.lookupValue((short) 136);
            if (stack.lookupValue((short) 91) == -1) {
                int styleId = 0;
            }

            switch (tag) {
                case 44:
                    // Only a start tag 44 builds a layout: a table width of -1 takes tableEnd, a
                    // gap of -1 becomes 0, and a width of 0 or below becomes 0.
                    if (!isEnd) {
                        if (tableWidth == -1) {
                            tableWidth = tableEnd;
                        }
                        if (cellGap == -1) {
                            cellGap = 0;
                        }
                        if (width <= 0) {
                            width = 0;
                        }

                        Logger2.logFeature("TABLE_FEATURE", "[insertTableComponent] Inserting pending table beginning:" + position);
                        myPendingTable = createTableLayout(tableWidth, cellGap, width, headerRowCnt, footerTagIndex, (short) tag, stack, position, hyphenationManager);
                        break;
                    }
                    Logger2.logFeature("TABLE_FEATURE", "[insertTableComponent] ERROR can't insert pending table end");
                    Logger2.log(Logger2.LEVEL_ERROR, "can't insert pending table end");
                    break;
                default:
                    Logger2.logFeature("TABLE_FEATURE", "[insertTableComponent] ERROR Only table beginning tag can be inserted as pending");
                    Logger2.log(Logger2.LEVEL_ERROR, "Only table beginning tag can be inserted as pending");
                    break;
            }

            return myPendingTable;
        }

        public boolean insertTableComponent(int tag, boolean isEnd, boolean emptyTag, StyleStack stack, int position) {
            // Tag 44 starts or closes the table, tag 45 adds or closes a row, tags 46 and 47 add a
            // cell or clear the current one, and tags 73 to 75 only go to updateTableComponent.
            // Every handled tag, start or end, is passed on there afterwards.
            boolean ok = true;

            int tableWidth = stack.lookupValue((short) 63);
            int cellGap = stack.lookupValue((short) 61);
            int rowSpan = stack.lookupValue((short) 89);
            int colSpan = stack.lookupValue((short) 90);
            int width = stack.lookupValue((short) 54);
            int headerRowCnt = stack.lookupValue((short) 53);
            int footerTagIndex = stack.lookupValue((short) 136);
            int styleId = stack.lookupValue((short) 91);
            if (styleId == -1) {
                styleId = 0;
            }

            switch (tag) {
                case 44:
                    if (!isEnd) {
                        if (tableWidth == -1) {
                            tableWidth = tableEnd;
                        }
                        if (cellGap == -1) {
                            cellGap = 0;
                        }
                        if (width <= 0) {
                            width = 0;
                        }
                        Logger2.logFeature("TABLE_FEATURE", "[insertTableComponent] Creating table object. Table absolute begin position:" + position);
                        startTable(tableWidth, cellGap, width, headerRowCnt, footerTagIndex, (short) tag, stack, position);
                        break;
                    }
                    Logger2.logFeature("TABLE_FEATURE", "[insertTableComponent] End of the table. Table end position:" + position);
                    // Only the end of the table can return false, when the table element does not
                    // fit on the page.
                    ok = closeInProgressTable(position);
                    break;
                case 45:
                    Logger2.logScreenError(Logger2.LEVEL_ERROR, pageSettings.renderer == null
                            || pageSettings.renderer.isLayouting(), "should not be in this state");

                    if (!isEnd) {
                        pageSettings.renderer.addRow(headerRowCnt, position);
                        break;
                    }
                    if (pageSettings.renderer != null) {
                        pageSettings.renderer.closeRow(position);
                    }
                    break;
                case 46:
                case 47:
                    Logger2.logScreenError(Logger2.LEVEL_ERROR, pageSettings.renderer == null
                            || pageSettings.renderer.isLayouting(), "should not be in this state");

                    if (!isEnd) {
                        // Spans of 0 or below become 1, so every cell covers at least one row and
                        // one column.
                        if (rowSpan <= 0) {
                            rowSpan = 1;
                        }
                        if (colSpan <= 0) {
                            colSpan = 1;
                        }
                        if (width <= 0) {
                            width = 0;
                        }

                        pageSettings.renderer.addCell(rowSpan, colSpan, width, headerRowCnt, styleId, position);
                        break;
                    }
                    if (pageSettings.renderer != null) {
                        pageSettings.renderer.clearCurrentCell();
                    }
                    break;
                case 73:
                case 74:
                case 75:
                    break;
                default:
                    Logger2.assertCondition(false, "should not reach");
                    break;
            }

            updateTableComponent(isEnd, emptyTag, (short) tag, stack, position);
            return ok;
        }

        private void updateTableComponent(boolean isEnd, boolean emptyTag, short tag, StyleStack stack, int position) {
            // the tags inside the table are given to the table
            if (isTableInProgress() && tag != 44) {
                if (isEnd) {
                    if (!emptyTag) {
                        pageSettings.renderer.closeTag(tag, position);
                    }
                } else if (!emptyTag) {
                    pageSettings.renderer.addTag(tag, stack, position);
                }
            }
        }

        public void endTable() {
            if (pageSettings != null) {
                // Unlike closeInProgressTable, the table is dropped without adding any element to
                // the page.
                pageSettings.reset();
            }
            tableLimitReached = false;
        }
    }
}
