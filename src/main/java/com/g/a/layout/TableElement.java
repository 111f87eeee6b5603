/*
 * Turns one screen's slice of a shared TableLayout into a single layout element and tracks which
 * rows are visible and how far drawing is shifted. Each constructor sizes the element. It calls
 * computeVisibleArea, which picks the first row from previousPageBegin, shifts drawing up with a
 * negative drawOffsetY so that row sits at the element top, and asks the table how many rows fit.
 * The constructor then clamps width and descent to the space available. If the first row does not
 * fit and the element is not first on its page, the element is flagged as moved to the next
 * screen. Drawing and selection calls forward to the table along with the element offsets and the
 * screen bounds.
 */
package com.g.a.layout;

import com.amazon.image.decode.Dimension;
import com.amazon.image.decode.Graphics;
import com.app.core.log.Logger2;
import com.norronex.parser.TagStack;
import com.g.a.e.render.TextState;

import java.util.Vector;

/**
 * A separator element whose width and descent cover only the visible part of the table; elements
 * copied for later screens share the same TableLayout instance.
 */
public class TableElement extends LayoutElement {
    private TableLayout table;


    /**
     * Passed unchanged to drawRows.
     */
    private int spacing; // space between words
    // screen size
    private int screenMinX;
    /**
     * Every screen-height computation below uses screenMaxY - screenMinY.
     */
    private int screenMinY;
    private int screenMaxX;
    private int screenMaxY;
    //
    private int drawOffsetX = 0;
    /**
     * Negative values move the table up so that the first displayed row starts at the element top;
     * computeVisibleArea sets this value.
     */
    private int drawOffsetY = 0;

    /**
     * Predicted by computeVisibleArea, then overwritten in draw by the row that drawRows actually
     * reached.
     */
    private int lastLineDisplayed = 0;
    /**
     * This is -1 when the table has been moved to the next screen and nothing is shown here.
     */
    private int firstLineDisplayed = 0;

    /**
     * The book position the visible area starts from; advanceToNextScreen moves it forward.
     */
    private int previousPageBegin = -1;

    // Set when the first line of the table does not fit on the current screen,
    // so that the entire table is moved to the next screen
    private boolean movedToNextScreen = false;


    /**
     * Builds the element for the first screen the table appears on. maxheight is the space left on
     * that screen; when it is negative, no height clamp is applied.
     */
    public TableElement(TableLayout x, int previousPageBegin,
                        int screenMinX, int screenMinY, int screenMaxX, int screenMaxY,
                        TextState fd, int spacew, int maxwidth, int maxheight, boolean firstOnPage) {
        setFont(fd);
        spacing = spacew;

        table = x;

        this.screenMinX = screenMinX;
        this.screenMinY = screenMinY;
        this.screenMaxX = screenMaxX;
        this.screenMaxY = screenMaxY;

        drawOffsetX = 0;
        drawOffsetY = 0;

        this.previousPageBegin = previousPageBegin;
        // A provisional first row; computeVisibleArea recomputes it from the same position.
        this.firstLineDisplayed = x.findRowAt(this.previousPageBegin);

        Logger2.logFeature("TABLE_FEATURE", "[TableElement] Creating new TableElt(" + hashCode()
                + ") with \"previous page begin\" position:" + previousPageBegin
                + " availableWidth:" + maxwidth + " availableHeight:" + maxheight);

        // Widths are distributed before the visible area is computed and before getTotalWidth is
        // read, so both see column widths fitted to maxwidth.
        table.distributeWidths(maxwidth);
        int visibleHeight = computeVisibleArea(maxheight, firstOnPage);

        // Width is clamped to maxwidth and descent to maxheight. For example, a table 600 wide
        // with maxwidth 480 gets width 480, and a visible height of 900 with maxheight 700 gives
        // descent 700.
        if ((visibleHeight > maxheight)
                || (x.getTotalWidth() > maxwidth)) {
            if (x.getTotalWidth() > maxwidth) {
                setWidth(maxwidth);
            } else {
                setWidth(x.getTotalWidth());
            }

            // A negative maxheight skips the height clamp, so the full visible height is kept.
            if (maxheight >= 0 && visibleHeight > maxheight) {
                // this table is bigger than the available screen size
                setDescent(maxheight);
            } else {
                setDescent(visibleHeight);
            }
        } else { // the visible area of the table fits on the screen
            setWidth(x.getTotalWidth());
            setDescent(visibleHeight);
        }

        // Repeats the first-row test from computeVisibleArea. A positive result is the height this
        // element reserves so that the table can start on the next screen.
        final int firstLineHeight = table.findRowBoundary((this.screenMaxY - this.screenMinY), maxheight);

        // When the table is first on its page it is never moved, however tall its first row is.
        if (!firstOnPage && (firstLineHeight > 0) && (maxheight > -1)) {
            // this table starts on the current screen, but its first line
            // does not fit on this screen, so the entire table will
            // be moved to the next screen
            setDescent(firstLineHeight);

            firstLineDisplayed = -1; // nothing to display on this page
            movedToNextScreen = true;

            Logger2.logFeature("TABLE_FEATURE", "[TableElement] available screen size:" + maxheight
                    + " max screen size:" + (this.screenMaxY - this.screenMinY) +
                    " first line height:" + firstLineHeight);
            Logger2.logFeature("TABLE_FEATURE", "[TableElement] So the first line of this table better fit on the next screen: the entire table will be moved on next screen");
        }

        Logger2.logFeature("TABLE_FEATURE", "[TableElement] new TableElt(" + hashCode() + ") created." +
                " Width:" + getWidth() + "." +
                " Height:" + getDescent());
    }

