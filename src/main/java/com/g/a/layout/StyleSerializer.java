/*
 * Draws a laid-out page with its boxes, text selection highlights and the chosen anchor, and keeps
 * the state that lets a user select text and pick anchors on that page. Selection turns the page
 * elements into segments, which are runs of elements grouped in lines, keeps only those inside the
 * margins, and moves or extends a cursor over them. Anchors collects the visible annotations of
 * the page, sorted by start, and hit-tests them. Both inner objects read the enclosing layout,
 * margins and offsets, and each Segment, Marker and AnchorRef names the view whose element indexes
 * it holds. setPage and clear reset the boxes, anchors and selection, which all index into the
 * previous page.
 */
package com.g.a.layout;

import com.amazon.image.decode.Graphics;
import com.amazon.image.decode.Point;
import com.amazon.image.decode.Rect;
import com.app.core.log.Logger2;

import java.util.Vector;

class StyleSerializer {

    /**
     * Margins that shrink the area counted as visible: rebuild drops segments lying outside width
     * minus marginX and height minus marginY, and isVisible rejects anchors there too. Both start
     * at 0, so by default the whole page counts.
     */
    int marginX = 0, marginY = 0;
    /**
     * Offset of this view, set by setOffset. drawInverted adds it when drawing the chosen anchor,
     * and isVisible uses the difference between an anchor view's offset and this one.
     */
    private int offsetX = 0, offsetY = 0;
    /**
     * Page being drawn and selected. It is null before setPage and after clear; drawPage then only
     * logs and Selection.ensureLayout does nothing.
     */
    LayoutedPage layout;
    /**
     * Range2 ranges added by Selection.addBox. drawBoxes maps each of them to element indexes of
     * the current page on every draw, and setPage empties the list.
     */
    public final Vector boxes;
    public final Anchors anchors;
    public final Selection selection;
    public final Scroller scroller;
    /**
     * Word limit used by getSelectedTextLimited; it is lower than Selection.MAX_SELECTED_WORDS.
     */
    private final int maxTextLength = 40;

     /**
      * Position of one selection highlight: the view that owns the selected segments, plus that
      * segment's offsets, which drawMarkers adds to the clip origin.
      */
     class Marker {
        private int x;
        private int y;
        private StyleSerializer view;

        public StyleSerializer getView() {
             return view;
         }

         public int getX() {
             return x;
        }

        public int getY() {
            return y;
        }

        public Marker(StyleSerializer view, int x, int y) {
             this.view = view;
            this.x = x;
            this.y = y;
         }
    }

  /**
   * The inner Anchors, Selection and Scroller are created here and bound to this instance, so they
   * share its layout, margins and offsets.
   */
  StyleSerializer() { boxes = new Vector(); anchors= new Anchors(); selection= new Selection(); scroller = new Scroller(); }
    
    
    /**
     * Sets Layout to be used when drawing
     */
    void setPage(LayoutedPage layoutedPage) {
        
        // The old boxes, anchor list and segments hold element indexes of the previous page, so
        // all of them are discarded. Because the new layout is assigned first, clearSelection
        // releases the table drawing state of the new page's tables.
        layout = layoutedPage ;
        boxes.removeAllElements();

        anchors.reset();
        selection.clearSelection();
    }

    /** Sets an X and Y offset to be added to all relative position computations*/
    void setOffset(int x, int y) {
        offsetX = x ;
        offsetY = y ;
    }

    /**
     * Draws with the clip origin at (0,0). Its second and third arguments are passed on as
     * drawPage's width and height.
     */
    public synchronized void draw(Graphics g, int y, int height, int bgColor,boolean forDrawing) {
        drawPage(g, 0, 0, y, height, bgColor,forDrawing);
    }


    private synchronized void drawSelection(Graphics g, int clipx, int clipY, int width, int height,boolean forDrawing, int drawMode)
    {
        // Draws this view's selected element range, startIndex to endIndex as last stored by
        // updateSelectionRange, as a level 2 decoration with draw mode 3 at the given origin.
        int iAnchorStart = selection.getStart();
        int iAnchorEnd = selection.getEnd();
        layout.annotationFactory.createDecoration(iAnchorStart, iAnchorEnd, layout.elements, 2).draw(g, clipx, clipY,forDrawing, 3);

    }
    
    /** For each Marker in the selection highlights, draws the selection of its view. */
    public synchronized void drawMarkers(Graphics g, int clipx, int clipY, int width, int height,boolean forDrawing)
    {
        // Highlights stay null until updateSelectionRange runs while segments exist, and they are
        // an empty list while the selection is inactive, so nothing is drawn in either case.
        Vector ho = selection.getHighlights();
        if (ho == null) {
            return ;
            
        }
        for (int i = 0; i < ho.size(); i++) {
            Marker h = (Marker)ho.elementAt(i);
            // Each marker makes its own view draw its selected range, shifted by the marker's
            // offset, so segments that belong to another view are drawn with that view's element
            // indexes.
            h.getView().drawSelection(g, h.getX() + clipx, h.getY() + clipY, width, height, forDrawing,  selection.getAnchor());
        }
        
    }

    
    
    /**
     * Draws the boxes added with addBox.
     * @param level draw level passed to the decorations
     */
    private void drawBoxes(Graphics g, int clipx, int clipY, int level) {
        for (int i = 0; i < boxes.size(); i++) {
            Range2 r = (Range2) boxes.elementAt(i);
            // Boxes are resolved against the current elements on every call. A range that
            // findElementRange returns with a negative start or end is not on this page and is
            // skipped.
            r = LayoutedPage.findElementRange(layout.elements, r);
            if (r.start >= 0 && r.end >= 0) {
                layout.annotationFactory.createDecoration(r.start, r.end, layout.elements, 3).draw(g, clipx, clipY,false ,level);
            }
        }
    }

    

    public  synchronized void drawPage(Graphics g, int clipx, int clipY, int width, int height, int bgColor,
            boolean forDrawing) {
        
        // Without a page there is nothing to draw, so the call logs an error and returns before
        // touching the graphics.
        if (layout == null) {
            Logger2.log(Logger2.LEVEL_ERROR,"drawPage must not be called with layoutedPage null ");
            return;
        }
        
        // Without a buffered image, the background colour and clip are set and the boxes are drawn
        // first at level 1, so the page content is painted over them. With a buffered image, the
        // boxes are drawn after the page at level 3.
        if (!layout.hasBufferedImage()) {
            
            g.setColor(bgColor);
            g.clipRect(clipx, clipY, width, height);
            
            drawBoxes(g, clipx, clipY,1);
        }

        // When the anchor value is zero or more and there is no buffered image, the selection
        // highlights go under the page content, drawn with forDrawing false.
        if (selection.getAnchor() >= 0) {
            if (!layout.hasBufferedImage())
                drawMarkers(g, clipx, clipY, width, height,  false);
        }

        layout.drawPageWithSize(g, clipx, clipY, width, height,  bgColor);

        if (layout.hasBufferedImage())
            drawBoxes(g, clipx, clipY,3 );

        // Otherwise the highlights go over the page, and forDrawing is true only when no anchor
        // value is set. With no buffered image and anchor -1 the order is boxes, page, highlights;
        // with a buffered image and anchor -1 it is page, boxes, highlights.
        if (selection.getAnchor() < 0 || layout.hasBufferedImage())
            drawMarkers(g, clipx, clipY, width, height, selection.getAnchor() < 0);
        // The inverted anchor is drawn last, and only for real drawing calls, so it sits above
        // everything else.
        if (forDrawing) {
            drawAnchor(g, clipx, clipY, width, height);
        }
    }
     

    private void drawInverted(Graphics g, int xOffset, int yOffset, int width, int height, Annotation ri) {

        // Draws an annotation's element range inverted. The decoration level comes from
        // invertLevel, the annotation's page index is set as the note number, and the drawing is
        // placed at the given origin shifted by this view's own offset.
        int begin = ri.getStart();
        int end = ri.getEnd();
        // The range must not be reversed; the assertion reports begin and end when it is.
        Logger2.assertTrue(begin <= end, "error invertMode begin: "+begin+" > end: "+end);
        int invert_level = invertLevel(ri);
        SerializerContext rect = layout.annotationFactory.createDecoration(begin, end, layout.elements, invert_level);
        rect.setNoteNumber(ri.getPageIndex());
        rect.draw(g, xOffset + offsetX, yOffset+offsetY,true, 3);
        

    }

