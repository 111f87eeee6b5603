/*
 * Draws decorations over a span of page objects. Each call asks LayoutedPage.computeBlocks for
 * block rectangles between the stored page bounds and the requested range. The flags fixed at
 * construction say what may be shown, and the mode passed to draw says what this call paints: a
 * numbered bubble right of the last rectangle, outlines of every rectangle, or both.
 * getDecorationRectangles returns the same geometry without drawing, bubble first. setNoteNumber
 * should be called before drawing, or the bubble shows -1.
 */
package com.g.a.layout;

import com.amazon.image.decode.Graphics;
import com.amazon.image.decode.Rect;
import com.amazon.image.decode.TextRun;
import com.app.core.log.Logger2;

import java.util.Vector;

/**
 * The <code>SerializerContext</code> class is used to draw the note icon and the outlines of the blocks
 * covering a range of page objects.
 */
public class SerializerContext {
    /**
     * SHOW_* bits form the fixed flags and MODE_* values are chosen per draw call. SHOW_NOTE is
     * 0x01 while MODE_NOTE is 0x02, so the two sets cannot be swapped.
     */
    public static final int SHOW_NOTE = 0x01;
    public static final int SHOW_RECTS = 0x02;
    public static final int MODE_RECTS = 0x01;
    public static final int MODE_NOTE = 0x02;
    public static final int MODE_BOTH = 0x03;

    /**
     * Both the size requested from the note font and the minimum bubble width and height.
     */
    private static final int NOTE_FONT_SIZE = 11;

    private int noteNumber = -1;
    private final int outlineColor;
    private final int noteColor;
    private final int selectedNoteColor;
    private final int flags;
    private final TextRun noteFont;
    private final int firstPage;
    private final int lastPage;
    private final Vector pageObjects;

    public SerializerContext( int first, int last, Vector pageObjects, int flags, int frameColor, int noteColor,
            int selectedNoteColor, TextRun noteFont ) {
        this.firstPage = first;
        this.lastPage = last;
        this.pageObjects = pageObjects;
        this.flags = flags;
        this.outlineColor = frameColor;
        this.noteColor = noteColor;
        this.selectedNoteColor = selectedNoteColor;
        this.noteFont = noteFont;
        
        // A null list is only logged here; draw then returns early.
        if (this.pageObjects == null)
            Logger2.assertTrue( pageObjects != null, "error pageObjects is null." );
    }

    /**
     * Draws either the note icon, the outlines of the blocks, or both.
     * 
     * @param g
     *            <code>Graphics</code> used to paint.
     * @param first
     *            Start of the range to decorate.
     * @param last
     *            End of the range to decorate.
     */
    public void draw( Graphics g, int first, int last, boolean selected, int mode ) {

        if (pageObjects == null) {
            Logger2.assertTrue( pageObjects != null, "error pageObjects is null. Cannot draw decoration." );
            return;
        }

        // An empty result is logged and nothing is drawn.
        Vector rects = LayoutedPage.computeBlocks( pageObjects, firstPage, lastPage, first, last );
        if (rects.isEmpty()) {
            Logger2.assertTrue( !rects.isEmpty(),
                    "Warning: There are no corresponding rectangles. Cannot draw decoration." );
            return;
        }

        // The bubble needs both the SHOW_NOTE flag and a mode of MODE_NOTE or MODE_BOTH, and it is
        // painted before any outline.
        if ( ( ( flags & SHOW_NOTE ) == SHOW_NOTE ) ) {
            Rect rect = (Rect)rects.lastElement();

            if ( ( mode == MODE_NOTE || mode == MODE_BOTH ) ) {
                drawNoteIcon( g, rect, selected, noteNumber );
            }
        }

        if ( ( ( flags & SHOW_RECTS ) == SHOW_RECTS ) ) {
            
            
            // Unselected rectangles are outlined in outlineColor, and the previous color is
            // restored. Selected ones become filled ellipses in whatever color the Graphics
            // already holds. In MODE_BOTH, drawElements runs once per rectangle, not once per
            // call.
            for ( int i = 0; i < rects.size(); i++ ) {
                if ( ( mode == MODE_RECTS || mode == MODE_BOTH ) ) {

                    Rect rect = (Rect)rects.elementAt( i );
                    if ( !selected ) {
                        int oldColor = g.getColor();
                        g.setColor( outlineColor );                        
                        g.drawRect( rect.x, rect.y, rect.width, rect.height );
                        g.setColor( oldColor );                        
                        
                        if ( mode == MODE_BOTH ) {
                            LayoutedPage.drawElements( pageObjects, g, first, last, firstPage, lastPage+1 );
                        }
                    } else {
                        g.fillEllipse( rect.x, rect.y, rect.width, rect.height );
                    }
                }
            }
        }
    }