    public boolean isMovedToNextScreen() {
        return movedToNextScreen;
    }

    /**
     * Clearing the flag lets isLineOverflowing report overflow again.
     */
    public void clearMovedFlag() {
        movedToNextScreen = false;
    }


    /**
     * Builds the element for a later screen from an earlier one. It inherits the draw offsets and
     * the displayed rows, then recomputes the visible area from the new previousPageBegin. Widths
     * are not redistributed here, and available.height is always applied as a clamp.
     */
    public TableElement(TableElement oldTable, int availableHeight, int previousPageBegin, Dimension available,
                        boolean firstOnPage) {

        setFont(oldTable.getFont());
        spacing = oldTable.spacing;

        this.table = oldTable.table;

        screenMinX = oldTable.screenMinX;
        screenMinY = oldTable.screenMinY;
        screenMaxX = oldTable.screenMaxX;
        screenMaxY = oldTable.screenMaxY;

        drawOffsetX = oldTable.drawOffsetX;
        drawOffsetY = oldTable.drawOffsetY;

        lastLineDisplayed = oldTable.lastLineDisplayed;
        firstLineDisplayed = oldTable.firstLineDisplayed;

        this.previousPageBegin = previousPageBegin;

        // A copy always starts unmoved; computeVisibleArea may set the flag again.
        movedToNextScreen = false;

        Logger2.logFeature("TABLE_FEATURE", "[TableElement] Copying TableElt(" + oldTable.hashCode()
                + ") into TableElt(" + hashCode() + ")"
                + " with \"previous page begin\" position:" + previousPageBegin
                + " availableHeight:" + availableHeight
                + " inherited localDrawOffsetX:" + drawOffsetX
                + " inherited localDrawOffsetY:" + drawOffsetY
                + " inherited lastLineDisplayedIndex:" + lastLineDisplayed
                + " inherited firstLineDisplayedIndex:" + firstLineDisplayed);


        // firstOnPage is passed as isFirstOrNextScreen, so a copy that is not first on its page
        // can still be moved.
        int visibleHeight = computeVisibleArea(availableHeight, firstOnPage);
        if ((visibleHeight > available.height)
                || (table.getTotalWidth() > available.width)) {
            if (table.getTotalWidth() > available.width) {
                setWidth(available.width);
            } else {
                setWidth(table.getTotalWidth());
            }
            if (visibleHeight > available.height) {
                setDescent(available.height);
            } else {
                setDescent(visibleHeight);
            }
        } else {
            setWidth(table.getTotalWidth());
            setDescent(visibleHeight);
        }

        Logger2.logFeature("TABLE_FEATURE", "[TableElement] TableElt(" + oldTable.hashCode()
                + ") copyed into TableElt(" + hashCode() + ")." +
                " Width:" + getWidth() + "." +
                " Height:" + getDescent());
    }