    private void drawAnchor(Graphics g, int xOffset, int yOffset, int width, int height) {

        // Only an enabled anchor list is drawn. The selected anchor's own view draws it, so that
        // view's offsets apply instead of this one's.
        if (anchors.isEnabled()) {
            Annotation ri = anchors.getSelectedLayout();
            StyleSerializer view = anchors.getSelectedView();
            view.drawInverted(g, xOffset, yOffset, width, height, ri);
        }
    }

    
    /** @return the inversion level used for the annotation: 1 for resources of style 2, else 2 */
    private int invertLevel(Annotation ri) {

        // The default level 2 also covers annotations that have no resource. findAnchorAt uses the
        // same test to decide how to build hit rectangles.
        int invert_level = 2;
        Resource origination = ri.getResource();
        if (origination!=null && origination.getStyle() == 2) {
            invert_level = 1;
        }

        return invert_level;
    }
    
  
    public synchronized void clear() {
        // The selection is cleared before the layout is dropped, because clearSelection walks the
        // layout's elements to release table drawing state.
        anchors.reset();
        selection.clearSelection();
        layout = null;
    }

    
    /**
     * Horizontal scroll state of this view. offset is the x offset currently applied to the page's
     * elements.
     */
    class Scroller {
        
        
        private final StyleSerializer view;
        private int offset;

        Scroller() {
            
            view = StyleSerializer.this;
            offset = 0;
        }

        public void reset() {
            offset = 0;
        }

        /**
         * Scrolls the document content horizontally.
         * @param newXOffset new horizontal offset
         * @return the last table element of the page, or null
         */
        public TableElement scrollBy(int newXOffset) {
            // Non-table elements are moved by the difference between the old and the new offset,
            // so repeated calls do not add up. At offset 0, scrollBy(30) moves an element from x
            // 100 to 70, and a later scrollBy(10) moves it to 90. Table elements instead receive
            // the absolute offset -newXOffset. A page must be set.
            TableElement t = null;
            for (int i = 0; i < view.layout.elements.size(); i++) {
                LayoutElement e = (LayoutElement) view.layout.elements.elementAt(i);
                if (e.isSeparator()) {
                    t = (TableElement) e;
                    ((TableElement) e).setDrawOffsetX(-newXOffset);
                } else
                    e.setXOffset(e.getXOffset() + offset - newXOffset);
            }
            // Anchor visibility depends on element positions, so the anchor list is reset. A real
            // change of offset drops the selection, while an unchanged offset only marks the
            // segments for rebuilding.
            view.anchors.reset();
            if (newXOffset != offset)
                view.selection.clearSelection();
            else view.selection.markDirty();
            offset = newXOffset;
            // The returned element is the last separator of the page, or null when there is none.
            return t;
        }
    }

    /**
     * One line of the segment list as layoutSegments builds it. firstSegment is the index of its
     * first segment, xPos is the book position where the line starts, and yPos is the checked book
     * position of its last element; lineForOffset searches these two values.
     */
    class LineInfo {

        private int firstSegment,
                xPos,
                yPos;

        public LineInfo(int firstSegment, int xPos, int yPos) {
            this.firstSegment = firstSegment;
             this.xPos = xPos;
            this.yPos = yPos;
        }

        public final int getFirstSegment() {
            return firstSegment;
        }
        
        public final int getXPos() {
            return xPos;
        }
        
        public final int getYPos() {
            return yPos;
        }
    }

    /**
     * A run of consecutive elements, firstNode to lastNode, of a view's layout that sits on one
     * line. left, right, top and bottom are pixel bounds set by layoutBounds, and startX and endX
     * are book positions around the run. Selection.rebuild uses the selected flag to mark the
     * segments it keeps.
     */
    class Segment {

        
        private StyleSerializer view;
        private int offsetX, offsetY;
        private int firstNode, lastNode;
        private int lineIndex;
        int left, right, top, bottom;
        private int startX, endX;
        private boolean selected;

        public Segment(StyleSerializer view, int firstNode, int lastNode, int lineIndex,
                int startX, int endX) {
            this.view = view;
             this.firstNode = firstNode;
            this.lastNode = lastNode;
            this.lineIndex = lineIndex;
             this.startX = startX;
            this.endX = endX;
        }

        /**
         * Computes the bounding box over all elements of the run, with the offsets added. right
         * and bottom are inclusive, so an element at x 10 with width 20 gives right 29. The
         * offsets are also kept for the Marker created from this segment.
         */
        public void layoutBounds(int offsetX, int offsetY) {
            this.offsetX = offsetX;
            this.offsetY = offsetY;
            LayoutElement e = (LayoutElement) view.layout.elements.elementAt(firstNode);
            left = e.getXOffset() + offsetX;
             right = e.getXOffset() + e.getWidth() - 1 + offsetX;
            top = e.getYOffset() + offsetY;
            bottom = e.getYOffset() + e.getDescent() - 1 + offsetY;
            for (int i = firstNode + 1; i <= lastNode; i++) {
                e = (LayoutElement) view.layout.elements.elementAt(i);
                if (e.getXOffset() + offsetX < left)
                    left = e.getXOffset() + offsetX;
                if (e.getXOffset() + e.getWidth() - 1 + offsetX > right)
                    right = e.getXOffset() + e.getWidth() - 1 + offsetX;
                if (e.getYOffset() + offsetY > top)
                    top = e.getYOffset() + offsetY;
                if (e.getYOffset() + e.getDescent() - 1 + offsetY > bottom)
                    bottom = e.getYOffset() + e.getDescent() - 1 + offsetY;
            }
        }

        public final StyleSerializer getView() {
            return view;
        }
        
        public final int getLineIndex() {
            return lineIndex;
        }
        
        public final int getFirstNode() {
            return firstNode;
        }
        
        public final int getLastNode() {
            return lastNode;
        }
        
        public final int getStartX() {
            return startX;
        }
        
        public final int getEndX() {
            return endX;
        }

        int getOffsetX() {
            return offsetX;
        }
        
        int getOffsetY() {
            return offsetY;
        }

        public String toString() {
            return toText().toString();
        }
        
        public StringBuffer toText() {
            // Every element of the run is cast to WordElement, and the assertion requires the
            // segment to be a text segment.
            Logger2.assertTrue(isText(), "should be a text object");
            StringBuffer word = new StringBuffer();
            for (int i = firstNode; i <= lastNode; i++) {
                WordElement we = (WordElement) view.layout.elements.elementAt(i);
                word.append (we.toString());
            }
            return word;
        }

        /**
         * A segment counts as text when its first element is a block or fixed element; the rest of
         * the run is not checked.
         */
        public final boolean isText() {
            LayoutElement e = (LayoutElement) view.layout.elements.elementAt(firstNode);
            return (e.isBlock() || e.isFixed());
        }

        private final int squaredDistance(int x, int y, int x1, int y1) {
            int dx = (x - x1);
            int dy = (y - y1);
            return dx * dx + dy * dy;
        }

        /**
         * Returns 0 for a point inside the box, and otherwise the smallest squared distance to the
         * four corners, so results are only useful for comparison. For a box from 0 to 9 in both
         * directions and the point (12,3), the corners give 153, 18, 180 and 45, so the result is
         * 18.
         */
        public int distanceTo(int x, int y) {
            int min = Integer.MAX_VALUE;
            if (contains(x, y)) {
                return 0;
            }
            int d = squaredDistance(x, y, left, top);
            if (d < min)
                min = d;
            d = squaredDistance(x, y, right, top);
            if (d < min)
                min = d;
            d = squaredDistance(x, y, left, bottom);
            if (d < min)
                min = d;
            d = squaredDistance(x, y, right, bottom);
            if (d < min)
                min = d;
            return min;
        }

        /**
         * A point on the right or bottom edge counts as outside.
         */
        private boolean contains(int x, int y) {
            if (x < left)
                return false;
            if (x >= right)
                return false;
            if (y < top)
                return false;
            if (y >= bottom)
                return false;
            return true;
        }
    }

    /**
     * Text selection over the segments of the current page. cursorIndex is the fixed end and
     * selectEnd the moving end; both are segment indexes, or -1 when there is no selection. Moves
     * collapse the selection to one segment, while extensions move only selectEnd. ensureLayout
     * rebuilds segments and lines lazily while dirty is set.
     */
    public class Selection {
        static final int MAX_SELECTED_WORDS = 50;
        private Vector lineInfos;
        private Point[] lineBounds;
        private Vector segments; // of Segment.
        /**
         * Set whenever the segment list no longer matches the page; ensureLayout rebuilds and then
         * clears it.
         */
        private boolean dirty;
        /**
         * True when the visible segments contain at least one text segment; selectFirst will not
         * start a selection otherwise.
         */
        private boolean hasSelectable;
        private boolean active;
        /**
         * Value set from outside through setAnchor. drawPage only tests whether it is negative to
         * choose the drawing order. It starts at -1, and clearSelection leaves it unchanged.
         */
        private int anchor;
        /**
         * Element range that drawSelection draws for this view. It is written by
         * updateSelectionRange of whichever selection holds segments of this view.
         */
        private int startIndex;
        private int endIndex;
        private Vector highlights;
        private int cursorIndex;
        private int selectEnd;
        /**
         * Pixel column kept while moving between lines. setCaretLine sets it to the centre of the
         * segment landed on.
         */
        private int cursorX;

