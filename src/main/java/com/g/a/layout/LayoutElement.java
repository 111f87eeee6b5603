/*
 * Abstract base for every laid-out page item. It holds offsets, width, and vertical metrics, where
 * the descent is split into a baseline height above and a descent height below. It also holds the
 * text state and a book position. Predicates, getType and draw default to false, 0 and nothing for
 * subclasses to override. The static font and color caches let applyFont skip repeated Graphics
 * calls, and reset clears them so the next applyFont sends both again.
 */
package com.g.a.layout;

import com.amazon.image.decode.Graphics;
import com.amazon.image.decode.TextRun;
import com.norronex.parser.Region;
import com.g.a.e.render.TextState;
import com.app.core.log.Logger2;

  abstract class LayoutElement {

    /**
     * Static, so one cache is shared by all elements, whatever page or Graphics they draw on.
     */
    static TextRun currentFont = null;

    /**
     * -1 means no color has been sent since the last reset.
     */
    static int currentColor = -1;

    private int xOffset = 0;
    private int yOffset = 0;
    private int width = 0;
    private int descent = 0;
    private TextState font;

    private int descentHeight = 0;
    private int baselineHeight = 0;

    /**
     * -1 until setBookPosition; both getters log while it is still negative.
     */
    private int bookPosition = -1;

    static void reset() {
        currentFont = null;
        currentColor = -1;
    }

    public boolean isVertical() {
        return (false);
    }

    public boolean isEmpty() {
        return (false);
    }

    public boolean isFixed() {
        return (false);
    }

    public boolean isBlock() {
        return (false);
    }

    public boolean isLineBreak() {
        return (false);
    }

    public boolean isDrawable() {
        return (false);
    }

    public boolean isImage() {
        return (false);
    }

    public boolean isSeparator() {
        return (false);
    }

    public int getType() {
        return 0;
    }

    /**
     * After logging metrics that exceed the line's (vertical elements excepted), moves the element
     * down by line baseline minus own baseline, but only if its descent is smaller. Example: line
     * baseline 30, own 20, descent 25 < 40 gives yOffset += 10.
     */
    public void adjustDescent( int currentBaselineHeight, int currentDescentLineHeight, int currentDescent ) {
        Logger2.logIf( Logger2.LEVEL_ERROR, (descentHeight > currentDescentLineHeight) && !isVertical(),
                " descentHeigth > currentDescentLineHeight" );
        Logger2.logIf( Logger2.LEVEL_ERROR, (baselineHeight > currentBaselineHeight) && !isVertical(),
                "baseLineHeigth > currentBaselineHeight" );
        Logger2.logIf( Logger2.LEVEL_ERROR, (descent > currentDescent) && !isVertical(),
                "baseLineHeigth > currentBaselineHeight" );
        if (descent < currentDescent) {
            yOffset += (currentBaselineHeight - baselineHeight);
        }
    }

    /**
     * A null cached run forces the color to be sent even when the index matches, so the first call
     * after reset always sets both. The run is compared by reference.
     */
    public void applyFont( Graphics g ) {
        if ( ( currentColor != font.style.getIndex() ) || ( currentFont == null ) ) {
            currentColor = font.style.getIndex();
            g.setColor( currentColor );
        }

        if ( currentFont != font.style.getShape() ) {
            currentFont = font.style.getShape();
            g.drawText( currentFont );
        }
    }

    public void draw( Graphics g, int xAlign, int yAlign ) {
    }

    public int getBookPosition() {
        Logger2.logIf( Logger2.LEVEL_ERROR, bookPosition < 0, "wrong bookPosition:" + bookPosition );
        return( bookPosition );
    }

    public int getBookPositionChecked() {
        Logger2.logIf( Logger2.LEVEL_ERROR, bookPosition < 0, "wrong bookPosition:" + bookPosition );
        return( bookPosition );
    }

    // The flag bits are tested on the original value, the size itself is taken after sign extension.
    static int computeRealSize( int value, int percentSize, int referenceSize ) {
        // When SIGN_BIT is set, bits 28 to 30 are filled to extend the sign; otherwise they are
        // cleared. Without BIT_28_AND_29 the size is absolute; BIT_28 multiplies it by
        // referenceSize; BIT_29 treats it as a percent of percentSize, clamped to ±90.
        int result = 0;
        int size;

        if ( ( value & TextState.SIGN_BIT ) != 0 ) {
            size = value | TextState.BIT_28_AND_29 | TextState.BIT_30;
        } else {
            size = value & ( ~( TextState.BIT_28_AND_29 | TextState.BIT_30 ) );
        }
        if ( ( value & TextState.BIT_28_AND_29 ) == 0 ) {
            result = size;
        } else {
            if ( ( value & TextState.BIT_28 ) == TextState.BIT_28 ) {
                result = ( referenceSize * size );
            } else if ( ( value & TextState.BIT_29 ) == TextState.BIT_29 ) {
                // Limit the value to -90%..90%.
                if ( size < -90 ) {
                    Logger2.log( Logger2.LEVEL_WARN, "strange2 (getRealSize)" );
                    result = -90 * percentSize / 100;
                } else if ( size > 90 ) {
                    Logger2.log( Logger2.LEVEL_WARN, "strange3 (getRealSize)" );
                    result = 90 * percentSize / 100;
                } else {
                    // Integer division truncates toward zero: size 50 with percentSize 200 gives
                    // 100, and size -33 with percentSize 10 gives -3.
                    result = ( size * percentSize / 100 );
                }
            } else {
                Logger2.log( Logger2.LEVEL_ERROR, "must not be" );
                result = size;
            }
        }

        if (result > percentSize)
            result = percentSize * 70 / 100;
        
        // Any result above percentSize has been replaced by 70% of it: 300 with percentSize 200
        // becomes 140. Negative results are not limited.
        return (result);
    }

    public int getXOffset() {
        return xOffset;
    }

    public void setXOffset( int offset ) {
        this.xOffset = offset;
    }

    public int getYOffset() {
        return yOffset;
    }

    public void setYOffset( int offset ) {
        this.yOffset = offset;
    }

    public int getWidth() {
        return( width );
    }

    public void setWidth( int newWidth ) {
        this.width = newWidth;
    }

    public int getDescent() {
        return descent;
    }

    public void setDescent( int descent ) {
        this.descent = descent;
    }

    /**
     * Returns the font's style as a Region, so setFont must have been called; image elements read
     * shape measures through it.
     */
    public Region getPageSettings() {
        return (font.style);
    }

    public TextState getFont() {
        return font;
    }

    public void setFont( TextState font ) {
        this.font = font;
    }

    public int getDescentHeight() {
        return descentHeight;
    }

    public void setDescentHeight( int descentHeight ) {
        this.descentHeight = descentHeight;
    }

    public int getBaselineHeight() {
        return baselineHeight;
    }

    protected void setBaselineHeight( int baseLineHeight ) {
        this.baselineHeight = baseLineHeight;
    }

    protected void setBookPosition( int pos ) {
        this.bookPosition = pos;
    }    
}
