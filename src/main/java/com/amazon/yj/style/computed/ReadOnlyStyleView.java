/*
 * Serves computed styles from three prebuilt maps without altering them: element and first-line
 * styles keyed by content item, and event styles keyed by view state. Lookups reject a null key
 * and return the map's entry, or null when there is none. The two mutating operations only log a
 * misuse message, and the map getters hand back the same maps given to the constructor.
 */
package com.amazon.yj.style.computed;

import com.amazon.book.model.ContentItem;
import com.amazon.B.d.e.elements.Container2;
import com.amazon.document.model.enums.PropertyKey;
import com.amazon.book.document.model.view.ViewState;
import com.amazon.error.LogShortcuts;
import com.amazon.conversion.errors.MessageCode;

import java.util.HashMap;

import org.apache.commons.lang3.Validate;

public class ReadOnlyStyleView implements StyleView {

    private final HashMap<ContentItem, ComputedStyle> elementStyles;

    private final HashMap<ViewState, ComputedStyle> eventStyles;

    private final HashMap<ContentItem, ComputedStyle> firstLineStyles;

    /**
     * Instantiates a read-only style view with the given style map.
     * 
     * @param elementStyles   is a map of element to their associated computed style
     * @param eventStyles     is a map of event state to their associated computed
     *                        style
     * @param firstLineStyles is a map of element to their first line styles
     */
    public ReadOnlyStyleView(HashMap<ContentItem, ComputedStyle> elementStyles,
            HashMap<ViewState, ComputedStyle> eventStyles, HashMap<ContentItem, ComputedStyle> firstLineStyles) {

        // The maps are stored as given, not copied, so later changes made through the caller's
        // references show through this view; a null map makes the matching lookup throw
        // NullPointerException.
        this.elementStyles = elementStyles;
        this.eventStyles = eventStyles;
        this.firstLineStyles = firstLineStyles;
    }

    @Override
    public ComputedStyle getElementStyle(Container2 container) {

        Validate.notNull(container, "Computed style can not be queried for a null container");

        // The stored keys are ContentItem while the query is a Container2, so a hit depends on the
        // container being equal to a stored key; otherwise the result is null.
        return this.elementStyles.get(container);
    }

    @Override
    public ComputedStyle getEventStyle(ViewState viewState) {

        Validate.notNull(viewState, "Computed style can not be queried for a null style event");

        return this.eventStyles.get(viewState);
    }

    @Override
    public void inheritProperty(Container2 container, PropertyKey key) {

        // Writes nothing: the view stays unchanged and the caller gets no exception, only the
        // logged message.
        LogShortcuts.log(MessageCode.YJRCCOMMONUTILS_INCORRECT_STYLE_VIEW_USAGE);
    }

    @Override
    public void updateProperty(Container2 container, PropertyKey key) {

        LogShortcuts.log(MessageCode.YJRCCOMMONUTILS_INCORRECT_STYLE_VIEW_USAGE);
    }

    @Override
    public HashMap<ContentItem, ComputedStyle> getElementStyles() {

        return this.elementStyles;
    }

    @Override
    public HashMap<ViewState, ComputedStyle> getEventStyles() {

        return this.eventStyles;
    }

    @Override
    public ComputedStyle getFirstLineStyle(Container2 container) {
        Validate.notNull(container, "First line style can not be queried for a null container");
        return this.firstLineStyles.get(container);
    }

    @Override
    public HashMap<ContentItem, ComputedStyle> getFirstLineStyles() {
        return this.firstLineStyles;
    }
}
