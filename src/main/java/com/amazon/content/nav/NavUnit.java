package com.amazon.content.nav;

import com.amazon.book.model.ContentItem;
import com.amazon.document.model.anchor.Anchor;
import com.amazon.document.model.enums.LandmarkType;

import java.util.List;

/**
 * Defines a node within the hierarchical content navigation structure.
 */
public interface NavUnit extends ContentItem {

    /**
     * Sets the label for this NavUnit
     */
    void setLabel(String aLabel);

    /**
     * Gets the label for this NavUnit
     */
    String getLabel();

    /**
     * Sets the anchor for this NavUnit
     */
    void setAnchor(Anchor aAnchor);

    /**
     * Gets the anchor for this NavUnit
     */
    Anchor getAnchor();

    /**
     * Adds a child to this one
     */
    void addChild(NavUnit aChildNavUnit);

    /**
     * Removes a child from this NavUnit
     */
    void removeChild(NavUnit aChild);

    /**
     * Gets the children of this NavUnit
     */
    List<NavUnit> getName();

    /**
     * Sets the landmark type associated with this NavUnit
     */
    void setLandmark(LandmarkType aLandmarkType);

    /**
     * Gets the landmark type for this NavUnit
     */
    LandmarkType getLandmarkType();
}
