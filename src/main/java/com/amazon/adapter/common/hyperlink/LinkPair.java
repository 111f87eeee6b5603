/*
 * Pairs a link's resource key with the view state it belongs to. Both fields are set once in the
 * constructor, have no setters and stay package-visible.
 */
package com.amazon.adapter.common.hyperlink;

import com.amazon.adapter.html.style.ResourceKey;
import com.amazon.book.document.model.view.ViewState;

/**
 * An object to hold links and their targets
 */
public class LinkPair {

    ResourceKey link;
    ViewState linkTarget;
    
    public LinkPair(ResourceKey link, ViewState linkTarget)
    {
        this.link = link;
        this.linkTarget = linkTarget;
    }
    
    public ResourceKey getLink()
    {
        return link;
    }
    
    public ViewState getLinkTarget()
    {
        return linkTarget;
    }
}
