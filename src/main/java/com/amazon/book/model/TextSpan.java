package com.amazon.book.model;

import com.amazon.document.model.enums.TextClass;
import com.c.a.a.H;
import com.c.a.a.J;
import com.c.a.a.t;

/**
 * Text span needs an offset
 * inside a Text Run to indicate where
 * the span starts.
 */
@H(a = {@H.a_2(a = NonTextSpan.class, b = "NonText"), @H.a_2(a = TextContentSpan.class, b = "Text")})
@t(b = true)
@J(a = J.b_2.NAME, b = J.a_2.PROPERTY)
public interface TextSpan {

    // Start position of the span inside its text run.
    int getOffset();

    int getLength();

    TextClass getSpanType();

    void setOffset(int aOffset);
}