    public boolean isSeparator() {
        return true;
    }

    /**
     * Draws the visible rows at the element position plus the caller's offset. drawOffsetX and
     * drawOffsetY shift the table, and the screen bounds limit what is drawn.
     */
    public void draw(Graphics g, int offx, int offy) {
        Logger2.logFeature("TABLE_FEATURE", "[draw] drawing tableElt(" + hashCode() + ")" +
                " getX()+offsetX:" + (getXOffset() + offx) +
                " getY()+offsetY:" + (getYOffset() + offy) +
                " localDrawOffsetX:" + drawOffsetX +
                " localDrawOffsetY:" + drawOffsetY +
                " pScreenMinX:" + screenMinX +
                " pScreenMinY:" + screenMinY +
                " pScreenMaxX:" + screenMaxX +
                " pScreenMaxY:" + screenMaxY);

        final int lastLine = table.drawRows(g, (getXOffset() + offx), (getYOffset() + offy), drawOffsetX, drawOffsetY, screenMinX, screenMinY,
                screenMaxX, screenMaxY, spacing);

        // Checks that the row drawRows reached matches the prediction; the assignment after it
        // then makes hasNextLines follow what was actually drawn.
        Logger2.assertTrue(lastLineDisplayed == lastLine, "ERROR "
                + this + " the last line displayed is " + lastLine + " and the expected last line displayed is " + lastLineDisplayed);
        lastLineDisplayed = lastLine;
    }

    /**
     * Unlike draw, the forwarders from here on add no caller offset; the table receives only the
     * element offsets, the draw offsets and the screen bounds.
     */
    public void drawVector(Vector v) {
        table.collectAnnotations(v, getXOffset(), getYOffset(), drawOffsetX, drawOffsetY, screenMinX, screenMinY,
                screenMaxX, screenMaxY);
    }

    public void drawWith(Range2 r) {
        table.collectSelection(r, getXOffset(), getYOffset(), drawOffsetX, drawOffsetY, screenMinX, screenMinY,
                screenMaxX, screenMaxY);
    }

    public void drawRange(int startLine, int endLine) {
        table.markSelection(startLine, endLine, getXOffset(), getYOffset(), drawOffsetX, drawOffsetY, screenMinX, screenMinY,
                screenMaxX, screenMaxY);
    }

    /**
     * Clears selection state in the shared table, so every element built on that table is
     * affected.
     */
    public void releaseDrawing() {
        table.clearCellSelections();
    }

    public Vector getLines() {
        return table.getSelectedBoxes(getXOffset(), getYOffset(), drawOffsetX, drawOffsetY, screenMinX, screenMinY,
                screenMaxX, screenMaxY);
    }

    public Vector getLinesBelow() {
        return table.getSelectedRects(getXOffset(), getYOffset(), drawOffsetX, drawOffsetY, screenMinX, screenMinY,
                screenMaxX, screenMaxY);
    }

    public Vector getLinesAbove() {
        return table.getAnchorBoxes(getXOffset(), getYOffset(), drawOffsetX, drawOffsetY, screenMinX, screenMinY,
                screenMaxX, screenMaxY);
    }

    public int getLineCount() {
        return table.getTotalWidth();
    }

    public boolean hasPreviousLines() {
        return table.hasPreviousColumn(firstLineDisplayed);
    }

    public boolean hasNextLines() {
        // Depends on lastLineDisplayed, which draw updates.
        return table.hasNextColumn(lastLineDisplayed);
    }

    public boolean hasContent() {
        return table.isLayouting();
    }

