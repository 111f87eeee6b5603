/*
 * Drives a ParserBase token stream into a PageBuilder to produce LayoutedPage objects, one page at
 * a time. Each positioning method (initCoverPage, parseKnownPage, gotoPosition, and through them
 * gotoPositionSafe and resumeAt) first calls applyState, directly or through another method.
 * applyState builds a fresh PageBuilder from a PageState and sets the parsing flag; the method
 * then places the parser and creates or reinitialises currentPage. buildMainFrame pulls typed
 * items from the parser, turns them into layout elements and keeps the page's TagStack in step
 * with opened and closed tags. Tables get extra handling: a restart point inside a table moves
 * back to the table start, tables already laid out are jumped over, and tables the pool judges too
 * long are handed back to the parser through setMode. The stopped flag lets layout be abandoned
 * between items, and pendingFlush tracks whether a type-6 annotation is open on the line.
 */
package com.g.a.layout;

import com.amazon.image.decode.Dimension;
import com.amazon.image.decode.ImageDecoder;
import com.app.core.log.Logger2;
import com.norronex.parser.CharTable;
import com.norronex.parser.EbookHtmlParser;
import com.norronex.parser.EbookSearcher;
import com.norronex.parser.ParserBase;
import com.norronex.parser.ShortStack;
import com.norronex.parser.StyleStack;
import com.norronex.parser.TagStack;
import com.norronex.parser.TextBuffer;
import com.norronex.parser.CharClass;
import com.g.a.e.render.StateStack;
import com.g.a.e.render.TextState;
import com.fentalix.reader.cache.MobiBook;
import com.g.a.b.hyphenation.EngineRegistry;

public class PageParser
{
    /**
     * Set when an annotation of raw or resource type 6 is queued and still open; flushTag(6)
     * removes that line box only while this is set, and any removal clears it.
     */
    boolean pendingFlush;
    /**
     * Passed to every PageBuilder and LayoutedPage this class creates.
     */
    DecorationFactory context;
    /**
     * Taken from the book header's isStandard(); when false no position units are created, and it
     * is passed through to CharClass.resolveTag when mapping tags.
     */
    private boolean enabled;
    /**
     * Copied from PageState.isPreview; decides whether attribute 131 or 58 is looked up first when
     * building an image.
     */
    private boolean preferFirst;
    private MobiBook pageConfig;
    /**
     * Lowest position any backward restart may use; gotoPosition, gotoPositionSafe and
     * findTableFreePosition clamp to it, and initCoverPage moves the parser here after the cover.
     */
    private int bookBegin;
    private ImageDecoder renderer;
    /**
     * Base text style from the current PageState; used to rebuild styles whenever the parser is
     * re-emitted after a jump, and restored after the cover image.
     */
    private TextState cursor;
    /**
     * Rebuilt on every applyState call, so it is null until the first positioning call;
     * releaseResources, clearTableState and currentTablePosition check for that.
     */
    private PageBuilder layout;
    private ParserBase parser;
    /**
     * A non-zero count makes the positioning methods run the backward table search in
     * findTableFreePosition.
     */
    private BookReader.TableTracker tableTracker;
    /**
     * Judges from a distance in positions whether a table is too long; also handed to each
     * PageBuilder.
     */
    private BookReader.ThresholdCheck tablePool;
    EbookSearcher settings;
    /**
     * Page being filled; replaced by each positioning method and returned to callers.
     */
    private LayoutedPage currentPage;
    /**
     * Checked before layoutToPosition starts and between items in buildMainFrame; changed only
     * through markStopped and clearStopped.
     */
    private boolean stopped;
    /**
     * When true, the next buildMainFrame or initParserAtPosition2 first advances with skipToTag,
     * which clears it.
     */
    private boolean parsing;
    
    /**
     * Resets every field and then stores the collaborators; the builder and the current page stay
     * null until a positioning method runs. pageConfig.header is dereferenced here, so pageConfig
     * must not be null.
     */
    public PageParser(final DecorationFactory context, final ImageDecoder renderer, final MobiBook pageConfig, final ParserBase parserBase, final BookReader.ThresholdCheck tablePool, final BookReader.TableTracker tableTracker, final int n, final EbookSearcher settings) {
        this.enabled = false;
        this.preferFirst = true;
        this.pageConfig = null;
        this.bookBegin = 0;
        this.renderer = null;
        this.cursor = null;
        this.layout = null;
        this.parser = null;
        this.tableTracker = null;
        this.tablePool = null;
        this.settings = null;
        this.currentPage = null;
        this.pendingFlush = false;
        this.stopped = false;
        this.parsing = false;
        this.context = context;
        this.enabled = pageConfig.header.isStandard();
        this.pageConfig = pageConfig;
        this.bookBegin = n;
        this.renderer = renderer;
        this.parser = parserBase;
        this.tableTracker = tableTracker;
        this.tablePool = tablePool;
        this.settings = settings;
    }
    
    /**
     * Copies a PageState into a new PageBuilder. The frame's width and height are derived as right
     * minus left and bottom minus top, so left 20 and right 620 give a width of 600. Builder state
     * from the previous page is dropped, pendingFlush is cleared, and parsing is set so the next
     * main-frame pass begins with skipToTag.
     */
    private void applyState(final PageState pageState) {
        this.preferFirst = pageState.isPreview;
        this.cursor = pageState.tokenizer;
        (this.layout = new PageBuilder(this.tablePool, this.context)).setStyle(this.cursor);
        this.layout.frameBounds.setPageLeft(pageState.leftMargin);
        this.layout.frameBounds.setPageTop(pageState.topMargin);
        this.layout.frameBounds.setPageRight(pageState.rightMargin);
        this.layout.frameBounds.setBounds(pageState.left, pageState.top, pageState.right - pageState.left, pageState.bottom - pageState.top);
        this.layout.tableHandler.configure(pageState.coverX, pageState.coverY, this.renderer);
        this.layout.setHyphenator(this.settings);
        this.layout.frameBounds.setHyphenationManager(pageState.background);
        this.pendingFlush = false;
        this.parsing = true;
    }
    