        public Selection() {

            dirty = true;
            lineInfos = null;
            lineBounds = null;
            segments = null;
             hasSelectable = false;
            active = false;   
            anchor = -1;
            startIndex = -1;
            endIndex = -1;
            highlights = null;
            cursorIndex = -1;
            selectEnd = -1;
            cursorX = 0;
        }

        /**
         * These helpers classify element i of the current page: text for block or fixed elements,
         * inline for ImageElement2 instances, and table for separators. nextBreak uses all three
         * to find where runs start.
         */
        private final boolean isTextAt(int i) {
            LayoutElement e = (LayoutElement) layout.elements.elementAt(i);
            return e.isBlock() || e.isFixed();
        }

        private final boolean isInlineAt(int i) {
            LayoutElement e = (LayoutElement) layout.elements.elementAt(i);
            return e instanceof ImageElement2;
        }

        private final boolean isTableAt(int i) {
            LayoutElement e = (LayoutElement) layout.elements.elementAt(i);
            return e.isSeparator();
        }

        /** computes the selectable bounds of each line */
        private void buildLineBounds() {
            // For each line, the Point's x holds the smallest top of its segments and its y the
            // height, that is, the largest bottom minus that top. firstSegmentOf and lastSegmentOf
            // read the Point this way. A line whose first listed segment belongs to another line
            // keeps top at Integer.MAX_VALUE and bottom at 0.
            Point[] bounds = new Point[lineInfos.size()];
            for (int l = 0; l < lineInfos.size(); l++) {
                LineInfo li = (LineInfo) lineInfos.elementAt(l);
                int top = Integer.MAX_VALUE;
                int bottom = 0;
                for (int si = li.getFirstSegment(); si < segments.size(); si++) {
                    Segment s = (Segment) segments.elementAt(si);
                    if (s.getLineIndex() != l)
                        break;
                    if (s.top < top)
                        top = s.top;
                    if (s.bottom > bottom)
                        bottom = s.bottom;
                }
                bounds[l] = new Point(top, bottom - top);
            }
            lineBounds = bounds;
        }

        /**
         * Rebuilds <code>segments</code> and <code>lineInfos</code>, keeping only
         * the segments inside the visible area and renumbering indexes.
         */

        public void rebuild() {

            // Segments are recomputed from scratch with no base indexes or offsets, and then
            // filtered.
            layoutSegments(0, 0, 0, 0);
            // first remove segments outside the visible range
            Vector newSegmentIndexes = new Vector();
            Vector newLineIndexes = new Vector();
            int nd = 0;
            for (int i = 0; i < segments.size(); i++) {
                Segment s = (Segment) segments.elementAt(i);
                // A segment is dropped when its top and bottom both fall outside [marginY, height
                // - marginY), or when its left and right both fall outside [marginX, width -
                // marginX). A segment that straddles a margin stays.
                if ((((s.top < marginY) || (s.top >= layout.height - marginY)) &&
                        (((s.bottom < marginY) || (s.bottom >= layout.height - marginY))))
                        ||

                        (((s.left < marginX) || (s.left >= layout.width - marginX)) &&
                        (((s.right < marginX) || (s.right >= layout.width - marginX))))) {

                    s.selected = false;


                    nd--;

                } else
                    s.selected = true;
                // nd counts the segments dropped so far, so i + nd is the index the segment will
                // have after removal. For segments kept, dropped, kept, the map is 0, 0, 1; the
                // entry for the dropped segment is never used.
                newSegmentIndexes.addElement(new Integer(i + nd));
            }
            nd = 0;
            // A line is kept only if one of its segments survived, looking from its first segment
            // up to the segment before the next line's first. Its firstSegment then moves to the
            // new index of that segment. Removing a line leaves i in place while t keeps counting
            // original lines, so newLineIndexes maps each original line index to its new one.
            for (int i = 0, t = 0; i < lineInfos.size(); t++) {
                LineInfo li = (LineInfo) lineInfos.elementAt(i);
                int first = li.getFirstSegment();
                int last;
                if (i < lineInfos.size() - 1)
                    last = ((LineInfo) lineInfos.elementAt(i + 1)).getFirstSegment() - 1;
                else
                    last = segments.size() - 1;
                int k = -1;
                for (int j = first; j <= last; j++) {
                    if (((Segment) segments.elementAt(j)).selected) {
                        k = j;
                        break;
                    }
                }
                if (k == -1) {
                    lineInfos.removeElementAt(i);
                    nd--;
                } else {
                    li.firstSegment = ((Integer) newSegmentIndexes.elementAt(k)).intValue();
                    i++;
                }
                newLineIndexes.addElement(new Integer(t + nd));
            }
            // Dropped segments are removed in place, with i stepping back after each removal, and
            // the remaining segments get their line index renumbered through the map.
            for (int i = 0; i < segments.size(); i++) {
                Segment s = (Segment) segments.elementAt(i);
                if (!s.selected) {
                    segments.removeElementAt(i);
                    i--;
                    continue;
                }
                s.lineIndex = ((Integer) newLineIndexes.elementAt(s.getLineIndex())).intValue();
            }
            // hasSelectable is recomputed from the surviving segments only.
            hasSelectable = false;
            for (int i = 0; i < segments.size(); i++) {
                Segment s = (Segment) segments.elementAt(i);
                if (s.isText()) {
                    hasSelectable = true;
                    break;
                }
            }
        }

        /**
         * Builds the segments and the line infos of the page.
         *
         * @param segmentBase - offset for the first segment
         * @param lineBase - offset for the line index of the first segment
         * @param baseX - horizontal offset added to the segment bounds
         * @param baseY - vertical offset added to the segment bounds
         */
        public void layoutSegments(int segmentBase, int lineBase, int baseX, int baseY) {

            // Walks the page run by run using nextBreak and emits one segment for each run whose
            // first element reports isImage: a whole text run, or a single element. count is the
            // line number relative to lineBase. nextBreak is the element index where the next line
            // begins, taken from the page's line breaks, or Integer.MAX_VALUE when no breaks are
            // left.
            segments = new Vector();
            lineInfos = new Vector();
            int count = 0;
            boolean newLine = true;
            int lineStart;
            int breakIndex = 0;
            int nextBreak =
                    layout.lineBreaks.size() <= 0 ? Integer.MAX_VALUE :
                    ((TextLine) layout.lineBreaks.elementAt(breakIndex)).getNextLineIndex();

            if (layout.elements.size() > 0)
                lineStart = ((LayoutElement) layout.elements.elementAt(0)).getBookPosition();
            else
                lineStart = 0;

            for (int i = 0; i < layout.elements.size(); i = nextBreak(i, false)) {

                // Crossing a line break counts a new line only if the previous line received a
                // segment. breakIndex then advances past every break at or before i, so several
                // breaks with no segment between them count as one line.
                if (i >= nextBreak) {
                    if (!newLine) {
                        newLine = true;
                        count++;
                    }
                    while ((i >= nextBreak) && (breakIndex < layout.lineBreaks.size() - 1)) {
                        breakIndex++;
                        nextBreak = ((TextLine) layout.lineBreaks.elementAt(breakIndex)).getNextLineIndex();
                    }
                    if ((i >= nextBreak) && (breakIndex == layout.lineBreaks.size() - 1))
                        nextBreak = Integer.MAX_VALUE;
                }

                if (((LayoutElement) layout.elements.elementAt(i)).isImage()) {

                    // startX is the book position of the element before the run, or 0 at the start
                    // of the page, and endX is the checked book position of the run's last
                    // element.
                    int endIndex = (isTextAt(i)) ? runEnd(i) : i;
                    int startX = (i > 0) ? ((LayoutElement) layout.elements.elementAt(i - 1)).getBookPosition() : 0;
                    int endX = ((LayoutElement) layout.elements.elementAt(endIndex)).
                            getBookPositionChecked();
                    Segment s = new Segment(StyleSerializer.this, i, endIndex, lineBase + count, startX, endX);
                    s.layoutBounds(baseX, baseY);

                    // The first segment of a line also creates the line's LineInfo, which points
                    // at this segment's index plus segmentBase. The line's end position comes from
                    // the element just before nextBreak, clamped to the last element when no break
                    // remains.
                    if (newLine) {
                        if (nextBreak - 1 >= layout.elements.size())
                            nextBreak = layout.elements.size();
                        int lastX = ((LayoutElement) layout.elements.elementAt(nextBreak - 1)).
                                getBookPositionChecked();
                        lineInfos.addElement(new LineInfo(segmentBase + segments.size(), lineStart, lastX));
                        // The next line's start position is taken from the nearest element at or
                        // before the end of this line that reports isImage. If there is no such
                        // element, the first element's position is used.
                        int bridgeIndex = nextBreak - 1;
                        if (bridgeIndex < layout.elements.size()) {
                            while ((bridgeIndex >= 0) &&
                                    !((LayoutElement) layout.elements.elementAt(bridgeIndex)).isImage())
                                bridgeIndex--;
                            if (bridgeIndex < 0) {
                                if (layout.elements.size() > 0)
                                    lineStart = ((LayoutElement) layout.elements.elementAt(0)).getBookPosition();
                                else
                                    lineStart = 0;
                            } else
                                lineStart = ((LayoutElement) layout.elements.elementAt(bridgeIndex)).getBookPosition();
                        } else {
                            lineStart = lastX;
                            Logger2.logIf(Logger2.LEVEL_ERROR, breakIndex < layout.lineBreaks.size() - 1, "error");
                        }
                    }
                    segments.addElement(s);


                    newLine = false;
                } else if (isTableAt(i)) {

                    // A table must start a line. drawRange gives the table the current segment
                    // count and line number, then the segments and lines the table built are
                    // appended, and count advances by the number of lines it added.
                    Logger2.assertTrue(newLine, "should have a break before a table");
                    TableElement te = (TableElement) layout.elements.elementAt(i);
                    te.drawRange(segments.size(), count);
                    Vector tsegments = te.getLines();
                    Vector tbreaks = te.getLinesBelow();
                    te.getLinesAbove();
                    segments.addAll(tsegments);
                    lineInfos.addAll(tbreaks);
                    count += tbreaks.size();
                }

                // nextBreak returns i itself when no further run exists, which ends the walk
                // instead of looping on the same index.
                int j = nextBreak(i, false);
                if (j == i)
                    break;
            }
        }
        
        
        
