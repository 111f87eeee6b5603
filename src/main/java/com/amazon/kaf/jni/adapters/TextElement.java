/*
 * Reads a text element out of native memory. The text comes back as raw bytes decoded as UTF-8,
 * while the encoding, byte length, char length and owning paragraph are separate native queries.
 * The paragraph handle is wrapped afresh on each request, and getBlockKind goes through it.
 */
package com.amazon.kaf.jni.adapters;

import com.amazon.kaf.kfx.EmbeddedElementApi;
import com.amazon.kaf.kfx.ParagraphElementApi;
import com.amazon.kaf.kfx.StyleEnums;
import com.amazon.kaf.kfx.TextElementApi;

import annotations.Accessor;

import java.io.UnsupportedEncodingException;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class TextElement extends ParagraphElement implements TextElementApi {

    @Accessor
    private static final Logger logger = LogManager.getLogger(TextElement.class);

    public TextElement(long storage) {
        super(storage);
    }
    @Override
    public StyleEnums.TextBlockKind getBlockKind() {
        return getParagraphElement().getBlockKind();
    }


    @Override
    public String getText() {
        final byte[] rawdata=getNativeRawData();
        try {
            return new String(rawdata,"UTF-8");
        } catch (final UnsupportedEncodingException e) {
            logger.error("Unsupported encoding found : " +e);
            return null;
        }
    }

    /**
     * The native number is mapped through StyleEnums.EncodingType.getValueOf, so the result is
     * whatever that method gives for it.
     */
    @Override
    public StyleEnums.EncodingType getEncoding() {
        return StyleEnums.EncodingType.getValueOf(getNativeEncoding());
    }

    @Override
    public long getByteLength() {
        return getNativeByteLength();
    }

    @Override
    public long getCharLength() {
        return getNativeCharLength();
    }

    /**
     * Zero from native means no paragraph and yields null; any other handle gets a new
     * ParagraphElement wrapper.
     */
    @Override
    public ParagraphElementApi getParagraphElement() {
        final long nativewElement= getNativeParagraphElement();
        if (nativewElement != 0L) {
            return new ParagraphElement(nativewElement);
        }
        return null;
    }

    @Override
    public TextElementApi asTextElement() {
        return this;
    }

    /**
     * Returns null while asTextElement returns this, so callers can tell the element's kind by
     * which view is non-null.
     */
    @Override
    public EmbeddedElementApi asEmbeddedElement() {
        return null;
    }

    /**
     * Goes straight to deleteNativeObject without calling the inherited dispose.
     */
    @Override
    public void dispose() {
        deleteNativeObject();
    }

    private native void deleteNativeObject();
    private native byte[] getNativeRawData();
    private native long getNativeEncoding();
    private native long getNativeByteLength();
    private native long getNativeCharLength();
    private native long getNativeParagraphElement();
}
