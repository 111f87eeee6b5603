package com.amazon.book.model;

import com.amazon.document.model.enums.TextClass;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonSubTypes;
import com.fasterxml.jackson.annotation.JsonTypeInfo;

/**
 * Text span needs an offset
 * inside a Text Run to indicate where
 * the span starts.
 */
@JsonSubTypes({@JsonSubTypes.Type(value = NonTextSpan.class, name = "NonText"), @JsonSubTypes.Type(value = TextContentSpan.class, name = "Text")})
@JsonIgnoreProperties(ignoreUnknown = true)
@JsonTypeInfo(use = JsonTypeInfo.Id.NAME, include = JsonTypeInfo.As.PROPERTY)
public interface TextSpan {

    // Start position of the span inside its text run.
    int getOffset();

    int getLength();

    TextClass getSpanType();

    void setOffset(int aOffset);
}