    /**
     * Restarts layout at a page whose begin position n and tag stack are already known, and
     * returns that begin position unchanged. If the stack still holds a table tag, the parser is
     * emitted at the table's start instead so the table is laid out from its beginning, but the
     * page-begin box and recorded position keep the original n. Styles at the restart point are
     * rebuilt from the stack's attributes.
     */
    public int parseKnownPage(TagStack ts, int n, final PageState pageState, final LayoutedPage.PageState state, final int offset) {
        this.applyState(pageState);
        // Only logs when the stack or parser is missing, or when no cursor exists for a page other
        // than the book start; execution continues.
        Logger2.logIf(Logger2.LEVEL_ERROR, ts == null || this.cursor == null && n != this.bookBegin || this.parser == null, "ERROR");
        final ShortStack shortStack = new ShortStack();
        final StateStack stateStack = new StateStack();
        final Annotation[] array = new Annotation[1];
        // Kept because n may be moved to a table start below; n2 stays the page's real begin
        // position.
        final int n2 = n;
        ts = new TagStack(ts, false);
        Logger2.logFeature("TABLE_FEATURE", new StringBuffer().append("[parseKnownPage] Restoring page begin position:").append(n).toString());
        // findTableTag cuts this stack at the first table tag and re-emits the parser there,
        // returning that table position or -1.
        final int tableTag = this.findTableTag(ts, state);
        if (tableTag >= 0) {
            Logger2.logFeature("TABLE_FEATURE", new StringBuffer().append("[parseKnownPage] Table found in the previous page. Table begin position:").append(tableTag).toString());
            n = tableTag;
        }
        Logger2.logFeature("TABLE_FEATURE", new StringBuffer().append("[parseKnownPage] Parser begin position:").append(n).append(". Restoring page begin position:").append(n2).toString());
        // fillAttributes may also yield one Annotation in the one-slot array; if it does, it
        // becomes the page's second initial element.
        ts.fillAttributes(shortStack, stateStack, this.cursor, array);
        ts.updateCurrentTag();
        final int currentTag = ts.getCurrentTag();
        this.parser.emit(n, currentTag, this.cursor, shortStack, stateStack);
        LayoutElement[] array2;
        if (array[0] != null) {
            array2 = new LayoutElement[2];
            array2[1] = new AnnotationHolder(array[0], this.parser.getCurrentType(), this.parser.getPosition());
            // A resource-type-6 annotation open at the page start means the next flushTag(6) must
            // be allowed to remove it.
            if (array[0].getResourceType() == 6) {
                this.pendingFlush = true;
            }
        }
        else {
            array2 = new LayoutElement[1];
        }
        Logger2.logFeature("TABLE_FEATURE", new StringBuffer().append("[parseKnownPage] Adding Previous PAGE_BEGIN with position:").append(n2).toString());
        // Element 0 is always the page-begin box (kind 6) at the original begin position.
        array2[0] = new BoxStyle(6, this.parser.getCurrentType(), n2);
        this.currentPage = new LayoutedPage(this.renderer, pageState.right, pageState.bottom, this.context, state, array2, n2, ts);
        this.currentPage.setOffset(offset);
        this.setParsing(true);
        return n2;
    }
    
    /**
     * Reads types from the parser, passing over every 4; if it then lands on 0 it reads once more.
     * For a stream 4, 4, 0, 2 it returns 2. It clears parsing, which is how other methods know the
     * skip is done.
     */
    private int skipToTag(final ParserBase parserBase) {
        int n;
        for (n = parserBase.getLine(); n == 4; n = parserBase.getLine()) {}
        if (n == 0) {
            n = parserBase.getLine();
        }
        this.parsing = false;
        return n;
    }
    
    private void setParsing(final boolean parsing) {
        this.parsing = parsing;
    }
    
    /**
     * Places the parser at skipUntilPosition on a new empty page and returns the page's stack
     * index. With recovery (b true), parsing starts up to 1000 positions earlier, never before
     * bookBegin. With bookBegin 0, a target of 2500 starts at 1500 and a target of 800 starts at
     * 0. Tags met while skipping forward are recorded in the page's stack, and findTableTag then
     * restarts at a table start if the target lies inside a table. Without recovery the parser is
     * reset exactly at the target with a new one-tag stack.
     */
    public int gotoPosition(final int skipUntilPosition, final PageState pageState, final boolean b, final LayoutedPage.PageState state) {
        this.applyState(pageState);
        Logger2.logIf(Logger2.LEVEL_ERROR, this.cursor == null || this.parser == null, "ERROR");
        this.currentPage = new LayoutedPage(this.renderer, pageState.right, pageState.bottom, this.context, state, null, 0, null);
        if (b) {
            int bookBegin;
            if (skipUntilPosition - 1000 > this.bookBegin) {
                bookBegin = skipUntilPosition - 1000;
            }
            else {
                bookBegin = this.bookBegin;
            }
            int findTableFreePosition = bookBegin;
            // Only when tables are tracked is the start moved further back, so that it does not
            // fall inside one.
            if (this.tableTracker.getCount() > 0) {
                findTableFreePosition = this.findTableFreePosition(this.parser, bookBegin, skipUntilPosition, this.cursor, this.currentPage, this.bookBegin);
            }
            Logger2.logFeature("TABLE_FEATURE", new StringBuffer().append("[gotoPosition] GoToLocation with recovery. To position:").append(skipUntilPosition).append(". Recovering position:").append(findTableFreePosition).toString());
            reinitParser(this.parser, this.currentPage, findTableFreePosition, true, this.cursor);
            this.initParserAtPosition2(this.parser, skipUntilPosition, this.currentPage);
            // May create a pending table in state and re-emit the parser at that table's start.
            this.findTableTag(new TagStack(this.currentPage.getTagStack(), false), state);
            this.currentPage.setState(state);
        }
        else {
            reinitParser(this.parser, this.currentPage, skipUntilPosition, true, this.cursor);
            new TagStack(this.currentPage.getTagStack(), false);
        }
        this.setParsing(true);
        return this.currentPage.getStackIndex();
    }
    
    /**
     * Lays out from an earlier point up to n, then restarts on the cached page that contains n and
     * returns that page's begin position. The backward distance comes from
     * MobiBook.computeCacheSize with the page size and the style's getStart value, and the start
     * is clamped at bookBegin.
     */
    public int gotoPositionSafe(final int n, final PageState pageState, final LayoutedPage.PageState state) {
        final int fontSize = pageState.tokenizer.getStyle().getStart();
        int bookBegin;
        if ((bookBegin = n - MobiBook.computeCacheSize(pageState.right, pageState.bottom, fontSize)) < this.bookBegin) {
            bookBegin = this.bookBegin;
        }
        int findTableFreePosition = bookBegin;
        if (this.tableTracker.getCount() > 0) {
            findTableFreePosition = this.findTableFreePosition(this.parser, bookBegin, n, this.cursor, this.currentPage, this.bookBegin);
        }
        final int gotoPosition = this.gotoPosition(findTableFreePosition, pageState, false, state);
        // Passing true calls pageDelimiter.markDone before the main-frame pass, so the pages it
        // records can be searched just below.
        this.layoutToPosition(n, true);
        bookBegin = gotoPosition;
        // When layout was stopped, the stack index from gotoPosition is returned instead of a page
        // position.
        if (!this.stopped) {
            // findPreviousPage gives the cached begin position and offset of the page holding n,
            // and the tag stack snapshot at that position seeds parseKnownPage.
            final CacheEntry entry = this.layout.pageDelimiter.findPreviousPage(n);
            bookBegin = this.parseKnownPage(this.currentPage.getTagStack().snapshotAt(entry.pos), entry.pos, pageState, state, entry.offset);
        }
        return bookBegin;
    }
    
