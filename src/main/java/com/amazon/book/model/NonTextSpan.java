package com.amazon.book.model;

import com.amazon.document.model.enums.GraphicType;
import com.amazon.document.model.enums.TextClass;
import com.c.a.a.A;
import com.c.a.a.k;
import com.c.a.a.s;

/**
 * Span standing for non-text content of a given graphic subtype.
 */
public class NonTextSpan extends SpanBase {

    @A(a = "subtype")
    GraphicType subtype;

    /**
     * This constructor lets the serialization library restore the stored length, since the public
     * constructor always uses one.
     */
    @k
    private NonTextSpan(@A(a = "offset") final int aOffset, @A(a = "subtype") final GraphicType aSubtype, @A(a = "length") final int aLength) {
        super(aOffset, aLength);
        subtype = aSubtype;
    }

    public NonTextSpan(final int aOffset, final GraphicType aSubtype) {
        // A non-text item takes one position in the run, so its length is always 1.
        super(aOffset, 1);
        subtype = aSubtype;
    }

    /**
     * The type is fixed, and the annotation keeps it out of the serialized fields, because the
     * class itself already identifies the kind.
     */
    @s
    @Override
    public TextClass getSpanType() {
        return TextClass.NONTEXT;
    }

    @A(a = "subtype")
    public void setSubtype(final GraphicType aSubtype) {
        subtype = aSubtype;
    }

    public GraphicType getSubtype() {
        return subtype;
    }
}