        public Vector getLineInfos () {
            return lineInfos;
        }

        public Vector getSegments() {
            return segments;
        }

        /**Force layoutSegments to reformat*/
        public void markDirty() {
            dirty = true;
        }

        private int runStart(int index) {
            // Returns the first index of the text run that contains index, or index itself when
            // that element is not text.
            int x = index;
            while ((index >= 0) && isTextAt(index))
                x = index--;
            return x;
        }

        private int runEnd(int index) {
            // Returns the last index of the text run starting at index, or index itself when that
            // element is not text; for elements text, text, other and index 0 it returns 1. A
            // negative index gives -1.
            if (index < 0)
                return -1;
            int x = index;
            while ((index < layout.elements.size()) && isTextAt(index))
                x = index++;
            return x;
        }

        /** Returns the start of the next text, table or inline run after the run at startIndex. */
        private int nextBreak(int startIndex, boolean circulate) {

            // The scan starts after the end of the current run, and with circulate it wraps to
            // index 0 once. When nothing is found, the start index is returned unchanged, and
            // callers treat that as the end.
            int initialIndex = startIndex;
            int i = runEnd(initialIndex);
            
            do {
                i++;
                if (i >= layout.elements.size()) {
                    if (circulate) {
                        circulate = false;
                        i = 0;
                    } else {
                        i = initialIndex; // Stay where we are;
                        break;
                    }
                }
                if (isTextAt(i) || isTableAt(i) || isInlineAt(i)) {
                    i = runStart(i);
                    break;
                }
            } while (true);
            
            return i;
        }

        public boolean isActive() {
            return active;
        }

        private final void ensureLayout() {
            if (layout == null) {
                return;
            }

            // rebuild must run before buildLineBounds, which reads the filtered segments and
            // lines.
            if (dirty) {
                rebuild();
                buildLineBounds();
                dirty = false;
            }
        }

        public boolean selectFirst() {
            // Starts a selection on the first text segment. The anchor list is disabled, and an
            // existing cursor is kept. Otherwise the cursor goes to segment 0, or to the next text
            // segment when segment 0 is not text. The selection then collapses to the cursor.
            ensureLayout();
            if (!hasSelectable)
                return false;
            anchors.setEnabled(false);
            if (cursorIndex == -1) {
                cursorIndex = 0;
                if (!((Segment) segments.elementAt(cursorIndex)).isText())
                    moveNextLine();
                else
                    setCaretLine(cursorIndex);
            }
            selectEnd = cursorIndex;
            setActive(true);
            updateSelectionRange();
            return true;
        }

        /**  isActive indicates that a selection is present */
        public void setActive(boolean active) {
            this.active = active;
            // Deactivating recomputes the range, which leaves an empty highlight list.
            if (!active)
                updateSelectionRange();
        }

        public void clearSelection() {
            // Table elements keep drawing state for the selection, so it is released before the
            // segment data is dropped. With segments null, the final setActive(false) does not
            // recreate the highlights, so they stay null.
            if (layout != null) {
                for (int i = 0; i < layout.elements.size(); i++) {
                    if (isTableAt(i)) {
                        TableElement te = (TableElement) layout.elements.elementAt(i);
                        te.releaseDrawing();
                    }
                }
            }
            dirty = true;
            segments = null;
            lineInfos = null;
            lineBounds = null;
            highlights = null;
            cursorIndex = -1;
            selectEnd = -1;
            setActive(false);
        }

        public void setAnchor(int i) {
            anchor = i;
        }

        public int getAnchor() {
            return anchor;
        }

        public void updateSelectionRange() {
            if (segments == null)
                return;
            // Highlights are replaced on every call; while the selection is inactive the new list
            // stays empty.
            highlights = new Vector();
            if (!isActive())
                return;
            StyleSerializer view = null;
            int begin = -1, end = -1;
            int min = minIndex(), max = maxIndex();
            // Consecutive segments of the same view are merged. Each change of view opens a Marker
            // at that segment's offsets, and the previous view receives the first node of its
            // first segment and the last node of its last segment. For segments 2 to 4 of one view
            // with nodes 10-12, 13 and 15-18, one Marker is made and the range 10..18 is stored.
            for (int i = min; i <= max; i++) {
                Segment s = (Segment) segments.elementAt(i);
                if (s.getView() != view) {
                    if (view != null) {
                        view.selection.setStart(begin);
                        view.selection.setEnd(end);
                    }
                    view = s.getView();
                    StyleSerializer.Marker h = new StyleSerializer.Marker(
                            view, s.getOffsetX(), s.getOffsetY());
                    highlights.addElement(h);
                    begin = s.getFirstNode();
                }
                end = s.getLastNode();
            }
            if (view != null) {
                view.selection.setStart(begin);
                view.selection.setEnd(end);
            }
        }

        private int minIndex() {
            // The selection may run backwards, so the lower and the higher of the two ends give
            // the segment range.
            return cursorIndex < selectEnd ? cursorIndex : selectEnd;
        }

        private int maxIndex() {
            return cursorIndex < selectEnd ? selectEnd : cursorIndex;
        }

        public int getStart() {
            return this.startIndex;
        }

        public int getEnd() {
            return this.endIndex;
        }

        private void setStart(int index) {
            this.startIndex = index;
        }

        private void setEnd(int index) {
            this.endIndex = index;
        }

        public String getVisibleText() {
            return getSelectedText(minIndex(), maxIndex(), MAX_SELECTED_WORDS);
        }

        /** cursorX = the horizontal location of the cursor within the line */
        private void setCaretLine(int i) {
            Segment s = (Segment) segments.elementAt(i);
            // Uses the horizontal centre of the segment: left 10 and right 30 give a column of 20.
            cursorX = (s.left + s.right) / 2;
        }

        /**
         * Adds a box to draw and passes it to the table elements of the page.
         * @param newBox the range to draw
         */
        public synchronized void addBox(Range2 newBox) {

            // Every table element of the page is also told about the new box, so a page must be
            // set.
            for (int i = 0; i < layout.elements.size(); i++) {
                LayoutElement e = (LayoutElement) layout.elements.elementAt(i);
                if (e.isSeparator())
                    ((TableElement) e).drawWith(newBox);
            }

            boxes.addElement(newBox);
        }

        /**
         * Returns the text of the elements between istart and iend,
         * with at most max (capped at 50) words.
         */
        public String getSelectedWordsIn (Vector elements, int istart, int iend, int max) {

            // Block and fixed elements add their text, and each vertical element adds a space and
            // counts as one word. Copying stops once max words have been counted, with max first
            // capped at 50. An index range outside the list logs and returns an empty string.
            final int space = ' ';
            
            if (max > MAX_SELECTED_WORDS)
                max = MAX_SELECTED_WORDS;
            StringBuffer word = new StringBuffer();
            if ((istart < 0) || (istart >= elements.size()) ||
                    (iend < 0) || (iend >= elements.size())) {
                Logger2.log(Logger2.LEVEL_ERROR,"getSelectedWords : invalid callBegin,end/max:" + istart + "," + iend + 
                                 "/" + (elements.size() - 1));
                return "";
            } //if
            int n = 0;
            for (int i = istart; (i <= iend) && (n < max); i++) {
                LayoutElement e = (LayoutElement) elements.elementAt(i);
                if (e.isBlock() || e.isFixed()) {
                    word.append(e.toString());
                } else if (e.isVertical()) {
                    word.append ((char) space);
                    n++;
                }
            }
            // The ellipsis is added only when the count reaches MAX_SELECTED_WORDS, not when a
            // smaller max stops the copy.
            if (n >= MAX_SELECTED_WORDS)
                word.append ("...");
            return word.toString();
        }