    /**
     * Builds the first page around the cover image at index n + 1, then moves the parser to
     * bookBegin so the next page starts with book content. The image is sized to the whole frame
     * and pushed down by half the leftover height. A frame height of 800 and an image descent of
     * 600 give (800 - 600) >> 1 = 100, passed as the height of the tag-36 unit placed before it.
     * The image is added with a copy of the cursor at size level 3, and the cursor is restored
     * afterwards.
     */
    public LayoutedPage initCoverPage(final int n, final PageState pageState) {
        this.applyState(pageState);
        final TagStack up = new TagStack();
        // Closed tags are saved from position 0 up to where the parser stands once the cover is
        // done.
        up.startSavingClosedTags(0);
        this.parser.handleToken(0, false, this.cursor);
        this.currentPage = new LayoutedPage(this.renderer, pageState.right, pageState.bottom, this.context, null, null, 0, up);
        this.layout.startPage(this.currentPage);
        boolean b = this.applyUnit(new BoxStyle(6, this.cursor, 0));
        final ImageElement2 imageElement2 = new ImageElement2(this.renderer, this.cursor, this.pageConfig, n + 1, 26, 3, new Dimension(this.layout.frameBounds.getWidthAvailable(), this.layout.frameBounds.getHeight()), 0);
        final int n2 = this.layout.frameBounds.getHeight() - imageElement2.getDescent() >> 1;
        final int n3 = 36;
        // The non-short-circuit & still applies the spacing unit when the page-begin box failed;
        // the image itself is added only if both succeeded.
        final boolean b2 = b & this.applyTagAction(n3, this.mapTag(n3, false), false, -1, n2);
        final TextState cursor = new TextState(this.cursor);
        cursor.setSizeLevel(3);
        this.layout.changeStyle(cursor);
        b = (b2 && this.applyUnit(imageElement2));
        this.layout.changeStyle(this.cursor);
        // Only logs; the page is returned even without the image.
        Logger2.assertTrue(b, "The Cover Image can't be added in the page. Either the image can't be resized or the image can't be created");
        this.parser.handleToken(this.bookBegin, false, this.cursor);
        // HTML books start the stack with tag 2 at bookBegin.
        if (EbookHtmlParser.isHtml(this.pageConfig)) {
            up.addTag((short)2, this.parser.getStack(), this.bookBegin);
        }
        this.setParsing(true);
        // Advances to the first usable type before closed-tag saving ends at the parser's
        // position; this also clears parsing.
        this.skipToTag(this.parser);
        up.endSavingClosedTags(this.parser.getPosition());
        this.currentPage.setTagStack(this.bookBegin, up);
        return this.currentPage;
    }
    
    public void markStopped() {
        this.stopped = true;
    }
    
    public void clearStopped() {
        this.stopped = false;
    }
    
    /**
     * Continues laying out the current page with no position limit. The page is returned even when
     * stopped, though nothing is then added.
     */
    public LayoutedPage flushPage() {
        this.layoutToPosition(Integer.MAX_VALUE, false);
        return this.currentPage;
    }
    
    /**
     * Re-emits the parser from the known stack and position with offset 0, then puts the caller's
     * page in place of the one parseKnownPage built.
     */
    public void resumeAt(final LayoutedPage currentPage, final TagStack tagStack, final int n, final PageState pageState) {
        this.parseKnownPage(tagStack, n, pageState, currentPage.state, 0);
        this.currentPage = currentPage;
    }
    
    /**
     * Lets the builder lay out the current page's elements first; its result decides whether the
     * main-frame loop starts at all. A type-6 line box with end -1 is still open, so pendingFlush
     * is set to let flushTag(6) remove it later.
     */
    LayoutedPage layoutPage(final TagStack up) {
        final boolean reinitElements = this.layout.layoutPage(this.currentPage, this.cursor, this.parser.getCurrentType());
        final Annotation annotation = this.layout.getLineBox(6);
        if (annotation != null && annotation.getEnd() == -1) {
            this.pendingFlush = true;
        }
        this.buildMainFrame(reinitElements, up, Integer.MAX_VALUE);
        return this.currentPage;
    }
    
    /**
     * Refills the current page from its non-inserted elements, then parses on until the page
     * fills, input ends, or the parser is at or past n where a table ends. Returns null without
     * doing anything when stopped.
     */
    private LayoutedPage layoutToPosition(final int n, final boolean b) {
        if (this.stopped) {
            return null;
        }
        final TagStack tagStack = this.currentPage.getTagStack();
        this.layout.changeStyle(this.parser.getCurrentType());
        final boolean table = this.layout.restartPage(this.currentPage, this.currentPage.getNonInsertedElements());
        if (b) {
            this.layout.pageDelimiter.markDone();
        }
        this.buildMainFrame(table, tagStack, n);
        return this.currentPage;
    }
    
    /**
     * Looks for the first table tag (44) on the stack, scanning from index 0. If no table renderer
     * in pageState already has a line offset for that position, a pending table is created and
     * stored there, marked ready. Either way the stack is cut at that index, attributes are
     * rebuilt from what remains, and the parser is emitted at the table's start position, which is
     * returned. A result of -1 means no table tag was found and nothing changed.
     */
    private int findTableTag(final TagStack up, final LayoutedPage.PageState pageState) {
        boolean b = false;
        int i = 0;
        int stackIndex = -1;
        Logger2.logFeature("TABLE_FEATURE", "[lookForTableTag] Looking for <table> tag in the tagStack");
        while (i < up.getTagCount()) {
            if (up.getTagAt(i) == 44) {
                stackIndex = up.getPositionAt(i);
                final StyleStack attributesAt = up.getAttributesAt(i);
                Logger2.logFeature("TABLE_FEATURE", new StringBuffer().append("[lookForTableTag] Tag <table> found @").append(stackIndex).toString());
                int lineOffset = -1;
                // A line offset of -1 from the stored renderer means this table has not been laid
                // out yet.
                if (pageState != null && pageState.renderer != null) {
                    lineOffset = pageState.renderer.getLineOffset(stackIndex);
                }
                if (lineOffset == -1) {
                    Logger2.logFeature("TABLE_FEATURE", new StringBuffer().append("[lookForTableTag] Table @").append(stackIndex).append(" was NOT already parsed so creating a new table...").toString());
                    final TableLayout table = this.layout.tableHandler.createPendingTable(44, false, false, attributesAt, stackIndex);
                    pageState.reset();
                    pageState.renderer = table;
                    pageState.ready = true;
                }
                else {
                    Logger2.logFeature("TABLE_FEATURE", new StringBuffer().append("[lookForTableTag] Table @").append(stackIndex).append(" was already parsed").toString());
                }
                b = true;
                break;
            }
            ++i;
        }
        if (b) {
            up.truncateTo(i);
            Logger2.logFeature("TABLE_FEATURE", new StringBuffer().append("[lookForTableTag] Returning the TagStack to the position:").append(i).append(". New TagStack contains:").append(up.toString()).toString());
            final ShortStack shortStack = new ShortStack();
            final StateStack stateStack = new StateStack();
            final Annotation[] array = new Annotation[1];
            up.fillAttributes(shortStack, stateStack, this.cursor, array);
            up.updateCurrentTag();
            final int currentTag = up.getCurrentTag();
            Logger2.logFeature("TABLE_FEATURE", new StringBuffer().append("[lookForTableTag] Taking the parser @").append(stackIndex).append(" with neutralizeStackPosition:").append(currentTag).toString());
            this.parser.emit(stackIndex, currentTag, this.cursor, shortStack, stateStack);
            this.setParsing(true);
        }
        return stackIndex;
    }
    