    /**
     * Sets the note number used in subsequent calls to draw ( ).
     * 
     * @param number
     *            Number of the icon.
     */
    public void setNoteNumber( int number ) {
        this.noteNumber = number;
    }

    /**
     * Draws a note icon next to the given <code>Rect</code>.
     * 
     * @param g
     *            The <code>Graphics</code> object to use.
     * @param rect
     *            The block rectangle the icon belongs to.
     */
    private void drawNoteIcon( Graphics g, Rect rect, boolean selected, int number ) {
        // The color is saved before the null check, but the early return changes nothing. The
        // bubble is filled with selectedNoteColor or noteColor, and the number is drawn white when
        // selected, black otherwise. The number is centred: a text width of 6 in an 11-wide bubble
        // starts 2 pixels in. The size-11 run stays set on the Graphics afterwards.
        int oldColor = g.getColor();
        if (noteFont == null) {
            Logger2.assertTrue( noteFont != null, "error noteFont is null. Cannot draw note icon." );
            return;
        }
        String bubbleNumber = Integer.toString( number );
        TextRun font = noteFont.withCaret( NOTE_FONT_SIZE );
        int numberWidth = font.findIndex( bubbleNumber.toCharArray(), 0, bubbleNumber.length() );
        g.drawText( font );
        
        Rect bubbleRect = computeNoteRect( rect, number );
        
    	g.setColor( selected ? selectedNoteColor : noteColor );

        g.fillRect( bubbleRect.x, bubbleRect.y, bubbleRect.width, bubbleRect.height );
        g.setColor( selected ? ( 0xffffff ) : ( 0x000000 ) );
        g.drawChars( bubbleNumber.toCharArray(), 0, bubbleNumber.length(), bubbleRect.x
                + ( ( bubbleRect.width - numberWidth ) / 2 ), bubbleRect.y, bubbleRect.width );

        g.setColor( oldColor );
    }

    /**
     * Ignores any mode and returns the bubble rectangle (as a fresh Rect) before the block
     * rectangles. The list is empty when no blocks are found.
     */
    public Vector getDecorationRectangles( int first, int last ) {

        Vector outlines = new Vector();

        Vector blockRects = LayoutedPage.computeBlocks( pageObjects, firstPage, lastPage, first, last );
        if (blockRects.isEmpty()) {
            Logger2.assertTrue( !blockRects.isEmpty(),
                    "Warning: Cannot find decoration rectangles." );
            return outlines;
        }

        if ( ( ( flags & SHOW_NOTE ) == SHOW_NOTE ) ) {
            Rect noteRect = (Rect)blockRects.lastElement();
            noteRect = computeNoteRect( noteRect, noteNumber );
            outlines.addElement( new Rect( noteRect.x, noteRect.y, noteRect.width, noteRect.height ) );
        }

        if ( ( ( flags & SHOW_RECTS ) == SHOW_RECTS ) ) {

            for ( int i = 0; i < blockRects.size(); i++ ) {
                outlines.addElement( blockRects.elementAt( i ) );
            }
        }

        return outlines;
    }

    // The note bubble sits right of the block, at least NOTE_FONT_SIZE wide and high.
    private Rect computeNoteRect( Rect blockRect, int number ) {
        // The bubble's left edge touches the block's right edge, level with its top. Width is text
        // width + 1 and height is the run's end value, each at least 11: text width 14 and end 9
        // give 15 by 11.
        Rect result = new Rect( 0, 0, 0, 0 );
        TextRun font = noteFont.withCaret( NOTE_FONT_SIZE );
        String bubbleNumber = Integer.toString( number );
        int numberWidth = font.findIndex( bubbleNumber.toCharArray(), 0, bubbleNumber.length() ) + 1;
        int bubbleSize = NOTE_FONT_SIZE;
        if (numberWidth < bubbleSize)
            numberWidth = bubbleSize;
        int bubbleHeight = font.getEnd();
        if (bubbleHeight < bubbleSize)
            bubbleHeight = bubbleSize;
        result.x = blockRect.x + blockRect.width;
        result.y = blockRect.y;
        result.width = numberWidth;
        result.height = bubbleHeight; 
        return (result);
    }
}
