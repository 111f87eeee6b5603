package com.amazon.adapter.html.style;

/**
 * State a story keeps while its HTML is rendered: the container index the story starts at, which
 * element transformers add their own container indices to.
 */
public class HtmlStyleState {

    /**
     * Nothing in this class sets it, so it stays 0.
     */
    private long startOffset = 0;

    public long getStartOffset() {
        return startOffset;
    }
}
