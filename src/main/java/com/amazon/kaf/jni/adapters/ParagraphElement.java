/*
 * Wraps a native paragraph element whose kind is read from native code. getElement uses that kind
 * to choose which native accessor to call and which adapter to build. ObjectFactory's character
 * iterator walks these elements, switching on their type.
 */
package com.amazon.kaf.jni.adapters;

import com.amazon.kaf.kfx.EmbeddedElementApi;
import com.amazon.kaf.kfx.ParagraphElementApi;
import com.amazon.kaf.kfx.StyleEnums;
import com.amazon.kaf.kfx.TextElementApi;

/**
 * JNI Proxy object of the ParagraphElement class
 */
public class ParagraphElement extends JNIHandle implements ParagraphElementApi
{
    /**
     * Constructor
     *
     * @param handle native object handle
     */
    ParagraphElement(long handle)
    {
        super(handle);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public StyleEnums.TextBlockKind getType()
    {
        return StyleEnums.TextBlockKind.getValueOf(getNativeType());
    }
    
    /**
     * A paragraph element serves as its own paragraph, so this returns the same object.
     */
    @Override
    public ParagraphElementApi getParagraph() 
    {
        return this;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public TextElementApi getElement()
    {
        // The kind is fetched from native code again on each call. TEXT yields a TextElement,
        // TEXT_BLOCK yields a TextBlockElement, and any other kind, or a zero handle, yields null.
        switch (getType()) {
        case TEXT:
            long txHandle = getNativeTextElement();
            if (txHandle != 0L)
                return new TextElement(txHandle);
            break;
        case TEXT_BLOCK:
            long txBlockHandle = getNativeTextBlockElement();
            if (txBlockHandle != 0L)
                return new TextBlockElement(txBlockHandle);
            break;
        default:
            break;
        }
        
        return null;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public EmbeddedElementApi getEmbeddedElement()
    {
        // The embedded element is read without checking getType; a zero handle becomes null.
        long emHandle = getNativeEmbeddedElement();
        if (emHandle != 0L)
            return new EmbeddedElement(emHandle);
        
        return null;
    }

    /**
     * Explicitly delete the object
     */
    @Override
    public void dispose()
    {
        deleteNativeObject();
    }
    
    private native void deleteNativeObject();
    private native long getNativeType();
    private native long getNativeTextElement();
    private native long getNativeTextBlockElement();
    private native long getNativeEmbeddedElement();
}
