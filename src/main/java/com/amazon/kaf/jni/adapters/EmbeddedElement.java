/*
 * Exposes a native embedded element as a paragraph element, with its text kind and its paragraph
 * both read from the native paragraph it holds.
 */
package com.amazon.kaf.jni.adapters;

import com.amazon.kaf.kfx.TextElementApi;
import com.amazon.kaf.kfx.EmbeddedElementApi;
import com.amazon.kaf.kfx.ParagraphElementApi;
import com.amazon.kaf.kfx.StyleEnums;

public class EmbeddedElement extends ParagraphElement implements
        EmbeddedElementApi {

    @Override
    public StyleEnums.TextBlockKind getKind() {

        // When the native paragraph handle is zero, getParagraph returns null and this call throws
        // NullPointerException.
        return this.getParagraph().getKind();
    }

    @Override
    public ParagraphElementApi getParagraph() {
        long handle = getNativeParaElement();

        if (handle != 0) {
            return new ParagraphElement(handle);
        }

        return null;
    }

    @Override
    public TextElementApi getContent() {
        return null;
    }

    @Override
    public EmbeddedElementApi getEmbeddedElement() {
        // Returns this object, since it already implements EmbeddedElementApi.
        return this;
    }

    EmbeddedElement(long handle) {
        super(handle);
    }

    @Override
    public void dispose() {
        this.deleteNativeObject();
    }

    private native void deleteNativeObject();

    private native long getNativeParaElement();

    @Override
    public long getEmbeddedId() {
        return getNativeEmbeddedId();
    }

    private native long getNativeEmbeddedId();

}
