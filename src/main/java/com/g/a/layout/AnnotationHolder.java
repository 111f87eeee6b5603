/*
 * Places an Annotation in the layout as an element at a book position. It uses the text state's
 * font, has zero descent and baseline heights, and isEmpty returns true.
 */
package com.g.a.layout;

import com.g.a.e.render.TextState;

class AnnotationHolder extends LayoutElement {
    public Annotation annotation;

    public AnnotationHolder(Annotation annotation, TextState state, int pos) {
        super();
        this.annotation = annotation;
        setFont(state);

        setDescent(0);
        setBaselineHeight(0);
        setDescentHeight(0);
        setBookPosition(pos);
    }

    public boolean isEmpty() {
        return true;
    }
}