        /**
          * Returns the text of the segments between callBegin and callEnd,
          * with a space after each segment, limited to max (capped at 50).
          */
        public String getSelectedText(int callBegin, int callEnd, int max) {

            final int space = ' ';
            
            if (max > MAX_SELECTED_WORDS)
                max = MAX_SELECTED_WORDS;
            StringBuffer word = new StringBuffer();
            if (segments == null) {
                Logger2.log(Logger2.LEVEL_ERROR,"getSelectedWords : invalid call"+", there is no element in the current page");
                return "";
            }
            // Only a range lying wholly outside the list is rejected. Otherwise begin is raised to
            // 0 and end lowered to the last segment, so 0..Integer.MAX_VALUE means all segments.
            if ((callBegin >= segments.size()) || (callEnd < 0)) {
                Logger2.log(Logger2.LEVEL_ERROR,"getSelectedWords : invalid callBegin,end/max:" + callBegin + "," + callEnd + 
                                 "/" + (segments.size() - 1));
                return "";
            } //if
            if (callBegin < 0)
                callBegin = 0;
            if (callEnd >= segments.size())
                callEnd = segments.size() - 1;
            // n counts both segments and vertical elements, and the limit applies to their sum. A
            // space follows each segment unless the last counted element already added one, so
            // words do not run together across segments.
            int n = 0;
            boolean space_added = false;
            int firstNode = 0, lastNode = 0;
            for (int i = callBegin; (i <= callEnd) && (n < max); i++,n++) {
                Segment s = (Segment) segments.elementAt(i);
                firstNode = s.firstNode;
                lastNode = s.lastNode;
                for (int j = firstNode; (j <= lastNode)&&(n<max); j++) {
                    // Elements are read from the segment's own view, which may be a different view
                    // from this one.
                    LayoutElement e = (LayoutElement) s.view.layout.elements.elementAt(j);
                    if (e.isBlock() || e.isFixed()) {
                        space_added = false;
                        word.append(e.toString());
                    } else if (e.isVertical()) {
                        space_added = true;
                        word.append ((char) space);
                        n++;
                    }
                }
                if (!space_added)
                {
                    space_added = true;
                    word.append ((char) space);
                }
            }
            if (n >= MAX_SELECTED_WORDS)
                word.append ("...");

            return word.toString() ;
        }

        public int lineForOffset(int offset, boolean inner) {
            // Finds the line for a book position. With inner, it returns the last line whose start
            // position (xPos) is at or below offset; otherwise it returns the first line whose end
            // position (yPos) is not below offset. lineInfos must be built and non-empty.
            return binarySearchLine(offset, inner, 0, lineInfos.size() - 1);
        }

        private int binarySearchLine(int offset, boolean inner,
                int first, int last) {

            int index = (first + last) / 2;
            if (inner) {
                if (index == first) {
                    if (offset >= ((LineInfo) lineInfos.elementAt(last)).getXPos()) {
                        return last;
                    } else {
                        return first;
                    }
                }
                if (offset >= ((LineInfo) lineInfos.elementAt(index)).getXPos()) {
                    return binarySearchLine(offset, inner, index, last);
                } else {
                    return binarySearchLine(offset, inner, first, index);
                }
            } else {
                if (index == first) {
                    if (offset > ((LineInfo) lineInfos.elementAt(index)).getYPos()) {
                        return last;
                    } else {
                        return first;
                    }
                }
                if (offset > ((LineInfo) lineInfos.elementAt(index)).getYPos()) {
                    return binarySearchLine(offset, inner, index, last);
                } else {
                    return binarySearchLine(offset, inner, first, index);
                }
            }
        }

        private int lastSegmentOfLine(int line, int x) {
            // Picks the segment of the line under column x. It scans left to right while segments
            // start at or left of x and keeps the last text segment seen. If none qualifies it
            // returns the line's first segment, which may not be text.
            LineInfo li = (LineInfo) lineInfos.elementAt(line);
            int i = li.getFirstSegment();
            int last = i;
            while (i < segments.size()) {
                Segment s = (Segment) segments.elementAt(i);
                if (s.getLineIndex() != line)
                    break;
                if (s.left > x)
                    break;
                if (s.isText())
                    last = i;
                i++;
            }
            return last;
        }

        private int prevSegmentIndex(int i, boolean circulate) {
            // Goes to the line above at column cursorX. An index out of range, or the top line
            // without circulate, returns i; with circulate the top line wraps to the last line. If
            // the chosen segment is not text, the nearest earlier text segment is used, and if
            // there is none, i is returned.
            if ((i >= segments.size()) || (i < 0))
                return i;
            int line = ((Segment) segments.elementAt(i)).getLineIndex();
            if (line == 0) {
                if (circulate)
                    line = lineInfos.size() - 1;
                else
                    return i;
            } else
                line--;
            int k = lastSegmentOfLine(line, cursorX);
            if (!((Segment) segments.elementAt(k)).isText()) {
                int p = prevSelectable(k, circulate);
                if (p == k)
                    return i;
                k = p;
            }
            return k;
        }

        private int nextSegmentIndex(int i, boolean circulate) {
            if ((i >= segments.size()) || (i < 0))
                return i;
            int line = ((Segment) segments.elementAt(i)).getLineIndex();
            if (line >= lineInfos.size() - 1) {
                if (circulate)
                    line = 0;
                else
                    return i;
            } else
                line++;
            int k = lastSegmentOfLine(line, cursorX);
            if (!((Segment) segments.elementAt(k)).isText()) {
                int n = nextSelectable(k, circulate);
                if (n == k)
                    return i;
                k = n;
            }
            return k;
        }

        private int prevSelectable(int index, boolean circulate) {
            // Returns the nearest text segment before index, wrapping once to the end when
            // circulate is set, or index itself when there is none. The second bound check stops
            // an empty list from being read after the wrap.
            int k = index;
            for(;;) {
                k--;
                if (k < 0) {
                    if (circulate) {
                        circulate = false;
                        k = segments.size() - 1;
                    } else
                        return index;
                }
                if (k < 0)
                    return index;
                Segment s = (Segment) segments.elementAt(k);
                if (s.isText())
                    break;
            }
            return k;
        }

        private int nextSelectable(int index, boolean circulate) {
            // Returns the nearest text segment after index, wrapping once to 0 when circulate is
            // set, or index itself when there is none. The second bound check covers an empty
            // list.
            int i = index;
            for(;;) {
                i++;
                if (i > segments.size() - 1) {
                    if (circulate) {
                        circulate = false;
                        i = 0;
                    } else
                        return index;
                }
                if (i >= segments.size())
                    return index;
                Segment s = (Segment) segments.elementAt(i);
                if (s.isText())
                    break;
            }
            return i;
        }

        private boolean movePrevious() {
            // Moves the collapsed selection to the line above at column cursorX, wrapping from the
            // top line to the bottom one. cursorX is left unchanged, so repeated moves keep the
            // column.
            int i = prevSegmentIndex(cursorIndex, true);
            if (i == cursorIndex)
                return false;
            cursorIndex = i;
            selectEnd = i;
            return true;
        }

        private boolean moveNext() {
            // Moves the collapsed selection to the line below at column cursorX, wrapping from the
            // bottom line to the top one, and keeps the column.
            int i = nextSegmentIndex(cursorIndex, true);
            if (i == cursorIndex)
                return false;
            cursorIndex = i;
            selectEnd = i;
            return true;
        }

        private boolean movePrevLine() {
            // Moves to the previous text segment, wrapping to the last one, and takes that
            // segment's centre as the new column.
            int i = prevSelectable(cursorIndex, true);
            if (i == cursorIndex)
                return false;
            cursorIndex = i;
            selectEnd = i;
            setCaretLine(i);
            return true;
        }

        private boolean moveNextLine() {
            // Moves to the next text segment, wrapping to the first one, and takes that segment's
            // centre as the new column.
            int i = nextSelectable(cursorIndex, true);
            if (i == cursorIndex)
                return false;
            cursorIndex = i;
            selectEnd = i;
            setCaretLine(i);
            return true;
        }

