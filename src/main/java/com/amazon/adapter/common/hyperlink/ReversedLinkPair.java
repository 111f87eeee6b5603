/*
 * Pairs a link's resource key with a target view state. The fields are private and final, so a
 * pair cannot change after construction.
 */
package com.amazon.adapter.common.hyperlink;

import com.amazon.adapter.html.style.ResourceKey;
import com.amazon.book.document.model.view.ViewState;

/**
 * An object to hold links and their targets.
 */
public class ReversedLinkPair {

    private final ResourceKey link;
    private final ViewState target;

    public ReversedLinkPair(ResourceKey link, ViewState target) {
        this.link = link;
        this.target = target;
    }

    public ResourceKey getLink() {
        return link;
    }

    public ViewState getTarget() {
        return target;
    }


}