    /**
     * Cuts the stack at the entry before each table tag. A table tag at index 0 is treated as a
     * broken stack: the stack is cut to 0 and an error is logged. The count is read again on each
     * pass, so the scan ends once a cut leaves no entries past i.
     */
    private void removeTableTags(final TagStack tagStack) {
        for (int i = 0; i < tagStack.getTagCount(); ++i) {
            if (tagStack.getTagAt(i) == 44) {
                if (i - 1 < 0) {
                    Logger2.logFeature("TABLE_FEATURE", "[createMainFrame] ERROR, the TagAndAttributeStack seems to be wrong, unexpected behaviour");
                    Logger2.log(Logger2.LEVEL_ERROR, "The TagAndAttribute Stack seems to be wrong, unexpected behaviour");
                    tagStack.truncateTo(0);
                }
                else {
                    tagStack.truncateTo(i - 1);
                }
                Logger2.logFeature("TABLE_FEATURE", new StringBuffer().append("[createMainFrame] Tag table found @").append(i).append(": removing it. New TagStack:").append(tagStack.toString()).toString());
            }
        }
    }
    
    /**
     * Main token loop. It pulls typed items from the parser, turns them into layout elements
     * through applyUnit and keeps tagStack's opened and closed tags in step. It runs while the
     * last element was accepted (b) or the type is 4, and it stops on type 0, on stop, or when the
     * parser reaches n at a table end. Closed tags are saved between the parser positions at entry
     * and exit. On the way out it adds an end box on type 0 and may flush the frame.
     */
    private void buildMainFrame(boolean b, final TagStack tagStack, final int n) {
        // Passed to handleTableEnd for tag 48, and set to -1 once a table-group tag is met.
        int n2 = tagStack.getCurrentTag();
        tagStack.startSavingClosedTags(this.parser.getPosition());
        int i;
        // After a positioning call, skipToTag reaches the first usable item. Otherwise the pending
        // type comes from getColumn, falling back to getLine when that is 0.
        if (this.parsing) {
            i = this.skipToTag(this.parser);
        }
        else {
            int n3;
            if ((n3 = this.parser.getColumn()) == 0) {
                n3 = this.parser.getLine();
            }
            i = n3;
        }
        for (; (b || i == 4) && i != 0; i = this.parser.getLine()) {
            if (this.stopped) {
                Logger2.log(Logger2.LEVEL_DEBUG, "Prelayouting stopped : not needed anymore");
                tagStack.endSavingClosedTags(this.parser.getPosition());
                return;
            }
            switch (i) {
                default: {
                    Logger2.log(Logger2.LEVEL_ERROR, "type not handled from parser");
                    break;
                }
                case 6: {
                    Logger2.log(Logger2.LEVEL_ERROR, "CDataContent is not used today");
                    break;
                }
                case 3: {
                    b = this.applyUnit(new BoxStyle(0, this.parser.getCurrentType(), this.parser.getPosition()));
                    break;
                }
                case 2: {
                    final boolean[] ret = new boolean[1];
                    final boolean[] baPtr = new boolean[1];
                    // A set ret[0] makes this code close the tag on the stack rather than open it.
                    // A set baPtr[0] keeps the tag off the stack and changes how links are
                    // handled.
                    final short tag = this.parser.readToken(ret, baPtr);
                    // Attribute 54 is passed as the width and 55 as the height of any box or image
                    // unit built for this tag.
                    final int lookupValue = this.parser.getStack().lookupValue((short)55);
                    final int lookupValue2 = this.parser.getStack().lookupValue((short)54);
                    if (!this.applyTagAction(tag, this.mapTag(tag, ret[0]), ret[0], lookupValue2, lookupValue)) {
                        b = false;
                    }
                    if (!this.layout.changeStyle(this.parser.getCurrentType())) {
                        b = false;
                    }
                    String x;
                    // A tag with text attribute 5 and without attribute 59 opens a link. Unless
                    // baPtr[0] is set, the style carries the link, and a type-6 annotation titled
                    // with it is queued, which sets pendingFlush.
                    if ((x = this.parser.getStack().lookupText((short)5)) != null && this.parser.getStack().lookupText((short)59) == null) {
                        if (!baPtr[0]) {
                            this.parser.getCurrentType().setLink(x);
                        }
                        final Annotation annotation = new Annotation(6);
                        annotation.setTitle(x);
                        this.addPendingItem(annotation, this.parser.getPosition());
                    }
                    // The type-6 annotation is removed when a closing tag leaves the style without
                    // a link, or at once when the link came with baPtr[0] set.
                    if (ret[0] && this.parser.getCurrentType().getLink() == null) {
                        this.flushTag(6);
                    }
                    else if (x != null && baPtr[0]) {
                        this.flushTag(6);
                    }
                    switch (tag) {
                        case 33: {
                            if (!this.applyPositionTag(lookupValue2)) {
                                b = false;
                                break;
                            }
                            break;
                        }
                        case 50: {
                            if (!this.applyCoverTag(lookupValue2, lookupValue)) {
                                b = false;
                                break;
                            }
                            break;
                        }
                        case 40: {
                            if (!this.applyAlignTag(ret[0])) {
                                b = false;
                                break;
                            }
                            break;
                        }
                        case 48: {
                            this.handleTableEnd(n2, ret[0]);
                            break;
                        }
                    }
                    boolean b2 = false;
                    // For table-group tags: if the page's stored table renderer already has a line
                    // offset for this position and n has reached its first row gap, the table was
                    // laid out before. The parser then jumps to that offset with styles rebuilt
                    // from the stack minus its table entries, and the table is reused. Otherwise
                    // the tag is added to the table being built.
                    if (CharTable.inMaskGroupA(tag)) {
                        n2 = -1;
                        final int position = this.parser.getPosition();
                        int rowGap = -1;
                        if (this.currentPage.state != null && this.currentPage.state.renderer != null) {
                            rowGap = this.currentPage.state.renderer.getLineOffset(position);
                        }
                        if (rowGap > -1 && n >= this.currentPage.state.renderer.getRowGap(0)) {
                            Logger2.logFeature("TABLE_FEATURE", new StringBuffer().append("[createMainFrame] Table tag:").append(tag).append(" encountered. Table @").append(position).append(" ").append("already parsed. Taking the parser at the end of the table:").append(rowGap).toString());
                            Logger2.logFeature("TABLE_FEATURE", new StringBuffer().append("[createMainFrame] Looking inside the TagStack for an opening <table> tag:").append(tagStack.toString()).append("").toString());
                            if (tag == 44 && !ret[0]) {
                                tagStack.addTag(tag, this.parser.getStack(), this.layout.tableHandler.getTableRow());
                            }
                            final TagStack up = new TagStack(tagStack, false);
                            this.removeTableTags(up);
                            final ShortStack shortStack = new ShortStack();
                            final StateStack stateStack = new StateStack();
                            final Annotation[] array = new Annotation[1];
                            up.fillAttributes(shortStack, stateStack, this.cursor, array);
                            up.updateCurrentTag();
                            final int currentTag = up.getCurrentTag();
                            this.parser.emit(rowGap, currentTag, this.cursor, shortStack, stateStack);
                            b2 = true;
                            b = this.layout.tableHandler.reuseTable(this.parser.getCurrentType());
                            tagStack.closeTag((short)44, this.parser.getPosition());
                        }
                        else {
                            b = this.layout.tableHandler.insertTableComponent(tag, ret[0], baPtr[0], this.parser.getStack(), position);
                        }
                    }
                    // While a table is being built, its inner tags, and any tag that caused a
                    // jump, leave the page's tag stack untouched.
                    if (this.layout.tableHandler.isTableInProgress() && tag != 44 || b2) {
                        break;
                    }
                    if (ret[0]) {
                        if (!baPtr[0]) {
                            tagStack.closeTag(tag, this.parser.getPosition());
                        }
                        break;
                    }
                    if (!baPtr[0]) {
                        tagStack.addTag(tag, this.parser.getStack(), this.parser.getPosition());
                    }
                    break;
                }
                case 1:
                case 5: {
                    final TextState currentType = this.parser.getCurrentType();
                    final TextBuffer buffer = this.parser.getBuffer();
                    // Text starting with U+200C is expected only as type 5; it adds no text, only
                    // the break.
                    Logger2.logIf(Logger2.LEVEL_ERROR, buffer.length > 0 && buffer.charAt(0) == '\u200c' && i != 5, "ZWNJ must be a break text");
                    if (buffer != null && buffer.length > 0 && buffer.charAt(0) != '\u200c') {
                        // Type 5 text gets a kind-0 box before it, unless the builder already ends
                        // with a block break, and another after it if the text was accepted.
                        if (i == 5 && !this.layout.endsWithBlockBreak()) {
                            this.applyUnit(new BoxStyle(0, currentType, this.parser.getPosition(), 0));
                        }
                        b = this.applyUnit(new TextElement(buffer, currentType, this.parser.getPosition()));
                    }
                    else {
                        // Empty text counts as accepted so the loop goes on.
                        b = true;
                    }
                    if (i == 5 && b) {
                        b = this.applyUnit(new BoxStyle(0, currentType, this.parser.getPosition(), 0));
                    }
                    break;
                }
                case 4:
                case 7: {
                    break;
                }
            }
            // A table that has grown past its limit is abandoned. The parser returns to the later
            // of the table start and the page start, the table tag is closed at the table
            // position, and the styles are rebuilt. setMode receives the table position, as in
            // findTableFreePosition for oversized tables, and the parser's enabled flag is turned
            // off.
            if (this.layout.tableHandler.isTableInProgress() && this.layout.tableHandler.isTableLimitReached()) {
                final int tablePosition = this.layout.tableHandler.getTableRow();
                final int beginPosition = this.currentPage.getBeginPosition();
                Logger2.logFeature("TABLE_FEATURE", new StringBuffer().append("[createMainFrame] Table begin position @").append(tablePosition).append(" page begin position @").append(beginPosition).toString());
                int n3;
                // With the page starting at 5200 and the table at 5000 the restart is 5200; with a
                // table starting at 5400 it is 5400.
                if (this.currentPage.getBeginPosition() < tablePosition) {
                    n3 = tablePosition;
                    Logger2.logFeature("TABLE_FEATURE", new StringBuffer().append("[createMainFrame] The parser will be taken to the beginning of table @").append(tablePosition).toString());
                }
                else {
                    n3 = this.currentPage.getBeginPosition();
                    Logger2.logFeature("TABLE_FEATURE", new StringBuffer().append("[createMainFrame] The parser will be taken to the beginning of page @").append(n3).toString());
                }
                tagStack.closeTag((short)44, tablePosition);
                final ShortStack shortStack2 = new ShortStack();
                final StateStack stateStack2 = new StateStack();
                final Annotation[] array2 = new Annotation[1];
                tagStack.fillAttributes(shortStack2, stateStack2, this.cursor, array2);
                tagStack.updateCurrentTag();
                final int currentTag2 = tagStack.getCurrentTag();
                this.parser.emit(n3, currentTag2, this.cursor, shortStack2, stateStack2);
                Logger2.logFeature("TABLE_FEATURE", new StringBuffer().append("[createMainFrame] A table which exceed the limit was encountered table id:").append(tablePosition).append(". The parser was initialized @").append(n3).toString());
                this.layout.tableHandler.endTable();
                this.parser.setMode(tablePosition);
                this.parser.setEnabled(false);
                this.layout.changeStyle(this.parser.getCurrentType());
            }
            // Once at or past n, a table ending at the current position ends the page and closes
            // any table still open.
            if (this.parser.getPosition() >= n && this.layout.isTableEndAt(this.parser.getPosition())) {
                b = false;
                this.layout.finishPage();
                if (this.layout.tableHandler.isTableInProgress()) {
                    this.layout.tableHandler.endTable();
                }
            }
        }
        // Type 0 ends the input, so a kind-1 box closes the content.
        if (i == 0) {
            this.applyUnit(new BoxStyle(1, this.parser.getCurrentType(), this.parser.getPosition()));
        }
        tagStack.endSavingClosedTags(this.parser.getPosition());
        // Reads as (closeLine succeeded and type 0) or type 2. On type 2 one more token is read,
        // and the frame is flushed only if readToken returns 2 and the page has no table with next
        // lines; on type 0 it is flushed directly.
        if (this.layout.closeLine(this.parser.getPosition(), tagStack) && i == 0 || i == 2) {
            if (i == 2) {
                final boolean[] ret2 = { false };
                final boolean[] baPtr2 = { false };
                if (this.parser.readToken(ret2, baPtr2) == 2 && !this.currentPage.hasTableWithNextLines()) {
                    this.layout.flushFrame();
                }
            }
            else {
                this.layout.flushFrame();
            }
        }
    }
    
