package com.amazon.content.nav;

import com.amazon.book.model.NamedItem;
import com.amazon.document.model.enums.NavigationType;

import java.util.List;

/**
 * Container for the nav units of one navigation type.
 */
public interface NavContainer extends NamedItem {
    /**
     * Get the navigation type
     */
    NavigationType getNavType();

    /**
     * Sets the navigation type
     */
    void setNavType(NavigationType aNavType);

    /**
     * Adds an entry to this container
     */
    void addEntry(NavUnit aEntry);

    /**
     * Removes an entry from this container
     */
    void removeEntry(NavUnit aEntry);

    /**
     * Gets the entries in this container
     */
    List<NavUnit> getEntries();
}
