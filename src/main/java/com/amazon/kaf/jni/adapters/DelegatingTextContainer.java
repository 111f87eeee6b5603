package com.amazon.kaf.jni.adapters;

import com.amazon.kaf.error.KafException;
import com.amazon.kaf.kfx.KfxBlockContainer;
import com.amazon.kaf.kfx.KfxInlineElement;
import com.amazon.kaf.kfx.KfxMixedContainer;
import com.amazon.kaf.kfx.KfxNestedContainer;
import com.amazon.kaf.kfx.KfxParagraphElement;
import com.amazon.kaf.kfx.KfxStyleEvent;
import com.amazon.kaf.kfx.KfxTextContainer;
import com.amazon.kaf.kfx.KfxGroupContainer;
import com.amazon.kaf.kfx.Page;

import java.util.List;

/**
 * Text container that forwards text operations to the container returned by getDelegate.
 */
public abstract class DelegatingTextContainer extends TextContainer {

    DelegatingTextContainer(long storage) {
        super(storage);
    }

    @Override
    public void insertStyleEvent(KfxStyleEvent styleEvent, long offset) throws KafException {
        getDelegate().insertStyleEvent(styleEvent, offset);
    }

    @Override
    public void appendText(String text) throws KafException {
        getDelegate().appendText(text);
    }

    /**
     * Only the one-argument form is forwarded; the three-argument setStyleEvents still runs
     * against this object's own native handle.
     */
    @Override
    public void setStyleEvents(List<KfxStyleEvent> styleEvents) throws KafException {
        getDelegate().setStyleEvents(styleEvents);
    }

    @Override
    public void addInlineContent(KfxInlineElement content) throws KafException {
        getDelegate().addInlineContent(content);
    }

    @Override
    public void removeChildContainer(Page childContainer) throws KafException {
        getDelegate().removeChildContainer(childContainer);
    }

    @Override
    public List<KfxParagraphElement> getParagraphElements() {
        return getDelegate().getParagraphElements();
    }

    @Override
    public void removeContent() throws KafException {
        getDelegate().removeContent();
    }

    @Override
    public KfxNestedContainer asNestedContainer() throws KafException {
        return getDelegate().asNestedContainer();
    }

    @Override
    public KfxMixedContainer asMixedContainer() throws KafException {
        return getDelegate().asMixedContainer();
    }

    @Override
    public KfxGroupContainer asGroupContainer() throws KafException {
        return getDelegate().asGroupContainer();
    }

    /**
     * Must not return null; every forwarding method dereferences it.
     */
    protected abstract KfxTextContainer getDelegate();

    @Override
    public Page getContainer() {
        return getDelegate().getContainer();
    }

    /**
     * Unlike TextContainer, this returns null instead of itself, so callers cannot reach the
     * delegate through this cast.
     */
    @Override
    public KfxTextContainer asTextContainer() throws KafException {
        return null;
    }

    @Override
    public KfxBlockContainer asBlockContainer() throws KafException {
        return null;
    }

    @Override
    public void addRegion(KfxStyleEvent styleEvent) throws KafException {
        getDelegate().addRegion(styleEvent);
    }

    @Override
    public List<KfxStyleEvent> getStyleEvents() {
        return getDelegate().getStyleEvents();
    }
}
