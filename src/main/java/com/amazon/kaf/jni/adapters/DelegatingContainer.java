/*
 * Adapts a container whose real state lives in another Page. Nearly every Page method is forwarded
 * unchanged to whatever getContainer returns, so a subclass only has to name that target and
 * supply the two conversion methods. getContainer is called anew on each forwarded call and
 * nothing here caches it, so a subclass that builds a new wrapper there hands out a fresh target
 * every time. Checked exceptions such as KafException come from the target and pass through
 * untouched. Two methods differ: the page list is reached through the document, and getDefault
 * answers on its own.
 */
package com.amazon.kaf.jni.adapters;

import com.amazon.kaf.error.KafException;
import com.amazon.kaf.kfx.PageState;
import com.amazon.kaf.kfx.ImageContainerApi;
import com.amazon.kaf.kfx.ParagraphElementApi;
import com.amazon.kaf.kfx.Page;
import com.amazon.kaf.kfx.StyleEnums;
import com.amazon.kaf.kfx.KafRegistry;
import com.amazon.kaf.kfx.PropertyValueApi;
import com.amazon.kaf.kfx.StorylineApi;
import com.amazon.kaf.kfx.StyleEventApi;
import com.amazon.kaf.kfx.TextContainerApi;
import com.amazon.kaf.kfx.PageList;

import java.util.List;

public abstract class DelegatingContainer extends Container {

    /**
     * Package-private, so every subclass must be declared in this package; the storage value is
     * handed to Container untouched.
     */
    DelegatingContainer(long storage) {
        super(storage);
    }

    @Override
    public StyleEnums.RenderType getLayout() {
        return getContainer().getLayout();
    }

    @Override
    public long getPosition() {
        return getContainer().getPosition();
    }

    @Override
    public boolean canAttach(KafRegistry registry, PropertyValueApi styleEvent) {
        // The delegate's answer is returned as is.
        return getContainer().canAttach(registry, styleEvent);
    }

    @Override
    public PropertyValueApi getItem(KafRegistry registry) {
        return getContainer().getItem(registry);
    }

    @Override
    public void setParent(Page containr) throws KafException {
        getContainer().setParent(containr);
    }

    @Override
    public void setItem(PropertyValueApi item) throws KafException {
        getContainer().setItem(item);
    }

    @Override
    public PropertyValueApi getLastItem() {
        return getContainer().getLastItem();
    }

    @Override
    public void setSettings(StorylineApi pageSettings) throws KafException {
        getContainer().setSettings(pageSettings);
    }

    @Override
    public StorylineApi getSettings() {
        return getContainer().getSettings();
    }

    @Override
    public void insertPage(Page container, long pageIndex) throws KafException {
        getContainer().insertPage(container, pageIndex);
    }

    @Override
    public PageState getState() {
        return getContainer().getState();
    }

    @Override
    public void setState(PageState state) {
        getContainer().setState(state);
    }

    @Override
    public Page getPageAt(long pageIndex) {
        return getContainer().getPageAt(pageIndex);
    }

    /**
     * Unlike its neighbours this does not call getContainer directly: it asks getDocument, which
     * itself forwards to the target, and returns that document's pages, so the result is whatever
     * list the target's document holds.
     */
    @Override
    public List<Page> getPages() {
        return getDocument().getPages();
    }

    @Override
    public void removePageAt(long pageIndex) {
        getContainer().removePageAt(pageIndex);
    }

    @Override
    public long getId() {
        return getContainer().getId();
    }

    @Override
    public StyleEnums.ElementType2 getElementType() {
        return getContainer().getElementType();
    }

    @Override
    public void refresh() {
        getContainer().refresh();
    }

    @Override
    public void invalidate() {
        getContainer().invalidate();
    }

    @Override
    public void validate() {
        getContainer().validate();
    }

    @Override
    public void rebuild() {
        getContainer().rebuild();
    }

    @Override
    public void dispose() {
        getContainer().dispose();
    }

    @Override
    public void movePage(long offset) {
        getContainer().movePage(offset);
    }

    @Override
    public PageList getDocument() {
        return getContainer().getDocument();
    }

    @Override
    public void detach(KafRegistry parent) {
        getContainer().detach(parent);
    }

    @Override
    public void setBounds(ParagraphElementApi p) throws KafException {
        getContainer().setBounds(p);
    }

    /**
     * Redeclared abstract so each subclass must name the target; every forwarding method in this
     * class calls it once per call.
     */
    @Override
    public abstract Page getContainer();

    /**
     * Returns null here whatever the state; a subclass that needs a default page has to override
     * it.
     */
    public Page getDefault() throws KafException {
        return null;
    }

    @Override
    public void reset() {
        getContainer().reset();
    }

    @Override
    public void addRegion(StyleEventApi styleEvent) throws KafException {
        getContainer().addRegion(styleEvent);
    }

    @Override
    public List<StyleEventApi> getStyleEvents() {
        return getContainer().getStyleEvents();
    }

    /**
     * Left abstract: the subclass decides which view a container offers, not the target.
     */
    @Override
    public abstract TextContainerApi asTextContainer() throws KafException;

    @Override
    public abstract ImageContainerApi asBlockContainer() throws KafException;
}
