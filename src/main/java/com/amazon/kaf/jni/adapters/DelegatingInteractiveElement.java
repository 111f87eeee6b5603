/*
 * Forwards each InteractiveElementApi operation to the object returned by getDelegate, leaving
 * subclasses to say where that object comes from and which video view stands for them. No state is
 * kept here: each call fetches the delegate again, so reads and writes land on whatever
 * getDelegate returns at that moment.
 */
package com.amazon.kaf.jni.adapters;

import com.amazon.kaf.error.KafException;
import com.amazon.kaf.kfx.InteractiveElementApi;
import com.amazon.kaf.kfx.StyleEnums;
import com.amazon.kaf.kfx.PropertyValueApi;
import com.amazon.kaf.kfx.ResourceApi;
import com.amazon.kaf.kfx.VideoElementApi;
import com.amazon.kaf.kfx.KfxSymbol;

public abstract class DelegatingInteractiveElement extends InteractiveElement {

    /**
     * Package-private, so subclasses must be declared in this package.
     */
    DelegatingInteractiveElement(long storage) {
        super(storage);
    }

    @Override
    public StyleEnums.InlineElementType getInlineType() {
        return getDelegate().getInlineType();
    }

    public abstract InteractiveElementApi getDelegate();

    /**
     * Subclasses return the video-facing view of themselves; VideoElement returns this.
     */
    public abstract VideoElementApi getSelf();

    @Override
    public void setAnchor(ResourceApi anchor) {
        getDelegate().setAnchor(anchor);
    }

    /**
     * The boolean comes from the delegate unchanged, so its meaning is whatever the delegate
     * reports for that symbol and value.
     */
    @Override
    public boolean setProperty(KfxSymbol animationTimingFunction, PropertyValueApi animationTimingFunction1) {
        return getDelegate().setProperty(animationTimingFunction, animationTimingFunction1);
    }

    @Override
    public PropertyValueApi getProperty(KfxSymbol animationTimingFunction) {
        return getDelegate().getProperty(animationTimingFunction);
    }

    @Override
    public void removeAnchor() {
        getDelegate().removeAnchor();
    }

    @Override
    public ResourceApi getAnchor() {
        return getDelegate().getAnchor();
    }

    @Override
    public void setTarget(String target) {
        getDelegate().setTarget(target);
    }

    @Override
    public void setName(String name) {
        getDelegate().setName(name);
    }

    @Override
    public void setSource(String src) {
        getDelegate().setSource(src);
    }

    @Override
    public void setUid(String uid) {
        getDelegate().setUid(uid);
    }

    @Override
    public String getTarget() {
        return getDelegate().getTarget();
    }

    @Override
    public String getName() {
        return getDelegate().getName();
    }

    @Override
    public String getSource() {
        return getDelegate().getSource();
    }

    @Override
    public String getUid() {
        return getDelegate().getUid();
    }

    @Override
    public String getLabel() {
        return getDelegate().getLabel();
    }

    /**
     * Unlike setUid, this may fail with a KafException thrown by the delegate.
     */
    @Override
    public void assignUid(String uid) throws KafException {
        getDelegate().assignUid(uid);
    }

}
