/*
 * Lays out and draws one inline element chosen by its type. Type 1 draws a centered line of
 * computed length with a darker copy just below it. Types 2 to 4 draw or clip a square a quarter
 * of the descent wide, and type 10 draws a list number followed by a dot. The constructor stores
 * width, heights, descent and font through the inherited setters, and draw reads them back through
 * the matching getters.
 */
package com.g.a.layout;

import com.amazon.image.decode.Graphics;
import com.g.a.e.render.TextState;
import com.app.core.log.Logger2;

class ImageElement extends LayoutElement {
    // element type (1, 2, 3, 4 or 10)
    private final short type;

    /**
     * length of the line drawn when type == 1
     */
    private final int length;

    /**
     * drawing color
     */
    private final int color;

    /**
     * list number drawn when type == 10; nothing is drawn when negative
     */
    private final int number;

    /**
     * Type 1 takes its width from actualWidth and the other types from decodeWidth; a color of
     * zero or below falls back to a default value.
     */
    ImageElement(final short type, final TextState ts, final int number, final int actualWidth,final int decodeWidth, final int col, final int pos) {
        this.type=type;
        this.number=number;

        // An unsupported type is only logged here; the element is still built, and draw logs it
        // again.
        Logger2.logIf(Logger2.LEVEL_ERROR, this.type!=1&& this.type!=2&&this.type!=3&&this.type!=4&&this.type!=10, "type not supported for MobiImageElement");

        if ( this.type==1) {
            setWidth(actualWidth);
            setDescentHeight(0);
            setBaselineHeight(getDescent());
            color = (col>0) ? col : 0x888888;
        } else {
            setWidth(decodeWidth);
            setDescentHeight(ts.style.getRight());
            setBaselineHeight(ts.style.getLeft());
            color=(col>0) ? col : 0;
        }
        setDescent(ts.style.getStart());
        setFont(ts);
        // A decodeWidth of -1 means no decoded size is known, so the length falls back to nine
        // tenths of actualWidth, e.g. 200 gives 180.
        if (decodeWidth!=-1) {
            length = computeRealSize(decodeWidth,actualWidth, getDescent());
        } else {
            length=actualWidth*9/10;
        }
        setBookPosition(pos);
    }

    @Override
    public void draw(final Graphics g, final int xLeft, final int yTop) {
        if ( type == 1) {
            int yy2, xx;
            final int oldColor = g.getColor();

            g.setColor(color);
            yy2 = getYOffset()+ (getDescent()>> 1);

            // This centers the line: with width 200 and length 180 it starts 10 pixels right of
            // the x offset, and it sits half the descent below the y offset.
            xx=getXOffset()+((getWidth()-length)>>1);
            g.fillRect(xLeft+xx-1, yTop+yy2, length+1, 1);
            // The second line is drawn one pixel lower and one pixel to the right, in the color
            // mixed 5/8 with black.
            g.setColor(mixColor(color,0));
            g.fillRect(xLeft+xx, yTop+yy2+1, length+1, 1);

            g.setColor(oldColor);
        } else {
            applyFont(g);
            final int yoffset=getYOffset()+(getBaselineHeight()>> 1);
            final int imageSize=getDescent()>> 2;

            if (type==2) {
                g.drawImageScaled(xLeft+getXOffset()-(getDescent()>> 1), yTop+yoffset,imageSize,imageSize,0,360);
            } else if (type==3) {
                g.drawImage(xLeft+getXOffset()-(getDescent()>> 1), yTop+yoffset,imageSize,imageSize,0,360);
            } else if (type==4) {
                g.clipRect(xLeft+getXOffset()-(getDescent()>> 1), yTop+yoffset,imageSize,imageSize);
            } else if (type==10) {
                if(number>=0) {
                    final char[] cc=(number+".").toCharArray();
                    // The number is right-aligned so the text ends a quarter of the descent left
                    // of the x offset; number 3 draws "3.".
                    final int width = getPageSettings().getShape().findIndex(cc, 0, cc.length);
                    g.drawChars(cc, 0, cc.length, xLeft+getXOffset()-(getDescent()>> 2)-width,yTop+getYOffset(),width);
                }
            } else {
                Logger2.log(Logger2.LEVEL_ERROR,"type not supported");
            }
        }
    }

    @Override
    public boolean isImage() {
        return ( type == 1);
    }

    /**
     * Blends the three low bytes channel by channel and drops any top byte: c1 = 0x808080 and c2 =
     * 0 give 0x80*5/8 = 0x50 per channel, so 0x505050.
     */
    static int mixColor(int c1, int c2) {
        int c3=0;
        for(int i=0;i<3;++i) {
            //per channel: (5 * c1 + 3 * c2) / 8
            int tmp= (c1&0xff)*5+(c2&0xff)*3;
            c3|=(tmp>>>3)<<(i*8);
            c2>>>=8;
            c1>>>=8;
        }
        return c3;
    }

}