    /**
     * True once the table has been shifted left by a negative horizontal offset.
     */
    public boolean hasNegativeOffsetX() {
        boolean res = false;
        if (drawOffsetX < 0)
            res = true;
        return res;
    }

    /**
     * Compares the right edge (element x plus full table width plus horizontal shift) with
     * screenMaxX. For example, x 20, width 600 and offset -100 give 520, which overflows a
     * screenMaxX of 480.
     */
    public boolean overflowsRight() {
        boolean res = false;
        if (getXOffset() + table.getTotalWidth() + drawOffsetX > screenMaxX)
            res = true;
        return res;
    }

    /**
     * Chooses the rows this element shows and returns their height. Along the way it sets descent,
     * book position, drawOffsetY and both row indices. If the table is not first on the screen and
     * its first row does not fit, it instead reserves that row's height, takes the book position
     * from row 0, sets the moved flag and returns early without touching the row indices.
     */
    private int computeVisibleArea(int maxHeight, boolean isFirstOrNextScreen) {
        Logger2.logFeature("TABLE_FEATURE", "[TableElement] Computing the Visible Area of the TableElt("
                + hashCode() + ")." + " Max height available:" + maxHeight
                + ". \"Previous page begin\" position:" + previousPageBegin);

        // Find the row boundary: a positive value means that the first line
        // does not fit on the current screen

        final int firstLineHeight = table.findRowBoundary((screenMaxY - screenMinY), maxHeight);

        if (!isFirstOrNextScreen && (firstLineHeight > 0) && (maxHeight > -1)) {
            // this table starts on the current screen, but its first line
            // does not fit on this screen, so the entire table will
            // be moved to the next screen
            setDescent(firstLineHeight);
            setBookPosition(table.getRowMaxHeight(0));
            movedToNextScreen = true;
            Logger2.logFeature("TABLE_FEATURE", "[TableElement] computeVisibleArea: " +
                    "available screen size:" + maxHeight
                    + " max screen size:" + (screenMaxY - screenMinY)
                    + " first line height:" + firstLineHeight);
            Logger2.logFeature("TABLE_FEATURE", "[TableElement] So the first line of this table better fit on the next screen: the entire table will be moved on next screen");
            return firstLineHeight;
        }


        // Find the row position from the previous page begin
        final int queryPosition = previousPageBegin;

        // findRowAt returns either a row index or one of the special values -2 and -1, which are
        // handled below.
        firstLineDisplayed = table.findRowAt(queryPosition);

        // -2: start from the last row and shift the drawing up by the
        // position of that row (see setDrawOffsetY)
        if (firstLineDisplayed == -2) {
            // For example, with 5 rows the element starts at row 4 and drawOffsetY becomes minus
            // getRowBottom(4).
            setDrawOffsetY(-table.getRowBottom(table.getRowCount() - 1));
            firstLineDisplayed = table.getRowCount() - 1;
        } else if (firstLineDisplayed == -1) {
            // start from the first row
            setDrawOffsetY(-table.getRowBottom(-1));
            // The offset for this case is taken from getRowBottom(-1) before the index is set to
            // row 0.
            firstLineDisplayed = 0;
        } else {
            // shift the drawing up to the row before the first displayed one
            setDrawOffsetY(-table.getRowBottom(firstLineDisplayed - 1));
        }

        // This method will compute the visible area from the firstLineDisplayed
        final int[] info = table.locate(firstLineDisplayed - 1, maxHeight,
                (screenMaxY - screenMinY));

        // the first entry is the last line displayed, the second one the height
        lastLineDisplayed = info[0];

        final int height = info[1];

        // When rows remain below the last displayed one, the element's book position is that row's
        // getRowMinHeight. Otherwise it is getLayoutWidth; for example, with 5 rows and last
        // displayed row 4, getLayoutWidth is used.
        int lastPos = -1;
        if (lastLineDisplayed < table.getRowCount() - 1) {
            lastPos = table.getRowMinHeight(lastLineDisplayed);
        } else {
            lastPos = table.getLayoutWidth();
        }
        // The height stored here is unclamped; the constructors and advanceToNextScreen clamp it
        // afterwards.
        setDescent(height);
        setBookPosition(lastPos);
        Logger2.logFeature("TABLE_FEATURE", "[TableElement] Visible Area of the TableElet("
                + hashCode() + ") Computed...");
        Logger2.logFeature("TABLE_FEATURE", "[TableElement] First line displayed:" + firstLineDisplayed +
                ". Last line displayed:" + lastLineDisplayed +
                ". Last position:" + lastPos +
                ". TableElement height:" + height);

        return height;
    }