        public boolean moveSelection(int mode) {
            boolean done;
            // Mode 1 moves down a line, mode 2 to the previous text segment, mode 3 up a line, and
            // any other value to the next text segment. The highlight range is recomputed only
            // after a successful move.
            switch (mode) {
                case 1:
                    done = moveNext();
                    break;
                case 2:
                    done = movePrevLine();
                    break;
                case 3:
                    done = movePrevious();
                    break;
                default:
                    done = moveNextLine();
                    break;
            }
            if (!done)
                return false;
            updateSelectionRange();
            return true;
        }

        /** @return true if the range begin..end covers all the segments of the line */
        public boolean isWholeLine(int begin, int end, int line) {
            // The line's segments run from its first segment to the one before the next line's
            // first, or to the end of the list for the last line. The range is clipped to that
            // span and must cover all of it: for a line with segments 4 to 7, begin 2 and end 7
            // gives true, while begin 5 gives false.
            int first = ((LineInfo) lineInfos.elementAt(line)).getFirstSegment();
            int last = segments.size() - 1;
            if (line < lineInfos.size() - 1)
                last = ((LineInfo) lineInfos.elementAt(line + 1)).getFirstSegment() - 1;
            int from = (begin > first) ? begin : first;
            int to = (end > last) ? last : end;
            if (from > to)
                return false;
            return from == first && to == last;
        }

        private boolean isLineBoundaryBefore(int i) {
            // True when segment i has no earlier text segment, or when the nearest earlier one
            // lies on another line.
            int k = prevSelectable(i, false);
            if (k == i)
                return true;
            Segment s = (Segment) segments.elementAt(i);
            Segment t = (Segment) segments.elementAt(k);
            if (s.getLineIndex() != t.getLineIndex())
                return true;
            return false;
        }

        private boolean isLineBoundaryAfter(int i) {
            // True when segment i has no later text segment, or when the nearest later one lies on
            // another line.
            int k = nextSelectable(i, false);
            if (k == i)
                return true;
            Segment s = (Segment) segments.elementAt(i);
            Segment t = (Segment) segments.elementAt(k);
            if (s.getLineIndex() != t.getLineIndex())
                return true;
            return false;
        }

        private boolean extendBackward() {
            // Moves the free end, selectEnd, backwards. On the cursor's line it first jumps to the
            // line's first text segment; once there, it steps to the line above at column cursorX
            // and then to that line's start. When selectEnd is below the cursor's line, it steps
            // up a line and goes to that line's end, shrinking the selection from below. When it
            // is above, it steps up and goes to the line start. Without a line above, it falls
            // back to the start of the current line.
            if ((cursorIndex < 0) || (cursorIndex >= segments.size()) ||
                    (selectEnd < 0) || (selectEnd >= segments.size()))
                return false;
            Segment s = (Segment) segments.elementAt(cursorIndex);
            Segment t = (Segment) segments.elementAt(selectEnd);
            boolean left;
            if (s.getLineIndex() == t.getLineIndex()) {
                if (!isLineBoundaryBefore(selectEnd))
                    return moveEndBackward();
                left = false;
            } else if (s.getLineIndex() < t.getLineIndex())
                left = true;
            else
                left = false;
            int k = prevSegmentIndex(selectEnd, false);
            if (k == selectEnd)
                return moveEndBackward();
            selectEnd = k;
            if (left)
                moveEndForward();
            else
                moveEndBackward();
            return true;
        }

        private boolean moveEndBackward() {
            // Puts selectEnd on the first text segment of its line, and returns false when it is
            // already there, so callers can tell that nothing moved.
            if ((selectEnd < 0) || (selectEnd >= segments.size()))
                return false;
            Segment s = (Segment) segments.elementAt(selectEnd);
            LineInfo li = (LineInfo) lineInfos.elementAt(s.getLineIndex());
            int k = li.getFirstSegment();
            Segment t = (Segment) segments.elementAt(k);
            if (!t.isText())
                k = nextSelectable(k, false);
            if (k == selectEnd)
                return false;
            selectEnd = k;
            return true;
        }

        private boolean moveEndForward() {
            // Puts selectEnd on the last text segment of its line. That segment is found as the
            // one before the next line's first, or the last segment on the last line, stepping
            // back to a text segment when needed.
            if ((selectEnd < 0) || (selectEnd >= segments.size()))
                return false;
            Segment s = (Segment) segments.elementAt(selectEnd);
            int next = s.getLineIndex() + 1;
            int k;
            if (next > (lineInfos.size() - 1))
                k = segments.size() - 1;
            else {
                LineInfo li = (LineInfo) lineInfos.elementAt(next);
                k = li.getFirstSegment() - 1;
            }
            Segment t = (Segment) segments.elementAt(k);
            if (!t.isText())
                k = prevSelectable(k, false);
            if (k == selectEnd)
                return false;
            selectEnd = k;
            return true;
        }

        private boolean extendForward() {
            // Mirror of extendBackward with the end moving forward. On or below the cursor's line
            // it first reaches the line's last text segment, then steps down a line at column
            // cursorX and goes to that line's end. When selectEnd is above the cursor's line, it
            // steps down and goes to the line start. Unlike extendBackward, it expects both ends
            // to be valid segment indexes.
            Segment s = (Segment) segments.elementAt(cursorIndex);
            Segment t = (Segment) segments.elementAt(selectEnd);
            boolean left;
            if (s.getLineIndex() == t.getLineIndex()) {
                if (!isLineBoundaryAfter(selectEnd))
                    return moveEndForward();
                left = true;
            } else if (s.getLineIndex() < t.getLineIndex()) {
                if (!isLineBoundaryAfter(selectEnd))
                    return moveEndForward();
                left = true;
            } else
                left = false;
            int k = nextSegmentIndex(selectEnd, false);
            if (k == selectEnd)
                return moveEndForward();
            selectEnd = k;
            if (left)
                moveEndForward();
            else
                moveEndBackward();
            return true;
        }

        private boolean extendPrevLine() {
            // Moves only selectEnd to the previous text segment, without wrapping, and takes that
            // segment's centre as the column.
            int k = prevSelectable(selectEnd, false);
            if (k == selectEnd)
                return false;
            selectEnd = k;
            setCaretLine(k);
            return true;
        }

        private boolean extendNextLine() {
            // Moves only selectEnd to the next text segment, without wrapping, and takes that
            // segment's centre as the column.
            int k = nextSelectable(selectEnd, false);
            if (k == selectEnd)
                return false;
            selectEnd = k;
            setCaretLine(k);
            return true;
        }

        public boolean extendSelection(int mode) {
            boolean done;
            // Uses the same mode numbers as moveSelection, but the cursor end stays fixed and only
            // selectEnd moves.
            switch (mode) {
                case 1:
                    done = extendForward();
                    break;
                case 2:
                    done = extendPrevLine();
                    break;
                case 3:
                    done = extendBackward();
                    break;
                default:
                    done = extendNextLine();
                    break;
            }
            if (!done)
                return false;
            updateSelectionRange();
            return true;
        }

        public Vector getHighlights() {
            return highlights;
        }

        public int getSelStartX() {
            // Book position where the selection begins, taken from the segment at the lower end.
            // It is -1 when there are no segments or no selection.
            int i = minIndex();
            if ((segments == null) ||
                    (i < 0) || (i >= segments.size()))
                return -1;
            return ((Segment) segments.elementAt(i)).getStartX();
        }
        
        public int getSelEndX() {
            // Book position where the selection ends, taken from the segment at the higher end, or
            // -1 in the same cases.
            int i = maxIndex();
            if ((segments == null) ||
                    (i < 0) || (i >= segments.size()))
                return -1;
            return ((Segment) segments.elementAt(i)).getEndX();
        }

        public Point[] getLineBounds() {
            // Can still return null when no page is set, because ensureLayout then does nothing.
            ensureLayout();
            return lineBounds;
        }

        private StyleSerializer nearestView(int x, int y) {
            // Returns the view of the segment closest to (x, y). On equal distances the earlier
            // segment wins, and with no segments the result is null.
            int nearestDistance = Integer.MAX_VALUE;
            StyleSerializer nearestView = null;
            for (int i = 0; i < segments.size(); i++) {
                Segment s = (Segment) segments.elementAt(i);
                StyleSerializer v = s.getView();
                int d = s.distanceTo(x, y);
                if (d < nearestDistance) {
                    nearestDistance = d;
                    nearestView = v;
                }
            }
            return nearestView;
        }

        public boolean selectRegion(int x1, int y1, int x2, int y2) {
            // Picking a region turns off anchor selection first, and brings the segments up to
            // date before the views at both points are looked up.
            anchors.setEnabled(false);
            ensureLayout();
            if (segments.size() == 0)
                return false;
            return selectBetween(x1, y1, x2, y2, nearestView(x1, y1), nearestView(x2, y2));
        }