    /**
     * Builds the unit for a mapped tag kind and adds it. A tag with no unit counts as success, so
     * false means only that a unit was not accepted.
     */
    private boolean applyTagAction(final int n, final short n2, final boolean b, final int n3, final int n4) {
        int n5 = 1;
        final BoxStyle tagUnit = this.createTagUnit(n, n2, b, n3, n4);
        if (tagUnit == null) {
            n5 = 1;
        }
        else {
            n5 = (this.applyUnit(tagUnit) ? 1 : 0);
        }
        return n5 != 0;
    }
    
    /**
     * Maps a tag and the ret flag from readToken to a kind; createTagUnit acts on kinds 1, 2, 3
     * and 7.
     */
    private short mapTag(final int n, final boolean b) {
        return CharClass.resolveTag(n, b, this.enabled);
    }
    
    /**
     * Picks a box for the mapped kind: 3 gives kind 4, 7 gives kind 5, and other kinds give none.
     * Kind 1 gives a kind-1 box, or a kind-3 box with the table gap and the width when a width is
     * given and the tag is not 44. Kind 2 gives a kind-3 box only for an opening tag 31, otherwise
     * kind 2, and sets a height only on opening tags.
     */
    private BoxStyle createTagUnit(final int n, final short n2, final boolean b, final int width, final int n3) {
        BoxStyle boxStyle = null;
        switch (n2) {
            default: {
                break;
            }
            case 3: {
                boxStyle = new BoxStyle(4, this.parser.getCurrentType(), this.parser.getPosition());
                break;
            }
            case 1: {
                // A width of -1, the not-found value that the attribute search in createImageTag
                // also relies on, keeps the plain kind-1 box.
                if (width == -1 || n == 44) {
                    boxStyle = new BoxStyle(1, this.parser.getCurrentType(), this.parser.getPosition());
                }
                else {
                    boxStyle = new BoxStyle(3, this.parser.getCurrentType(), this.parser.getPosition(), this.layout.tableGap);
                    boxStyle.setWidth(width, this.layout.frameBounds.getWidthAvailable());
                    // Any other negative width becomes a negative indent equal to the box's
                    // width2, and the box takes the updated font.
                    if (width < 0) {
                        this.parser.getCurrentType().setIndentWidth(-boxStyle.width2);
                        boxStyle.setFont(this.parser.getCurrentType());
                    }
                }
                boxStyle.setHeight(n3, this.layout.frameBounds.getHeight(), false);
                break;
            }
            case 2: {
                int width2 = width;
                // Inside a table a missing width becomes 0, so the -1 test below cannot match
                // there.
                if (this.layout.tableHandler.isTableInProgress() && width == -1) {
                    width2 = 0;
                }
                if (n == 31 && !b) {
                    boxStyle = new BoxStyle(3, this.parser.getCurrentType(), this.parser.getPosition(), this.layout.tableGap);
                    boxStyle.setWidth(width2, this.layout.frameBounds.getWidthAvailable());
                    if (width2 < 0 && width2 != -1) {
                        this.parser.getCurrentType().setIndentWidth(-boxStyle.width2);
                        boxStyle.setFont(this.parser.getCurrentType());
                    }
                }
                else {
                    boxStyle = new BoxStyle(2, this.parser.getCurrentType(), this.parser.getPosition());
                }
                if (!b) {
                    // An opening tag without a height uses the builder's paragraph indent, passed
                    // with the flag true instead of false.
                    if (n3 == -1) {
                        boxStyle.setHeight(this.layout.paragraphIndent, this.layout.frameBounds.getHeight(), true);
                        break;
                    }
                    boxStyle.setHeight(n3, this.layout.frameBounds.getHeight(), false);
                    break;
                }
                else {
                    break;
                }
            }
            case 7: {
                boxStyle = new BoxStyle(5, this.parser.getCurrentType(), this.parser.getPosition());
                break;
            }
        }
        return boxStyle;
    }
    
