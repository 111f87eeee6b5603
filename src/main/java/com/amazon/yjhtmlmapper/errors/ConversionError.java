/*
 * Immutable record of one mapping failure: an error code, the element style it concerns, the
 * styled property involved and an optional message. Every field is final and set once by the
 * four-argument constructor.
 */
package com.amazon.yjhtmlmapper.errors;

import com.amazon.yjhtmlmapper.mapping2.ElementStyle;
import com.amazon.yjhtmlmapper.mapping2.StyledProperty;

public class ConversionError
{
    private final ErrorCode errorCode;
    private final ElementStyle htmlElement;
    private final StyledProperty yjProperties;

    private final String message;

    public ConversionError(ErrorCode errorCode, ElementStyle htmlElement,
            StyledProperty yjProperties)
    {
        // The message is null here, so getMessage returns null and toString prints the text null
        // in its place.
        this(errorCode, htmlElement, yjProperties, null);
    }

    public ConversionError(ErrorCode errorCode, ElementStyle htmlElement,
            StyledProperty yjProperties, String message)
    {
        this.errorCode = errorCode;
        this.htmlElement = htmlElement;
        this.yjProperties = yjProperties;
        this.message = message;
    }

    public ErrorCode getErrorCode()
    {
        return this.errorCode;
    }

    public ElementStyle getHtmlElement()
    {
        return this.htmlElement;
    }

    public StyledProperty getYjProperties()
    {
        return this.yjProperties;
    }

    public String toString()
    {
        // String concatenation turns any null field into the text null instead of throwing, so an
        // error with missing parts can still be logged.
        return this.errorCode + " for element: " + this.htmlElement + " and yjProps: " + this.yjProperties
            + " with message: " + this.message;
    }

    public String getMessage()
    {
        return this.message;
    }
}