        private boolean selectBetween(int x1, int y1, int x2, int y2,
                StyleSerializer startView, StyleSerializer endView) {

            if (segments.size() == 0)
                return false;

            // Each point resolves to a segment of the view nearest to it, and a point past every
            // segment maps to the last segment. If the first point resolves after the second one,
            // the points swap roles and both ends are recomputed.
            int begin = firstSegmentOf(x1, y1, startView);
            int end = lastSegmentOf(x2, y2, endView);

            if (begin == -1)
                begin = segments.size() - 1;
            if (end == -1)
                end = segments.size() - 1;
            if (begin > end) {
                begin = firstSegmentOf(x2, y2, endView);
                end = lastSegmentOf(x1, y1, startView);
                if (begin == -1)
                    begin = segments.size() - 1;
                if (end == -1)
                    end = segments.size() - 1;
            }
            if (begin == -1)
                return false;
            setActive(true);
            cursorIndex = begin;
            selectEnd = end;
            updateSelectionRange();
            return true;
        }

        private int firstSegmentOf(int x, int y, StyleSerializer startView) {
            // Returns the first text segment of the view that is not before the point: either its
            // line starts at or below y, or its line contains y and its right edge is at or right
            // of x. For a line with top 100 and height 20, the point (50, 110) selects the first
            // segment there whose right is at least 50. Returns -1 when the point is past all of
            // them.
            for (int i = 0; i < segments.size(); i++) {
                Segment s = (Segment) segments.elementAt(i);
                if (!s.isText() || (s.getView() != startView))
                    continue;
                Point lb = lineBounds[s.getLineIndex()];
                if (y <= lb.x)
                    return i;
                if ((y >= lb.x) && (y < lb.x + lb.y)) {
                    if (x <= s.right)
                        return i;
                }
            }
            return -1;
        }

        private int lastSegmentOf(int x, int y, StyleSerializer endView) {
            // Returns the last segment not after the point. Text segments of the view on lines
            // wholly above y, or on y's line starting at or left of x, are passed over. The first
            // text segment beyond the point returns the list index just before it, or 0 when it is
            // the first. If none lies beyond, the last text segment of the view is returned, or
            // the last segment when the view has none.
            int last = segments.size() - 1;
            for (int i = 0; i < segments.size(); i++) {
                Segment s = (Segment) segments.elementAt(i);
                if (!s.isText() || (s.getView() != endView))
                    continue;
                last = i;
                Point lb = lineBounds[s.getLineIndex()];
                if (lb.x + lb.y <= y)
                    continue;
                if ((y >= lb.x) && (y < lb.x + lb.y)) {
                    if (s.left <= x)
                        continue;
                    if (i == 0)
                        return 0;
                    return i - 1;
                } else {
                    if (i == 0)
                        return 0;
                    return i - 1;
                }
            }
            return last;
        }

        /**
         * @param line
         * @return returns true if the line specified is selectable.
         */
        public boolean selectRegionOfLine(int line) {
            // Selects every segment listed for the line, text or not, starting from its first
            // segment and continuing while the line index matches. If the first listed segment
            // belongs to another line, the selection is turned off and false is returned.
            Logger2.assertTrue((line >= 0) && (line < lineInfos.size()),
                    "invalid line number");
            int begin = -1;
            int end = -1;
            LineInfo li = (LineInfo) lineInfos.elementAt(line);
            int i = li.getFirstSegment();
            while ((i < segments.size()) &&
                    (((Segment) segments.elementAt(i)).getLineIndex() == line)) {
                if (begin == -1)
                    begin = i;
                end = i;
                i++;
            }
            if (begin == -1) {
                setActive(false);
                return false;
            }
            setActive(true);
            cursorIndex = begin;
            selectEnd = end;
            updateSelectionRange();
            return true;
        }

        public int getLeftEdge() {
            // Pixel edges of the segment at the moving end; selectEnd must be a valid segment
            // index.
            return ((Segment) segments.elementAt(selectEnd)).left;
        }

        public int getRightEdge() {
            // This returns the right edge of the segment.
            return ((Segment) segments.elementAt(selectEnd)).right;
        }

        public String getSelectedTextLimited () {
            // Takes every segment, because the end index is clamped to the list. With the limit of
            // 40, the counter stops at 41 at most, so the ellipsis added at 50 does not appear.
            ensureLayout();
            return getSelectedText(0, Integer.MAX_VALUE, maxTextLength);
        }


    }


    /**
     * List of the visible anchors (annotations) of the page, plus the index of the chosen one.
     * ensureLoaded builds entries lazily, and reset and resetAnchors drop it; enabled says whether
     * the chosen anchor is shown and usable.
     */
    public class Anchors{


        private final StyleSerializer view;
    private boolean enabled;
    private int selectedIndex;
    private Vector entries;

    
    public Anchors() {
        view = StyleSerializer.this;
        enabled = false;
        selectedIndex = -1;
        entries = null;
    }
    
    public void reset() {
        enabled = false;
        selectedIndex = -1;
        entries = null;
    }
    
    public void resetAnchors() {
        // Unlike reset, keeps enabled and the chosen index, and releases the drawing state of each
        // table element. Without a page it only logs.
        entries = null;
        if (layout != null)
            for (int i = 0, l = layout.elements.size(); i < l; i++) {
                LayoutElement e = (LayoutElement) layout.elements.elementAt(i);
                if (e.isSeparator()) {
                    TableElement te = (TableElement) e;
                    te.releaseDrawing();
                }
            }
        else
            Logger2.log(Logger2.LEVEL_ERROR,"in AA reset");
    }
    
    public int count() {
        // Needs a page or an already loaded list; otherwise entries stays null.
        ensureLoaded();
        return entries.size();
    }
    
    public Vector getEntries() {
        ensureLoaded();
        return entries;
    }
    
    private void ensureLoaded() {
        // Built once per page, in element order. Elements that report isEmpty carry an annotation,
        // and tables supply their own anchor entries; only the visible ones are kept.
        if ((entries == null) && (layout != null)) {
            
            entries = new Vector();
            for (int i = 0, s = layout.elements.size(); i < s; i++) {
                LayoutElement e = (LayoutElement) layout.elements.elementAt(i);
                boolean add;
                if (e.isEmpty()) {
                    AnnotationHolder ah = (AnnotationHolder) e;
                    Annotation ri = ah.annotation;
                    // An annotation still open here is closed at the last element of the page, so
                    // its range can be tested and drawn.
                    if (ri.getEnd() < 0) {
                        Logger2.log(Logger2.LEVEL_WARN,"not ended AA in displayable frame !!!");
                        ri.setEnd(layout.elements.size() - 1);
                    }
                    AnchorRef ar = new AnchorRef(StyleSerializer.this, ri);
                    add = isVisible(ar);
                    if (add)
                        entries.addElement(ar);
                } else if (e.isSeparator()) {
                    TableElement te = (TableElement) e;
                    Vector ta = te.getLinesAbove();
                    for (int j = 0; j < ta.size(); j++) {
                        AnchorRef ar = (AnchorRef) ta.elementAt(j);
                        add = isVisible(ar);
                        if (add)
                            entries.addElement(ar);
                    }
                }
            }
            // Active areas of the page are then inserted before the first entry that starts later,
            // which keeps the list sorted by start index. An area whose start equals an existing
            // entry's start goes after it. With entries starting at 5 and 20, an area starting at
            // 12 lands between them.
            for (int i = 0; i < layout.activeAreas.size(); i++) {
                Annotation ri = (Annotation)layout.activeAreas.elementAt(i);
                AnchorRef ar = new AnchorRef(StyleSerializer.this, ri);
                boolean add = isVisible(ar);
                if (add) {
                    int j;
                    for (j = 0; j < entries.size(); j++) {
                        AnchorRef a = (AnchorRef) entries.elementAt(j);
                        if (AnchorRef.getLayout(a).getStart() > ri.getStart()) {
                            entries.insertElementAt(ar, j);
                            break;
                        }
                    }
                    if (j >= entries.size())
                        entries.addElement(ar);
                }
                
            }
        }
    }
    
