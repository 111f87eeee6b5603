/*
 * Wraps a native list item container and serves text-container calls through a TextContainer built
 * on the item's native text container base, with a new wrapper made on each getDelegate call.
 */
package com.amazon.kaf.jni.adapters;

import com.amazon.kaf.kfx.ListItemContainerApi;
import com.amazon.kaf.kfx.TextContainerApi;

public class ListItemContainer extends DelegatingTextContainer implements
        ListItemContainerApi {

    public ListItemContainer(long handle) {
        super(handle);
    }

    @Override
    protected TextContainerApi getDelegate() {

        return new TextContainer(getNativeTextContainerBase());
    }

    private native long getNativeTextContainerBase();

}
