package com.amazon.yj.style.computed;

import com.amazon.book.model.ContentItem;
import com.amazon.B.d.e.elements.Container2;
import com.amazon.document.model.enums.PropertyKey;
import com.amazon.book.document.model.view.ViewSource;
import com.amazon.book.document.model.view.ViewState;
import com.amazon.document.model.value.PropertyMap;
import com.amazon.document.model.value.PropertyValue2;
import com.amazon.yj.container.util.StorylineUtils;

import java.util.HashMap;

import org.apache.commons.lang3.Validate;

/**
 * Styles are looked up by container identity in maps the caller owns. Changes made here write into
 * those caller-supplied maps.
 */
public class WritableStyleView implements StyleView {

    private final HashMap<ContentItem, ComputedStyle> elementStyles;

    private final HashMap<ViewState, ComputedStyle> eventStyles;

    private final HashMap<ContentItem, ComputedStyle> firstLineStyles;

    /**
     * Instantiates a writable style view with the given style map.
     * 
     * @param elementStyles   is a map of element to their associated computed style
     * @param eventStyles     is a map of event state to their associated computed
     *                        style
     * @param firstLineStyles is a map of element to their first line styles
     */
    public WritableStyleView(HashMap<ContentItem, ComputedStyle> elementStyles,
            HashMap<ViewState, ComputedStyle> eventStyles, HashMap<ContentItem, ComputedStyle> firstLineStyles) {
        this.elementStyles = elementStyles;
        this.eventStyles = eventStyles;
        this.firstLineStyles = firstLineStyles;
    }

    @Override
    public ComputedStyle getElementStyle(Container2 container) {
        Validate.notNull(container, "Computed style can not be queried for a null container");
        // A container with no entry returns null rather than a default style.
        return elementStyles.get(container);
    }

    @Override
    public ComputedStyle getEventStyle(ViewState viewState) {
        // This returns null when no style is stored for the state.
        Validate.notNull(viewState, "Computed style can not be queried for a null container");
        return this.eventStyles.get(viewState);
    }

    @Override
    public void inheritProperty(Container2 container, PropertyKey key) {

        Validate.notNull(container, "Computed style can not be queried for a null container");

        // The parent is read before the storyline check, but it is used only if that check passes.
        Container2 parent = container.getParent();
        // Nothing to do if container has storyline ancestor
        if (StorylineUtils.hasStorylineAncestor(container)) {
            return;
        }

        // Both lookups assume the container and its parent have entries. A missing parent entry
        // throws NullPointerException when the parent's property is read, and a missing container
        // entry throws when the value is set.
        ComputedStyle style = this.elementStyles.get(container);
        ComputedStyle parentStyle = this.elementStyles.get(parent);

        // Nothing to do if container style has a computed value
        // for the property key.
        PropertyValue2 value = lookupComputedValue(container, key);
        // A value from the container's own stylesheet descriptor blocks inheritance, even though
        // it is not written into the style here.
        if (value != null) {
            return;
        }

        // Nothing to do if parent has no value for the property key.
        value = parentStyle.getProperty(key);
        if (value == null) {
            return;
        }

        // The parent's value object is shared, not copied.
        style.setProperty(key, value);

    }

    @Override
    public void updateProperty(Container2 container, PropertyKey key) {

        Validate.notNull(container, "Computed style can not be updated for a null container");

        // If the descriptor has a value and the container has no style entry, setProperty is
        // called on null and throws NullPointerException.
        ComputedStyle style = this.elementStyles.get(container);

        PropertyValue2 value = lookupComputedValue(container, key);
        if (value == null) {
            return;
        }

        style.setProperty(key, value);
    }

    /**
     * This returns null when the stylesheet, its descriptor, or the key is missing, so callers
     * cannot tell these cases apart.
     */
    private PropertyValue2 lookupComputedValue(Container2 container, PropertyKey key) {

        PropertyValue2 value = null;

        // The style sheet must exist.
        ViewSource viewSource = container.getStyleSheet();
        if (viewSource == null) {
            return value;
        }

        // The style sheet must have a descriptor.
        PropertyMap descriptor = viewSource.getDescriptor();
        if (descriptor == null) {
            return value;
        }

        // Get the computed value of the property.
        value = descriptor.getProperty(key);

        return value;
    }

    @Override
    public HashMap<ContentItem, ComputedStyle> getElementStyles() {
        // The live map is returned, so callers can change this view's state through it.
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