    private boolean isVisible(AnchorRef ar) {
        // An anchor is visible when any element in its range that reports isImage has a horizontal
        // edge inside [marginX, width - marginX] and a vertical edge inside [marginY, height -
        // marginY] of this view's page. Positions are moved from the anchor's view into this view
        // by the difference of their offsets. A negative start logs and counts as not visible, and
        // the range is cut at the end of the element list.
        boolean visible = false;
        int begin = AnchorRef.getLayout(ar).getStart();
        if (begin < 0) {
            Logger2.log(Logger2.LEVEL_ERROR,"Invalid AA in displayable frame !!!");
            return false;
        }
        int end = AnchorRef.getLayout(ar).getEnd();
        Vector ve = AnchorRef.getView(ar).layout.elements;
        int s = ve.size();
        for (int i = begin; !visible && (i <= end) && (i < s); i++) {
            LayoutElement e = (LayoutElement) ve.elementAt(i);
            int left = e.getXOffset() + AnchorRef.getView(ar).offsetX - offsetX;
            int right = left + e.getWidth() + AnchorRef.getView(ar).offsetX - offsetX;
            int top = e.getYOffset() + AnchorRef.getView(ar).offsetY - offsetY;
            int bottom = top + e.getDescent() + AnchorRef.getView(ar).offsetY - offsetY;
            if (e.isImage() &&
                    ((left >= marginX) && (left < layout.width - marginX) ||
                    (right > marginX) && (right <= layout.width - marginX)) &&
                    (((top >= marginY) && (top < layout.height - marginY)) ||
                    (bottom > marginY) && (bottom <= layout.height - marginY))) {
                visible = true;
            }
        }
        return visible;
    }
    
    public boolean isEnabled() {
        return enabled;
    }
    
    private boolean isSelectionValid() {
        if (entries == null)
            ensureLoaded();
        // The selection is valid only when the list is enabled and the index falls inside the
        // loaded list.
        return enabled && (selectedIndex >= 0) && (selectedIndex<entries.size());
    }
    
    public void setEnabled(boolean v) {
        enabled = v;
        // Also resets a chosen index that is out of range to 0, loading the list to count it. With
        // no entries the index becomes 0, yet isSelectionValid still fails.
        if (selectedIndex < 0 || selectedIndex >= count()) {
            selectedIndex = 0;
        }
    }
    
    /**
     * return the index of the anchor at position (x,y) or -1 if there is
     * no anchor position in a square centered at x,y with a dimension of
     * 2 * distance
     * @param x absolute position in units of pixels
     * @param y absolute position in units of pixels
     * @param distance radius of the square for research in units of pixels
     */
    public int findAnchorAt(int x, int y, int distance) {
        // Annotations of resource type 12 whose invert level is 1 are hit-tested with their level
        // 1 decoration rectangles; the rest use the element blocks of their range. All are shifted
        // by the anchor view's offset. A rectangle is hit when the point falls inside it after
        // growing it by distance on each side. The anchor with the smallest distance to a hit
        // rectangle, measured before growing, wins, and earlier entries win ties.
        ensureLoaded();
        double min = Double.MAX_VALUE;
        int nearestIndex = -1;
        for (int i = 0; i < entries.size(); i++) {
            AnchorRef a = (AnchorRef) entries.elementAt(i);
            Vector rlist;
            Annotation ol = AnchorRef.getLayout(a);
            if ((ol.getResourceType() == 12) &&
                    (invertLevel(ol) == 1)) {
                rlist = layout.annotationFactory.createDecoration(ol.getStart(),
                        ol.getEnd(), layout.elements, 1).
                        getDecorationRectangles (AnchorRef.getView(a).offsetX, AnchorRef.getView(a).offsetY);
            } else
                rlist = LayoutedPage.computeBlocks(AnchorRef.getView(a).layout.elements,
                        ol.getStart(), ol.getEnd(), AnchorRef.getView(a).offsetX, AnchorRef.getView(a).offsetY);
            for (int j = 0; (rlist != null) && (j < rlist.size()); j++) {
                Rect r = (Rect) rlist.elementAt(j);
                Rect rcopy = r.copy();
                rcopy.inflate(distance, distance);
                if (rcopy.contains(x, y)) {
                    double dij = r.distanceTo(x, y);
                    if (dij < min) {
                        min = dij;
                        nearestIndex = i;
                    }
                }
            }
        }
        return nearestIndex;
    }
    
    public boolean select(int index) {
        // Choosing an anchor ends any text selection. An index out of range disables the anchor
        // list and returns false.
        selection.setActive(false);
        if ((index < 0) || (index >= count())) {
            setEnabled(false);
            return false;
        }
        selectedIndex = index;
        setEnabled(true);
        return true;
    }
    
    public int getSelectedImage() {
        ensureLoaded();
        if (!isSelectionValid()) {
            Logger2.log(Logger2.LEVEL_ERROR,"invalid selection or selection invalid, enabled=" + isEnabled() +
                    " selectedIndex=" + selectedIndex);
            return -1;
        }
        AnchorRef a = (AnchorRef) entries.elementAt(selectedIndex);
        // For resource type 5, the element right after the annotation start is taken as the image
        // and its index is returned. For type 3 the link page number is returned instead, and any
        // other type logs and gives -1.
        if (AnchorRef.getLayout(a).getResourceType() == 5) {
            ImageElement2 ie = (ImageElement2) AnchorRef.getView(a).layout.elements.
                    elementAt(AnchorRef.getLayout(a).getStart() + 1);
            return ie.getImageIndex();
        } else if (AnchorRef.getLayout(a).getResourceType() == 3) {
            return AnchorRef.getLayout(a).getLinkPageNumber();
        } else {
            Logger2.log(Logger2.LEVEL_ERROR,"getImage not on an image object");
            return -1;
        }
    }
    
    public Point[] getImageRects() {
        // One vertical extent per entry, in entry order, each computed by getRectOf.
        ensureLoaded();
        int c = count();
        Point[] p = new Point[c];
        for (int i = 0; i < c; i++)
            p[i] = getRectOf(i);
        return p;
    }
    
    /**
     * Returns the vertical extent of an anchor as a Point holding top and bottom; the code reads
     * the rectangle's y field as its top. Both values are -1 when there are no blocks.
     */
    private Point getRectOf(int index) {
        int top = -1;
        int bottom = -1;
        
        AnchorRef ar = (AnchorRef) entries.elementAt(index);
        Vector blocks = LayoutedPage.computeBlocks(AnchorRef.getView(ar).layout.elements,
                AnchorRef.getLayout(ar).getStart(),
                AnchorRef.getLayout(ar).getEnd(),
                AnchorRef.getView(ar).offsetX,
                AnchorRef.getView(ar).offsetY
                );
        // Blocks at y 10 with height 5 and at y 8 with height 4 give top 8 and bottom 15.
        for (int i = 0; i < blocks.size(); i++) {
            Rect r = (Rect) blocks.elementAt(i);
            if ((top < 0) || (r.y < top))
                top = r.y;
            if (r.y + r.height > bottom)
                bottom = r.y + r.height;
        }
        return new Point(top, bottom);
    }
    
    public Annotation getSelectedLayout() {
        // Returns null after logging when no valid anchor is chosen; drawAnchor reads this value
        // together with getSelectedView.
        if (!isSelectionValid()) {
            Logger2.log(Logger2.LEVEL_ERROR,"invalid selection or selection invalid, enabled=" + isEnabled() +
                    " selectedIndex=" + selectedIndex);
            return null;
        }
        AnchorRef a = (AnchorRef) entries.elementAt(selectedIndex);
        return AnchorRef.getLayout(a);
    }
    
    private StyleSerializer getSelectedView() {
        if (!isSelectionValid()) {
            Logger2.log(Logger2.LEVEL_ERROR,"invalid selection or selection invalid, enabled=" + isEnabled() +
                    " selectedIndex=" + selectedIndex);
            return null;
        }
        AnchorRef a = (AnchorRef) entries.elementAt(selectedIndex);
        return AnchorRef.getView(a);
    }
    
    String getSelectedAnchorText() {
        // Text of the chosen anchor's elements, read from the anchor's own view, or null after
        // logging when no valid anchor is chosen.
        if (!isSelectionValid()) {
            Logger2.log(Logger2.LEVEL_ERROR,"invalid selection or selection invalid, enabled=" + isEnabled() +
                    " selectedIndex=" + selectedIndex);
            return null;
        }
        AnchorRef a = (AnchorRef) entries.elementAt(selectedIndex);
        // The word limit is MAX_SELECTED_WORDS, so the cap inside getSelectedWordsIn has no further
        // effect here.
        return view.selection.getSelectedWordsIn(AnchorRef.getView(a).layout.elements,
                AnchorRef.getLayout(a).getStart(), AnchorRef.getLayout(a).getEnd(), Selection.MAX_SELECTED_WORDS);
    }
}

    
    /**
     * Pairs an annotation with the view whose element list its start and end indexes refer to.
     * Static accessors read both values, so entries from any view are handled the same way.
     */
    public static class AnchorRef {

        
        private Annotation layout;
        private StyleSerializer view;

         AnchorRef(StyleSerializer view, Annotation ri) {
            layout = ri;
            this.view = view;
        }

        static Annotation getLayout(AnchorRef ar) {
            return ar.layout;
        }

        static StyleSerializer getView(AnchorRef ar) {
            return ar.view;
        }
    }

}
