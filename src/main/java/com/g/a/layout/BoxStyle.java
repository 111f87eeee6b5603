package com.g.a.layout;

import com.app.core.log.Logger2;
import com.g.a.e.render.TextState;

/**
 * A layout element whose kind is set by type; 5 is also handled besides the values listed below.
 */
class BoxStyle extends LayoutElement {
    /**
     * Type values :
     * 0 : Character
     * 1 : Character opening
     * 2 : Character closing
     * 3 : element opening
     * 4 : element closing
     */
    public int type;

    int width2 = 0;

    private boolean heightForced = false;

    public BoxStyle(int type, TextState fi, int position) {
        // The delegate stores width 0. For type 0 the width is then set to the font size; for type
        // 3 width2 also stays 0.
        this(type, fi, position, 0 );

        if (type == 0) {//Character
            setWidth(fi.style.getStart());
        } else {
            setWidth(0);
        }
    }

    public BoxStyle(int type, TextState fi, int position, int width) {
        this.type = type;

        setBookPosition(position);

        Logger2.logIf(Logger2.LEVEL_ERROR, fi == null, "STYLE NULL");
        setFont(fi);

        // Only characters and type 5 take descent metrics from the font; every other type gets
        // descent 0.
        if (type == 5 || type == 0) {//Character and element opened
            setDescent(fi.style.getStart());
            setBaselineHeight(fi.style.getLeft());
            setDescentHeight(fi.style.getRight());
        } else {//Other
            setDescent(0);
        }

        // For an opened element the width goes to width2 and the box itself is zero-wide.
        if (type == 3) {//element opened
            width2 = width;
            setWidth(0);
        } else {
            width2 = 0;
            setWidth(width);
        }
    }

    public boolean isVertical() {
        return true;
    }

    public boolean isInline() {
        return type == 1 ||// char opened
                type == 2 ||// char closed
                type == 3 ||// element opened
                (type == 0 && getWidth()==0);
    }

    /**
     * Sets the height computed from the asked value, keeps the current one when -1 is given.
     */
    public void setHeight(int height, int size, boolean force) {
        //Table and tabulation row height
        heightForced = force;

        Logger2.logIf(Logger2.LEVEL_WARN, type == 5 || type == 0 || type == 4,
                "strange (setHeight)");

        // The computed height is stored as descent. -1 keeps the current value, and a negative
        // result is clamped to 0 below.
        setDescent(height != -1 ? computeRealSize(height, size, getPageSettings().getStart())
                                       : getDescent());

        if (getDescent() < 0) {
            setDescent(0);
        }
    }

    public boolean isHeightForced() {
        return heightForced;
    }

    /**
     * Sets the element width computed from the asked value, unchanged when -1 is given.
     */
    public void setWidth(int widthAsked, int size) {
        Logger2.logIf(Logger2.LEVEL_WARN, type != 3, "strange (setWidth)");

        // Only width2 is changed; the box's own width is left as it is.
        if (widthAsked != -1) {
            width2 = computeRealSize(widthAsked, size, getPageSettings().getStart());
        }
    }

}