    /**
     * Adds the annotation as a line box at position n; raw type 6 sets pendingFlush so the
     * matching flushTag(6) will remove it.
     */
    private void addPendingItem(final Annotation annotation, final int n) {
        this.layout.addLineBox(annotation, n);
        if (annotation.getRawType() == 6) {
            this.pendingFlush = true;
        }
    }
    
    /**
     * Removes the line box of type n. Type 6 is removed only while pendingFlush is set, so a
     * second flush of it does nothing, while every other type is always removed. pendingFlush is
     * cleared whenever a removal happens.
     */
    private void flushTag(final int n) {
        if (n != 6 || this.pendingFlush) {
            this.pendingFlush = false;
            this.layout.removeLineBox(n);
        }
    }
    
    /**
     * Handles tag 48. When the parser is past n, an opening tag whose attributes parse as a type-0
     * annotation applies the style flags and queues it as a line box. A closing tag removes the
     * type-0 line box whether or not the parser is past n.
     */
    private void handleTableEnd(final int n, final boolean b) {
        final Annotation annotation = new Annotation(0);
        if (this.parser.getPosition() > n) {
            final EbookHtmlParser ebookHtmlParser = (EbookHtmlParser)this.parser;
            if (!b) {
                if (annotation.parseRecord(ebookHtmlParser.getStack())) {
                    this.parser.getCurrentType().applyFlags();
                    this.addPendingItem(annotation, this.parser.getPosition());
                }
            }
            else if (b) {
                this.flushTag(0);
            }
        }
        else if (b) {
            this.flushTag(0);
        }
    }
    
    /**
     * Adds the image for the current tag. A missing image, or one that is not loaded, counts as
     * success. A transparent image is wrapped in a type-5 annotation opened before and removed
     * after it, unless the current line already holds a resource-type-3 annotation whose link page
     * number equals this image's index.
     */
    private boolean applyCoverTag(final int n, final int n2) {
        boolean b = true;
        final ImageElement2 imageTag = this.createImageTag(n, n2);
        if (imageTag == null) {
            b = true;
        }
        else if (imageTag.isLoaded()) {
            final boolean transparent = imageTag.isTransparent();
            final boolean b2 = true;
            boolean b3 = transparent;
            if (transparent) {
                final Annotation currentPageState = this.currentPageState();
                // XOR with true negates the match test.
                if ((currentPageState != null && currentPageState.getResourceType() == 3 && currentPageState.getLinkPageNumber() == imageTag.getImageIndex()) ^ true) {
                    this.addPendingItem(new Annotation(5), this.parser.getPosition());
                    b3 = b2;
                }
                else {
                    b3 = false;
                }
            }
            b = this.applyUnit(imageTag);
            if (b3) {
                this.flushTag(5);
            }
        }
        return b;
    }
    
    /**
     * Adds a position unit when createPositionUnit yields one; no unit counts as success.
     */
    private boolean applyPositionTag(final int n) {
        boolean b = true;
        final ImageElement createPositionUnit = this.createPositionUnit(n);
        if (createPositionUnit != null) {
            b = this.applyUnit(createPositionUnit);
        }
        return b;
    }
    
    /**
     * Adds a style unit when createStyleUnit yields one; no unit counts as success.
     */
    private boolean applyAlignTag(final boolean b) {
        boolean b2 = true;
        final ImageElement createStyleUnit = this.createStyleUnit(b);
        if (createStyleUnit != null) {
            b2 = this.applyUnit(createStyleUnit);
        }
        return b2;
    }
    