    public void setDrawOffsetY(int drawOffsetY) {
        Logger2.logFeature("TABLE_FEATURE", "[TableElement] Update of the DrawOffsetY of the TableElt("
                + hashCode() + ") to the following value:" + drawOffsetY);
        this.drawOffsetY = drawOffsetY;
    }

    public void setDrawOffsetX(int drawOffsetX) {
        Logger2.logFeature("TABLE_FEATURE", "[TableElement] Update of the DrawOffsetX of the TableElt("
                + hashCode() + ") to the following value:" + drawOffsetX);
        this.drawOffsetX = drawOffsetX;
    }

    /**
     * Only the offsets change; row indices, descent and book position keep their values.
     */
    public void resetOffsets() {
        drawOffsetX = 0;
        drawOffsetY = 0;
    }

    /**
     * Book position of the first displayed row. An error is logged when the index is negative, as
     * after a move, but the table is still queried with that index.
     */
    public int getBookPosition() {
        Logger2.logIf(Logger2.LEVEL_ERROR, (firstLineDisplayed < 0),
                "wrong first line displayed index:" + firstLineDisplayed);
        return table.getRowMaxHeight(firstLineDisplayed);
    }

    /**
     * Screen y of a row: the table value plus element y plus drawOffsetY, or -1 when the table
     * value is negative.
     */
    public int getLineBottomY(int lineindex) {
        int lasty = -1;
        int firstIndex = table.getRowFirstTag(lineindex);
        if (firstIndex >= 0) {
            lasty = firstIndex + getYOffset() + drawOffsetY;
        }
        return lasty;
    }

    /**
     * The same lookup as getLineBottomY, without the element and draw shifts.
     */
    public int getLineIndexY(int lineindex) {
        int lasty = -1;
        int firstIndex = table.getRowFirstTag(lineindex);
        if (firstIndex >= 0) {
            lasty = firstIndex;
        }
        return lasty;
    }

    public int getLineOffset(int lineindex) {
        return table.getRowBottom(lineindex);
    }

    /**
     * For example, a row value of 300 with element y 50 and drawOffsetY -250 gives 100. Negative
     * table values give -1.
     */
    public int getLineTopY(int lineindex) {
        int lasty = -1;
        int firstIndex = table.getRowBottom(lineindex);
        if (firstIndex >= 0) {
            lasty = firstIndex + getYOffset() + drawOffsetY;
        }
        return lasty;
    }

    /**
     * Computes the same value as getLineTopY; advanceToNextScreen uses it to find rows that start
     * at or above the screen top.
     */
    public int getLineStartY(int lineindex) {
        int firstLayoutTag = -1;
        int firstDrawTag = table.getRowBottom(lineindex);
        if (firstDrawTag >= 0) {
            firstLayoutTag = firstDrawTag + getYOffset() + drawOffsetY;
        }
        return firstLayoutTag;
    }

    public int getLineTotal() {
        return table.getRowCount();
    }

    /**
     * Maps a position to a row index, possibly one of the special values -1 and -2 handled in
     * computeVisibleArea.
     */
    public int getLineHeightAt(int linepos) {
        return table.findRowAt(linepos);
    }

    public int getLineStartAt(int lineindex) {
        return table.getRowMaxHeight(lineindex);
    }

    /**
     * Returns the first line starting position
     *
     * @return the position of the first line starting position
     */
    public int getFirstLineStart() {
        return getLineStartAt(0);
    }

