/*
 * A span standing for a non-text element at an offset in a text run, tagged with a GraphicType
 * subtype and reported as NONTEXT.
 */
package com.amazon.book.model;

import com.amazon.document.model.enums.GraphicType;
import com.amazon.document.model.enums.TextClass;
import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;

public class NonTextSpan extends SpanBase {

    @JsonProperty("subtype")
    GraphicType subtype;

    @JsonCreator
    private NonTextSpan(@JsonProperty("offset") final int aOffset, @JsonProperty("subtype") final GraphicType aSubtype, @JsonProperty("length") final int aLength) {
        super(aOffset, aLength);
        subtype = aSubtype;
    }

    public NonTextSpan(final int aOffset, final GraphicType aSubtype) {
        // When built in code, a non-text span always covers exactly one position.
        super(aOffset, 1);
        subtype = aSubtype;
    }

    @JsonIgnore
    @Override
    public TextClass getSpanType() {
        // Not serialized; the JSON type name comes from the subtype list declared on TextSpan.
        return TextClass.NONTEXT;
    }

    @JsonProperty("subtype")
    public void setSubtype(final GraphicType aSubtype) {
        subtype = aSubtype;
    }

    public GraphicType getSubtype() {
        return subtype;
    }
}