    /**
     * Takes the image index from the first present of three attributes: 131, 58, 130 when
     * preferFirst, else 58, 131, 130. The matching key picks the kind passed to ImageElement2: 130
     * gives 1, 131 gives 3 and 58 gives 2. Returns null when none is present.
     */
    private ImageElement2 createImageTag(final int width, final int height) {
        final EbookHtmlParser ebookHtmlParser = (EbookHtmlParser)this.parser;
        final short[] array = new short[3];
        ImageElement2 imageElement2 = null;
        short n;
        short n2;
        if (this.preferFirst) {
            array[0] = 131;
            array[1] = 58;
            n = 2;
            n2 = 130;
        }
        else {
            array[0] = 58;
            array[1] = 131;
            n = 2;
            n2 = 130;
        }
        array[n] = n2;
        int lookupValue = -1;
        int n3 = 0;
        while (lookupValue == -1 && n3 < array.length) {
            lookupValue = ebookHtmlParser.getStack().lookupValue(array[n3]);
            ++n3;
        }
        if (lookupValue != -1) {
            // n3 was incremented after the match, so the found key sits at n3 - 1. With
            // preferFirst false and only 131 set, n3 ends at 2 and the key is 131.
            final short n4 = array[n3 - 1];
            int n5 = 1;
            switch (n4) {
                case 130: {
                    n5 = 1;
                    break;
                }
                case 131: {
                    n5 = 3;
                    break;
                }
                case 58: {
                    n5 = 2;
                    break;
                }
                default: {
                    Logger2.log(Logger2.LEVEL_ERROR, "must not be");
                    n5 = 2;
                    break;
                }
            }
            int lookupValue2;
            // Attribute 51 defaults to 26 when missing or not positive, the same value
            // initCoverPage uses.
            if ((lookupValue2 = ebookHtmlParser.getStack().lookupValue((short)51)) <= 0) {
                lookupValue2 = 26;
            }
            Dimension dimension2;
            // A missing or non-positive size, or one larger than the frame in either direction, is
            // replaced by the whole frame. In a 600 by 800 frame, 300 by 900 becomes 600 by 800,
            // while 300 by 400 stays.
            if (width <= 0 || height <= 0) {
                dimension2 = new Dimension(this.layout.frameBounds.getWidthAvailable(), this.layout.frameBounds.getHeight());
            }
            else if (width > this.layout.frameBounds.getWidthAvailable() || height > this.layout.frameBounds.getHeight()) {
                dimension2 = new Dimension(this.layout.frameBounds.getWidthAvailable(), this.layout.frameBounds.getHeight());
            }
            else {
                dimension2 = new Dimension(width, height);
            }
            imageElement2 = new ImageElement2(this.renderer, this.parser.getCurrentType(), this.pageConfig, lookupValue, lookupValue2, n5, dimension2, this.parser.getPosition());
        }
        return imageElement2;
    }
    
    /**
     * Only when enabled. The frame's remaining width for the current style fills the height
     * argument, alongside width -1, the tag's width n and attribute 52.
     */
    private ImageElement createPositionUnit(final int n) {
        ImageElement imageElement;
        if (!this.enabled) {
            imageElement = null;
        }
        else {
            final int height = this.layout.frameBounds.getRemainingWidth(this.parser.getCurrentType());
            imageElement = new ImageElement((short)1, this.parser.getCurrentType(), -1, height, n, this.parser.getStack().lookupValue((short)52), this.parser.getPosition());
        }
        return imageElement;
    }
    
    /**
     * Only opening tags whose style kind is 1 or 2 get a unit. The font size picks its type: 1
     * gives 3, 6 gives 4, 100 to 104 give 10, and anything else gives 2. The unit spans the full
     * available width and carries attributes 105 and 52.
     */
    private ImageElement createStyleUnit(final boolean b) {
        final short kind = this.parser.getCurrentType().getKind();
        ImageElement imageElement;
        if (!b && (kind == 1 || kind == 2)) {
            int alignValue;
            switch (this.parser.getCurrentType().getFontSize()) {
                default: {
                    alignValue = 2;
                    break;
                }
                case 1: {
                    alignValue = 3;
                    break;
                }
                case 6: {
                    alignValue = 4;
                    break;
                }
                case 100:
                case 101:
                case 102:
                case 103:
                case 104: {
                    alignValue = 10;
                    break;
                }
            }
            imageElement = new ImageElement((short)alignValue, this.parser.getCurrentType(), this.parser.getStack().lookupValue((short)105), this.layout.frameBounds.getWidthAvailable(), 0, this.parser.getStack().lookupValue((short)52), this.parser.getPosition());
        }
        else {
            imageElement = null;
        }
        return imageElement;
    }
    
    /**
     * Current line annotation from the builder, checked by applyCoverTag.
     */
    private Annotation currentPageState() {
        return this.layout.getCurrentLine();
    }
    
    /**
     * Sends the element to the table being built when one is in progress, otherwise to the page.
     * The result says whether it was accepted, which the main loop uses to decide whether to go
     * on.
     */
    private boolean applyUnit(final LayoutElement layoutElement) {
        boolean b;
        if (this.layout.tableHandler.isTableInProgress()) {
            b = this.layout.tableHandler.addTableElement(layoutElement);
        }
        else {
            b = this.layout.addElement(layoutElement);
        }
        return b;
    }
    
    // Moves the start position back by 1000 (not below n3) each time the parser reports a jump token (8).
    private int findTableFreePosition(final ParserBase parserBase, int n, final int n2, final TextState textState, final LayoutedPage layoutedPage, final int n3) {
        // Counts backward jumps. Each pass reinitialises the parser at n and scans to n2, keeping
        // the last opening table tag's position in n5. If a later item lies further from it than
        // tablePool allows, setMode gets that table position and tracking stops. With n3 at 0, a
        // start of 5000 becomes 4000 after one jump and 3000 after two.
        int jump = 0;
        Logger2.logFeature("TABLE_FEATURE", new StringBuffer().append("[findTableFreePosition] first Position @").append(n).append(" end Position @").append(n2).toString());
        boolean jump2;
        do {
            reinitParser(parserBase, layoutedPage, n, true, textState);
            jump2 = false;
            // Allows type-8 reports only while fewer jumps than tracked tables have been made; the
            // assertion on type 8 checks the same bound.
            parserBase.setFlag(jump < this.tableTracker.getCount());
            int n5 = -1;
            boolean b2 = parserBase.getPosition() < n2;
            int n6;
            if (parserBase.getPosition() < n2) {
                n6 = parserBase.getLine();
            }
            else {
                n6 = parserBase.getColumn();
            }
            while (b2 && n6 != 0) {
                switch (n6) {
                    case 1:
                    case 3:
                    case 5: {
                        if (n5 <= -1 || !this.tablePool.exceeds(parserBase.getPosition() - n5) || !(parserBase instanceof EbookHtmlParser)) {
                            break;
                        }
                        Logger2.logFeature("TABLE_FEATURE", new StringBuffer().append("[findTableFreePosition]A table which exceed the limit was found (ID:").append(n5).append(") during step 0. Adding it in the table to flatten array !").toString());
                        ((EbookHtmlParser)parserBase).setMode(n5);
                        n5 = -1;
                        break;
                    }
                    case 8: {
                        Logger2.assertTrue(jump < this.tableTracker.getCount(), "must be in multiJumpTableMode !!!");
                        jump2 = true;
                        b2 = false;
                        break;
                    }
                    case 2: {
                        final boolean[] ret = new boolean[1];
                        final boolean[] baPtr = { false };
                        // A closing table tag clears the tracked start, so only a table still open
                        // is measured.
                        if (parserBase.readToken(ret, baPtr) == 44) {
                            if (!ret[0]) {
                                n5 = parserBase.getPosition();
                                break;
                            }
                            n5 = -1;
                            break;
                        }
                        else if (n5 > -1 && this.tablePool.exceeds(parserBase.getPosition() - n5) && parserBase instanceof EbookHtmlParser) {
                            Logger2.logFeature("TABLE_FEATURE", new StringBuffer().append("[findTableFreePosition]A table which exceed the limit was found (ID:").append(n5).append(") during step 0. Adding it in the table to flatten array !").toString());
                            ((EbookHtmlParser)parserBase).setMode(n5);
                            n5 = -1;
                            break;
                        }
                        else {
                            break;
                        }
                    }
                }
                if (parserBase.getPosition() >= n2) {
                    b2 = false;
                }
                // Once at n2 the scan ends, unless the parser is done or the last type was 4; in
                // that case the next item is read and scanning resumes.
                if (!b2 && !parserBase.isDone() && n6 != 4) {
                    continue;
                }
                n6 = parserBase.getLine();
                b2 = true;
            }
            if (jump2) {
                ++jump;
                n = n - 1000 > n3 ? n - 1000 : n3;
            }
        } while (jump2);
        // Resets the flag set at the top of each pass.
        parserBase.setFlag(false);
        if (n < n3) {
            Logger2.log(Logger2.LEVEL_WARN, "[findTableFreePosition] A table free position was found before the book begin position: should not happen !");
            n = n3;
        }
        Logger2.logFeature("TABLE_FEATURE", new StringBuffer().append("[findTableFreePosition] Table free position @").append(n).append(". To find it ").append(jump).append(" backward jump was made").toString());
        return n;
    }
    
