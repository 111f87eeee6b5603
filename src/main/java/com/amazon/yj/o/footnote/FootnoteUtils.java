package com.amazon.yj.o.footnote;

import com.amazon.B.d.e.elements.Container2;
import com.amazon.document.model.anchor.Anchor;
import com.amazon.document.model.enums.LinkType;
import com.amazon.document.model.enums.PropertyKey;
import com.amazon.book.document.model.view.ViewState;
import com.amazon.document.model.value.PropertyValue2;

import java.util.HashMap;

import org.apache.commons.lang3.Validate;

/**
 * Utility class for various methods for dealing with footnotes.
 * 
 **/
public final class FootnoteUtils {

    private FootnoteUtils() {
        // Do not instantiate
    }

    /**
     * Determines if the given view state is styled as an internal link.
     * 
     * 
     * @param viewState the view state to inspect
     * 
     * @return <code>true</code> if the given view state has an anchor style
     *         that is not an external link; <code>false</code> otherwise
     */
    public static boolean isInternalLink(final ViewState viewState) {

        // A null anchor style means no link at all, so plain text is neither internal nor
        // external; any link type other than external counts as internal.
        Anchor ancStyle = viewState.getAnchor();
        if ((ancStyle != null) && (ancStyle.getPosition() != LinkType.EXTERNAL_LINK)) {
            return true;
        }
        return false;
    }

    /**
     * Determines if the given view state is styled as an external link.
     * 
     * 
     * @param viewState the view state to inspect
     * 
     * @return <code>true</code> if the given view state is an external link;
     *         <code>false</code> otherwise
     */
    public static boolean isExternalLink(final ViewState viewState) {

        Anchor ancStyle = viewState.getAnchor();
        if ((ancStyle != null) && (ancStyle.getPosition() == LinkType.EXTERNAL_LINK)) {
            return true;
        }
        return false;
    }

    /**
     * Determines if the given view state is styled as superscript text.
     * 
     * 
     * @param viewState the view state to inspect
     * 
     * @return <code>true</code> if the given view state is superscript;
     *         <code>false</code> otherwise
     */
    public static boolean isSuperscript(final ViewState viewState) {

        // A view state with no style sheet carries no baseline property, so it is treated as
        // ordinary text rather than failing on the descriptor lookup.
        if (null == viewState.getSource()) {
            return false;
        }

        PropertyValue2 isSuperscript = viewState.getSource().getDescriptor()
            .getProperty(PropertyKey.BASELINE_STYLE);

        // Both "superscript" and "text_top" baselines are accepted as superscript; the comparison
        // is exact and case-sensitive.
        if (isSuperscript == null) {
            return false;
        } else if (!isSuperscript.getString().equals("superscript")
                   && !isSuperscript.getString().equals("text_top")) {
            return false;
        }

        return true;
    }

    /**
     * Determines if the given view state has an "epub:type" attribute with the
     * value "noteref".
     * 
     * @param viewState the view state to inspect
     * 
     * @return <code>true</code> if the given view state has an "epub:type"
     *         attribute with the value "noteref"; <code>false</code> otherwise
     */
    public static boolean isNoteReference(final ViewState viewState) {

        if (null == viewState.getSource()) {
            return false;
        }

        // Only the exact, case-sensitive value "noteref" matches; a style without an epub:type
        // property yields false.
        PropertyValue2 hasNoteRef = viewState.getSource().getDescriptor().getProperty(PropertyKey.EPUB_TYPE);

        if (hasNoteRef == null) {
            return false;
        } else if (!hasNoteRef.getString().equals("noteref")) {
            return false;
        } else {
            return true;
        }
    }

    /**
     * Determines if a given container has an ancestor that is contained in the
     * specified map of containers.
     * 
     * @param container
     *            The container.
     * @param ancestorContainers
     *            The ancestor containers.
     * @return True, if an ancestor is found in the ancestorContainers; false
     *         otherwise.
     */
    public static boolean hasAncestorIn(final Container2 container,
                                        final HashMap<Container2, Integer> ancestorContainers) {
        // Both arguments must be non-null; Validate throws before the walk starts.
        Validate.notNull(container);
        Validate.notNull(ancestorContainers);

        // The walk starts at the parent, so the container itself being a key in the map does not
        // count as an ancestor; only the map's keys are consulted, never its values.
        Container2 currentParent = container.getParent();

        while (currentParent != null) {
            if (ancestorContainers.containsKey(currentParent)) {
                return true;
            }

            currentParent = currentParent.getParent();
        }

        return false;
    }
}
