/*
 * Pairs a DOM element with an enabled flag that is fixed at construction and a processed flag that
 * starts false and can be changed later.
 */
package com.amazon.adapter.contentsimplifier;

import org.w3c.dom.Element;

public class ElementState {
    private Element element;
    private boolean enabled;
    private boolean processed;

    public ElementState(Element element, boolean enabled) {
        this.element = element;
        this.enabled = enabled;
        processed = false;
    }

    public Element getElement() {
        return element;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setProcessed(boolean processed) {
        this.processed = processed;
    }

    public boolean isProcessed() {
        return processed;
    }
}