    /**
     * Skips forward to n, recording tags in the page's stack, then rebuilds the page with a
     * page-begin box at the reached position followed by every element the builder already holds.
     * The array is one longer than the element list for that box. Returns the reached position,
     * which may lie beyond n.
     */
    private int initParserAtPosition2(final ParserBase parserBase, final int n, final LayoutedPage layoutedPage) {
        if (this.parsing) {
            this.skipToTag(parserBase);
        }
        final TagStack tagStack = layoutedPage.getTagStack();
        this.skipUntilPosition(n, tagStack);
        final int position = parserBase.getPosition();
        final LayoutElement[] array = new LayoutElement[this.layout.elements.size() + 1];
        Logger2.logFeature("TABLE_FEATURE", new StringBuffer().append("[initParserAtPosition] InitParserAtPosition - Current page begin position @").append(position).toString());
        array[0] = new BoxStyle(6, parserBase.getCurrentType(), position);
        for (int i = 0; i < this.layout.elements.size(); ++i) {
            array[i + 1] = (LayoutElement)this.layout.elements.elementAt(i);
        }
        layoutedPage.reinit(array, parserBase.getPosition(), tagStack);
        return position;
    }
    
    /**
     * Advances the parser to n without layout, updating tagStack for every tag item. Tag 48 is
     * handled as in handleTableEnd, and the style change is also pushed to the builder. If the
     * parser is already past n the loop never runs.
     */
    public void skipUntilPosition(final int n, final TagStack tagStack) {
        boolean b;
        if (this.parser.getPosition() > n) {
            b = false;
        }
        else {
            b = true;
        }
        // Starts from the type given by getColumn rather than reading a new one.
        int i = this.parser.getColumn();
        while (b && i != 0) {
            switch (i) {
                case 2: {
                    final boolean[] ret = new boolean[1];
                    final boolean[] baPtr = { false };
                    final short token = this.parser.readToken(ret, baPtr);
                    if (token == 48) {
                        boolean parseRecord = false;
                        final Annotation annotation = new Annotation(0);
                        final EbookHtmlParser ebookHtmlParser = (EbookHtmlParser)this.parser;
                        if (!ret[0]) {
                            parseRecord = annotation.parseRecord(ebookHtmlParser.getStack());
                        }
                        if (parseRecord) {
                            this.parser.getCurrentType().applyFlags();
                            this.layout.changeStyle(this.parser.getCurrentType());
                            this.addPendingItem(annotation, this.parser.getPosition());
                        }
                        else if (ret[0]) {
                            this.flushTag(0);
                        }
                    }
                    if (ret[0]) {
                        if (baPtr[0]) {
                            break;
                        }
                        tagStack.closeTag(token, this.parser.getPosition());
                        break;
                    }
                    else {
                        if (!baPtr[0]) {
                            tagStack.addTag(token, this.parser.getStack(), this.parser.getPosition());
                            break;
                        }
                        break;
                    }
                }
            }
            if (this.parser.getPosition() >= n) {
                b = false;
            }
            if (!b && !this.parser.isDone() && i != 4) {
                continue;
            }
            i = this.parser.getLine();
            b = true;
        }
    }
    
    /**
     * Moves the parser with handleToken, then resets the page to a single page-begin box and a new
     * stack holding tag 2 with an empty style at position 0. With b true the page begins where the
     * parser ended up; otherwise it begins at n as given.
     */
    static void reinitParser(final ParserBase parserBase, final LayoutedPage layoutedPage, final int n, final boolean b, final TextState state) {
        parserBase.handleToken(n, b, state);
        int position;
        if (b) {
            position = parserBase.getPosition();
        }
        else {
            position = n;
        }
        final TagStack up = new TagStack();
        up.addTag((short)2, new StyleStack(), 0);
        Logger2.logFeature("TABLE_FEATURE", new StringBuffer().append("[initParserAtPosition(int, bool)] Current page reinit - Current page begin position:").append(n).append(". Parser end position:").append(position).toString());
        layoutedPage.reinit(new LayoutElement[] { new BoxStyle(6, parserBase.getCurrentType(), position) }, position, up);
    }
    
    public void releaseResources() {
        if (this.layout != null) {
            this.layout.release();
        }
    }
    
    public void clearTableState() {
        if (this.layout != null) {
            this.layout.tableHandler.resetTable();
        }
    }
    
    /**
     * Returns the builder's line spacing, or 0 before the first applyState.
     */
    int currentTablePosition() {
        int lineSpacing = 0;
        if (this.layout != null) {
            lineSpacing = this.layout.getLineSpacing();
        }
        return lineSpacing;
    }
    
    /**
     * Per-page settings read by applyState and the positioning methods. Margins go to the frame's
     * page edges, left, top, right and bottom to the frame bounds, with right and bottom also used
     * as the page size. coverX and coverY go to the table handler, background to the hyphenation
     * manager, isPreview to preferFirst and tokenizer to cursor.
     */
    static class PageState
    {
        int leftMargin;
        int topMargin;
        int rightMargin;
        EngineRegistry background;
        int coverX;
        int coverY;
        int right;
        int bottom;
        int left;
        int top;
        boolean isPreview;
        TextState tokenizer;
    }
}
