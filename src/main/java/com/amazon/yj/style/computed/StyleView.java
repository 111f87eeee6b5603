package com.amazon.yj.style.computed;

import com.amazon.book.model.ContentItem;
import com.amazon.B.d.e.elements.Container2;
import com.amazon.document.model.enums.PropertyKey;
import com.amazon.book.document.model.view.ViewState;

import java.util.HashMap;

/**
 * Implementations key their styles by container or state. The getters return null when no style is
 * found.
 */
public interface StyleView {
    /**
     * @param container is the for which the computed style is being queried
     * @return this container's computed style
     */
    public ComputedStyle getElementStyle(Container2 container);

    /**
     * @param viewState is the state for which the computed style is being queried
     * @return this viewState's computed style
     */
    public ComputedStyle getEventStyle(ViewState viewState);

    /**
     * Gets the first line style for the given container
     * 
     * @param container is the for which the computed style is being queried
     * @return a first line {@link ComputedStyle} if it was computed, else it returns
     *         null
     */
    public ComputedStyle getFirstLineStyle(Container2 container);

    /**
     * Inherits a property value from the parent of the given container
     * 
     * @param container is the instance for which to inherit
     * @param key       is the name of the property to inherit on the given
     *                  container
     */
    public void inheritProperty(Container2 container, PropertyKey key);

    /**
     * Updates the value of a property on this container based on its computed style
     * 
     * @param container is the instance for which to update the property
     * @param key       is the name of the property to inherit
     */
    public void updateProperty(Container2 container, PropertyKey key);

    /**
     * @return a map of the containers and their corresponding ComputedStyle(s)
     */
    public HashMap<ContentItem, ComputedStyle> getElementStyles();

    /**
     * @return a map of the event states and their corresponding ComputedStyle(s)
     */
    public HashMap<ViewState, ComputedStyle> getEventStyles();

    /**
     * @return a map of the containers and their corresponding first line
     *         ComputedStyle(s)
     */
    public HashMap<ContentItem, ComputedStyle> getFirstLineStyles();
}
