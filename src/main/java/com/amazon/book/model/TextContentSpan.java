package com.amazon.book.model;

import com.amazon.document.model.enums.TextClass;
import com.c.a.a.A;
import com.c.a.a.k;
import com.c.a.a.s;

/**
 * Span over text, storing the text it covers.
 */
public class TextContentSpan extends SpanBase {

    @A(a = "content")
    private String content;

    @k
    public TextContentSpan(@A(a = "offset") final int aOffset, @A(a = "length") final int aLength, @A(a = "content") final String aContent) {
        super(aOffset, aLength);
        content = aContent;
    }

    @s
    @Override
    public TextClass getSpanType() {
        return TextClass.TEXT;
    }

    public String getContent() {
        return content;
    }

    public void setContent(final String aString) {
        content = aString;

    }
}