    /**
     * The value getRowMinHeight reports for the last row; with zero rows the table is asked for
     * row -1.
     */
    public int getLastLineEnd() {
        return table.getRowMinHeight(table.getRowCount() - 1);
    }

    public int getTableWidth() {
        return table.getFirstRowTagIndex();
    }

    public TagStack getStyle() {
        return table.getTagTable();
    }

    public TableLayout getTable() {
        return table;
    }

    public int getOffsetX() {
        return drawOffsetX;
    }

    public int getOffsetY() {
        return drawOffsetY;
    }

    public int getFirstLineDisplayed() {
        return firstLineDisplayed;
    }

    public int getLastLineDisplayed() {
        return lastLineDisplayed;
    }

    public int getLineLayoutWidth(int i) {
        return table.getRowMinHeight(i);
    }

    public int getLayoutWidth() {
        return table.getLayoutWidth();
    }

    /**
     * Slides the visible window down one screen. It skips the rows whose start is at or above
     * screenMinY, moves the element down by their total height, then recomputes the visible area
     * from the first remaining row using the space below the new y. It returns false when every
     * row was skipped; the position then becomes the table end.
     */
    public boolean advanceToNextScreen() {
        // find the first line that starts below the top of the screen
        // and the book position at its start
        int index = firstLineDisplayed;

        int availableHeight = 0;
        while ((getLineStartY(index) <= screenMinY) && (index < table.getRowCount())) {
            availableHeight += table.getRowHeightAt(index);
            index++;
        }

        // Padding is added once, and only when at least one row was skipped. For example, two rows
        // of 40 with padding 4 give 84.
        availableHeight += (availableHeight > 0) ? table.padding : 0;

        boolean result = false;

        if (index < table.getRowCount()) {
            // computeVisibleArea reads this field to choose the new first row.
            previousPageBegin = table.getRowMaxHeight(index);
            result = true;
        } else {
            // reached end of table
            previousPageBegin = table.getLayoutWidth();
        }

        setYOffset(getYOffset() + availableHeight);
        // Passing false lets the first-row move logic trigger again on this screen.
        availableHeight = computeVisibleArea(screenMaxY - getYOffset(), false);

        // Descent never exceeds the distance from the new y down to screenMaxY.
        if (availableHeight > (screenMaxY - getYOffset())) {
            // table still doesn't fit into page, so just fill as much as possible
            setDescent(screenMaxY - getYOffset());
        } else {
            setDescent(availableHeight);
        }

        return result;
    }

    public int getRowHeightAt(int linepos) {
        return table.getRowHeightAt(linepos);
    }

    /**
     * Only a last displayed row taller than the screen gives a non-negative result. That result is
     * screenMaxY minus the row's getLineBottomY value, floored at 0, and it becomes -1 when it
     * exceeds the row height. For example, on a screen from 0 to 800, a 1000-high row whose value
     * is 600 gives 200.
     */
    public int getRemainingOffset() {
        int offy = -1;
        int row = getLastLineDisplayed();
        if (getRowHeightAt(row) > (screenMaxY - screenMinY)) {
            offy = screenMaxY - getLineBottomY(row);
            if (offy < 0) offy = 0;
            if (offy > getRowHeightAt(row))
                offy = -1;  // handled in normal fashion
        }
        return offy;
    }

    /**
     * Check if the line is overflowing of the available screen size: its top lies below the bottom
     * of the screen and the table has not been moved to the next screen.
     *
     * @param indx the index of the line to check
     * @return <code>true</code> if this line overflows, <code>false</code> otherwise.
     */
    public boolean isLineOverflowing(int indx) {
        boolean res = false;
        // Indices at or past the row count never overflow.
        if (indx < table.getRowCount()) {
            res = ((getLineTopY(indx) > screenMaxY) && !movedToNextScreen);
        }
        return res;
    }

    public boolean isLastLineOverflowing() {
        return isLineOverflowing(lastLineDisplayed);
    }

    /**
     * After a move the moved flag forces false whatever the index is, including -1.
     */
    public boolean isFirstLineOverflowing() {
        return isLineOverflowing(firstLineDisplayed);
    }
}
