/*
 * Collects RenderContext records, each built from a message code, an error code, an element style
 * and a styled node, alongside an optional ViewSource. add appends records in call order.
 * getHandlers returns the live list itself, so a caller holding it sees later additions and can
 * modify it.
 */
package com.amazon.adapter.common.conversion2;

import java.util.ArrayList;
import java.util.List;

import com.amazon.adapter.html.style.StyledNode;
import com.amazon.conversion.errors.MessageCode;
import com.amazon.book.document.model.view.ViewSource;
import com.amazon.yjhtmlmapper.errors.ErrorCode;
import com.amazon.yjhtmlmapper.mapping2.ElementStyle;

public class HandlerList {

    private final ViewSource source;
    private final List<RenderContext> handlers;

    public HandlerList() {
        // The no-argument form leaves source null, so getSource must be null-checked in that case.
        this(null);
    }

    public HandlerList(ViewSource source) {
        this.source = source;
        this.handlers =  new ArrayList<>();
    }

    public void add(MessageCode messageCode, ErrorCode errorCode, ElementStyle style, StyledNode node) {
        this.handlers.add(new RenderContext(messageCode, errorCode, style, node));
    }

    public ViewSource getSource() {
        return source;
    }

    public List<RenderContext> getHandlers() {
        return handlers;
    }

}
