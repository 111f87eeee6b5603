/*
 * Turns a TextContainer into a front for another TextContainerApi: the text-editing calls and the
 * nested, mixed and group views are forwarded to getDelegate. Its getContainer also forwards, to
 * the delegate's own container, so every Page method inherited from DelegatingContainer reaches
 * that container instead of this object's native handle. Only the overridden methods redirect;
 * anything left alone still runs the native TextContainer code on this object's storage.
 */
package com.amazon.kaf.jni.adapters;

import com.amazon.kaf.error.KafException;
import com.amazon.kaf.kfx.ImageContainerApi;
import com.amazon.kaf.kfx.InlineElementApi;
import com.amazon.kaf.kfx.ViewOptions;
import com.amazon.kaf.kfx.ListItemContainerApi;
import com.amazon.kaf.kfx.ParagraphElementApi;
import com.amazon.kaf.kfx.StyleEventApi;
import com.amazon.kaf.kfx.TextContainerApi;
import com.amazon.kaf.kfx.ListContainerApi;
import com.amazon.kaf.kfx.Page;

import java.util.List;

public abstract class DelegatingTextContainer extends TextContainer {

    DelegatingTextContainer(long storage) {
        super(storage);
    }

    @Override
    public void insertStyleEvent(StyleEventApi styleEvent, long offset) throws KafException {
        getDelegate().insertStyleEvent(styleEvent, offset);
    }

    @Override
    public void appendText(String text) throws KafException {
        getDelegate().appendText(text);
    }

    /**
     * Only this one-argument form forwards; the three-argument setStyleEvents is not overridden,
     * so calling it runs TextContainer's native path on this object.
     */
    @Override
    public void setStyleEvents(List<StyleEventApi> styleEvents) throws KafException {
        getDelegate().setStyleEvents(styleEvents);
    }

    @Override
    public void addInlineContent(InlineElementApi content) throws KafException {
        getDelegate().addInlineContent(content);
    }

    @Override
    public void removeChildContainer(Page childContainer) throws KafException {
        getDelegate().removeChildContainer(childContainer);
    }

    @Override
    public List<ParagraphElementApi> getParagraphElements() {
        return getDelegate().getParagraphElements();
    }

    @Override
    public void removeContent() throws KafException {
        getDelegate().removeContent();
    }

    @Override
    public ListItemContainerApi asNestedContainer() throws KafException {
        return getDelegate().asNestedContainer();
    }

    @Override
    public ViewOptions asMixedContainer() throws KafException {
        return getDelegate().asMixedContainer();
    }

    @Override
    public ListContainerApi asGroupContainer() throws KafException {
        return getDelegate().asGroupContainer();
    }

    protected abstract TextContainerApi getDelegate();

    /**
     * Overrides TextContainer's native lookup, so detach and all inherited page forwarding follow
     * the delegate's container.
     */
    @Override
    public Page getContainer() {
        return getDelegate().getContainer();
    }

    @Override
    public TextContainerApi asTextContainer() throws KafException {
        return null;
    }

    @Override
    public ImageContainerApi asBlockContainer() throws KafException {
        return null;
    }

    /**
     * Replaces TextContainer's native add, so regions added here and the list from getStyleEvents
     * both come from the delegate.
     */
    @Override
    public void addRegion(StyleEventApi styleEvent) throws KafException {
        getDelegate().addRegion(styleEvent);
    }

    @Override
    public List<StyleEventApi> getStyleEvents() {
        return getDelegate().getStyleEvents();
    }
}
