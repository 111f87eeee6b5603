/*
 * A text span that carries its string content along with its offset and length, and reports itself
 * as TEXT.
 */
package com.amazon.book.model;

import com.amazon.document.model.enums.TextClass;
import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;

public class TextContentSpan extends SpanBase {

    @JsonProperty("content")
    private String content;

    @JsonCreator
    public TextContentSpan(@JsonProperty("offset") final int aOffset, @JsonProperty("length") final int aLength, @JsonProperty("content") final String aContent) {
        super(aOffset, aLength);
        content = aContent;
    }

    @JsonIgnore
    @Override
    public TextClass getSpanType() {
        return TextClass.TEXT;
    }

    public String getContent() {
        return content;
    }

    /**
     * Replacing the content leaves offset and length unchanged.
     */
    public void setContent(final String aString) {
        content = aString;

    }
}
