/*
 * Represents one node of a navigation tree: a label, an anchor, a landmark type and an ordered
 * list of child nodes, so units can nest. Label, anchor and landmark start as null and stay null
 * until their setter is called. Each setter refuses null, so once a field is set it cannot be
 * cleared. Children are added and removed by equality and read back through getName, which returns
 * a read-only view of the child list rather than a name.
 */
package com.amazon.content.nav;

import annotation.NonNull;

import com.amazon.book.model.ContentItemBase;
import com.amazon.document.model.anchor.Anchor;
import com.amazon.document.model.enums.LandmarkType;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Concrete implementation of a navigation unit.
 */
public final class NavUnitImpl extends ContentItemBase implements NavUnit {

    private String label;
    private Anchor anchor;
    private LandmarkType landmark;
    /**
     * Children keep the order of addChild calls, and duplicates are not rejected.
     */
    private final List<NavUnit> children;

    /**
     * Constructor
     */
    public NavUnitImpl() {
        // Null until set, so getLabel, getAnchor and getLandmarkType can return null on a fresh
        // unit.
        this.label = null;
        this.anchor = null;
        this.landmark = null;
        this.children = new ArrayList<NavUnit>();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void setLabel(final @NonNull String aLabel) {
        if (aLabel == null) {
            throw new NullPointerException("aLabel is marked non-null but is null");
        }
        label = aLabel;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String getLabel() {
        return label;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void setAnchor(final @NonNull Anchor aAnchor) {
        if (aAnchor == null) {
            throw new NullPointerException("aAnchor is marked non-null but is null");
        }
        anchor = aAnchor;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public Anchor getAnchor() {
        return anchor;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void addChild(final @NonNull NavUnit aChildNavUnit) {
        if (aChildNavUnit == null) {
            throw new NullPointerException("aChildNavUnit is marked non-null but is null");
        }
        children.add(aChildNavUnit);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void removeChild(final @NonNull NavUnit aChild) {
        if (aChild == null) {
            throw new NullPointerException("aChildNavUnit is marked non-null but is null");
        }
        // Only the first child equal to aChild is removed; a child that is not present is ignored
        // without error.
        children.remove(aChild);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void setLandmark(final @NonNull LandmarkType aLandmarkType) {
        if (aLandmarkType == null) {
            throw new NullPointerException("aLandmarkType is marked non-null but is null");
        }
        landmark = aLandmarkType;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public LandmarkType getLandmarkType() {
        return landmark;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public List<NavUnit> getName() {
        // Returns the children, not a name; the view reflects later addChild and removeChild calls
        // and throws UnsupportedOperationException if changed.
        return Collections.unmodifiableList(children);
    }
}
