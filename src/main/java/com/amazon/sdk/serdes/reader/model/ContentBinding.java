/*
 * Holds one pending anchor assignment: the KFX anchor container, the page it belongs to, and the
 * ViewState that receives the resolved anchor in AnchorDeserializer.deserialize.
 */
package com.amazon.sdk.serdes.reader.model;

import com.amazon.book.document.model.view.ViewState;
import com.amazon.kaf.kfx.ContentContainer;
import com.amazon.kaf.kfx.Page;

public class ContentBinding {
    Page node;
    ViewState style;
    ContentContainer anchor;

    /**
     * No argument is checked here; a null anchor resolves to no anchor, while a null style makes
     * anchor deserialization fail.
     */
    public ContentBinding(ContentContainer anchor, Page node, ViewState style) {
        setNode(node);
        setStyle(style);
        setAnchor(anchor);
    }

    public Page getNode() {
        return this.node;
    }

    public void setNode(Page container) {
        this.node = container;
    }

    public ContentContainer getAnchor() {
        return this.anchor;
    }

    public void setAnchor(ContentContainer link) {
        this.anchor = link;
    }

    public ViewState getStyle() {
        return this.style;
    }

    public void setStyle(ViewState style) {
        this.style = style;
    }
}
