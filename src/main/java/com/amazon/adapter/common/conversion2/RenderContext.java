package com.amazon.adapter.common.conversion2;

import com.amazon.adapter.html.style.StyledNode;
import com.amazon.conversion.errors.MessageCode;
import com.amazon.yjhtmlmapper.errors.ErrorCode;
import com.amazon.yjhtmlmapper.mapping2.ElementStyle;

/**
 * Value object holding a message code, the mapper document and options and the
 * styled node being rendered.
 */
public class RenderContext {
    private final MessageCode errorCode;
    private final ErrorCode document;
    private final ElementStyle options;
    private final StyledNode container;

    /**
     *
     * @param errorCode Message code associated with the current element.
     * @param document Mapper document.
     * @param options Mapper options.
     * @param container Styled node being rendered.
     */
    public RenderContext(final MessageCode errorCode,
            final ErrorCode document, final ElementStyle options,
            final StyledNode container) {
        // All four fields are final and stored as given, with no null checks, so the getters can
        // return null.
        this.errorCode = errorCode;
        this.options = options;
        this.container = container;
        this.document = document;
    }

    /**
     * @return the errorCode
     */
    public MessageCode getErrorCode() {
        return errorCode;
    }

    /**
     * @return the options
     */
    public ElementStyle getOptions() {
        return options;
    }

    /**
     * @return the container
     */
    public StyledNode getContainer() {
        return container;
    }

    /**
     * @return the document
     */
    public ErrorCode getDocument() {
        return document;
    }
}
