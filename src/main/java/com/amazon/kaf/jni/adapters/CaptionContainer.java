/*
 * Exposes a native caption through a text container view. getDelegate builds a new TextContainer
 * around the native base handle on each call.
 */
package com.amazon.kaf.jni.adapters;

import com.amazon.kaf.kfx.TextContainerApi;
import com.amazon.kaf.kfx.ViewOptions;

public class CaptionContainer
    extends DelegatingTextContainer
    implements ViewOptions {

    public CaptionContainer(long nativeHandle) {
        super(nativeHandle);
    }

    @Override
    protected TextContainerApi getDelegate() {
        return new TextContainer(getNativeTextContainerBase());
    }

    private native long getNativeTextContainerBase();
}
