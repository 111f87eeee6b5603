/*
 * Binds TextContainerApi to a native text container addressed by the storage handle. Each
 * operation turns its arguments into native handles or arrays, calls a private native method, and
 * wraps any returned handles in new Java objects. Arguments must be this package's StyleEvent,
 * InlineElement or Container classes, since their handles are read through casts. Because
 * getContainer is backed natively here, the Page methods inherited from DelegatingContainer act on
 * the container that native code reports for this text.
 */
package com.amazon.kaf.jni.adapters;

import com.amazon.kaf.error.KafException;
import com.amazon.kaf.kfx.ImageContainerApi;
import com.amazon.kaf.kfx.InlineElementApi;
import com.amazon.kaf.kfx.ParagraphElementApi;
import com.amazon.kaf.kfx.KafRegistry;
import com.amazon.kaf.kfx.StyleEventApi;
import com.amazon.kaf.kfx.TextContainerApi;
import com.amazon.kaf.kfx.Page;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public class TextContainer extends DelegatingContainer implements TextContainerApi {

    public TextContainer(long storage) {
        super(storage);
    }

    @Override
    public TextContainerApi asTextContainer() throws KafException {
        return this;
    }

    @Override
    public ImageContainerApi asBlockContainer() throws KafException {
        return null;
    }

    @Override
    public void appendText(String textToAppend) throws KafException {
        // Fails with NullPointerException before native code is reached, so a null never crosses
        // into the native call.
        Objects.requireNonNull(textToAppend, "Text to be appended cannot be null");
        appendTextContentNative(textToAppend);
    }

    /**
     * The cast throws ClassCastException for any StyleEventApi not created by this package.
     */
    @Override
    public void insertStyleEvent(StyleEventApi style, long offset) throws KafException {
        insertNativeStyleEvent(((StyleEvent)style).getHandle(), offset);
    }

    @Override
    public void addRegion(StyleEventApi style) throws KafException {
        addNativeStyleEvent(((StyleEvent)style).getHandle());
    }

    /**
     * Builds a new list with a new StyleEvent wrapper per handle on each call; an empty native
     * array yields an empty list.
     */
    @Override
    public List<StyleEventApi> getStyleEvents() {
        List<StyleEventApi> result = new ArrayList<>();
        for (long nativeObject : getNativeStyleEvents()) {
            result.add(new StyleEvent(nativeObject));
        }
        return result;
    }

    /**
     * Defaults to auxFlag false and override true.
     */
    @Override
    public void setStyleEvents(List<StyleEventApi> regions) throws KafException {
        setStyleEvents(regions, false, true);
    }

    @Override
    public void setStyleEvents(List<StyleEventApi> regions, boolean auxFlag, boolean override) throws KafException {
        // Handles keep the list's order, e.g. regions [a, b] become [a's handle, b's handle].
        long[] styleEvents = new long[regions.size()];
        int index = 0;
        for (StyleEventApi styleEvent : regions) {
            styleEvents[index++] = ((StyleEvent)styleEvent).getHandle();
        }
        setNativeStyleEvents(styleEvents, auxFlag, override);
    }

    /**
     * A zero handle means no container and gives null; otherwise a new Container wraps the handle
     * on every call.
     */
    @Override
    public Page getContainer() {
        final long handle = getNativeContainer();
        if (handle != 0L) {
            return new Container(handle);
        }
        return null;
    }

    @Override
    public void detach(KafRegistry parent) {
        getContainer().detach(parent);
    }

    @Override
    public void addInlineContent(InlineElementApi inlineElement) throws KafException {
        addNativeInlineContent(((InlineElement)inlineElement).getHandle());
    }

    @Override
    public List<ParagraphElementApi> getParagraphElements() {
        List<ParagraphElementApi> result = new ArrayList<>();
        for (long nativeObject : getNativeParaElements()) {
            result.add(new ParagraphElement(nativeObject));
        }
        return result;
    }

    @Override
    public void removeContent() throws KafException {
        removeNativeContent();
    }

    /**
     * The handle comes from the argument's own getContainer, not from the argument itself, and
     * that result must be a Container.
     */
    @Override
    public void removeChildContainer(Page container) throws KafException {
        removeNativeChildContainer(((Container)container.getContainer()).getHandle());
    }

    private native void appendTextContentNative(String textToAppend);
    private native void addNativeStyleEvent(long styleEvent);
    private native long[] getNativeStyleEvents();
    private native void insertNativeStyleEvent(long styleEvent,long offset);
    private native void setNativeStyleEvents(long[] styleEvent,boolean auxflag,boolean override);
    private native long getNativeContainer();
    private native void addNativeInlineContent(long content);
    private native long[] getNativeParaElements();
    private native void removeNativeContent();
    private native void removeNativeChildContainer(long container);
}
