package com.amazon.adapter.common.transform;

import com.amazon.adapter.common.conversion.ContentFlags;
import com.amazon.adapter.common.conversion.PageData;
import com.amazon.adapter.common.conversion2.ReaderSettings;
import com.amazon.adapter.common.conversion2.StoryContext;
import com.amazon.adapter.common.model.IntRange;
import com.amazon.adapter.html.style.ConversionUtils;
import com.amazon.adapter.html.style.StyledNode;
import com.amazon.error.CheckedLoggingException;

import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

import org.apache.commons.lang.Validate;

/**
 * Optimisation tool, seeks out position/size styling for fixed layout documents.
 *
 * When an element's size matches the page, or its styling has no visible border, background or overflow, its styles
 * are stripped from the element and recorded with the story context instead (without width, height and position).
 * Otherwise the content flags are locked.
 */
public class StyleNormalizer {
    private final StyledNode element;

    private final ContentFlags contentFlags;

    private final StoryContext storyContext;

    private final PageData page;

    private final ReaderSettings readerSettings;

    public StyleNormalizer(PageData page, ReaderSettings readerSettings, StyledNode element, StoryContext storyContext, ContentFlags contentFlags) {
        this.readerSettings = readerSettings;
        this.page = page;
        this.element = element;
        this.storyContext = storyContext;
        this.contentFlags = contentFlags;
    }

    public void apply() throws CheckedLoggingException {
        Set<String> nodeIds = storyContext.getNodeIds();
        if (nodeIds == null) {
            // No selectors, no romance
            return;
        }

        if (!nodeIds.contains(element.getTagName())) {
            // Not interested in this kind of element, move along
            return;
        }

        // The map is copied because styles are stripped from the element later and this copy is
        // what gets recorded; insertion order from the element is kept.
        Map<String,String> styles = new LinkedHashMap<String,String>(element.getStyleMap());

        Validate.notNull(styles.containsKey("display"), "Display style should always be present");
        // Display is never stripped, so a map holding only display has nothing to move.
        if (styles.size() <= 1) {
            // Nothing besides display to move
            return;
        }

        if (!canApplyStyle(styles)) {
            // Any element whose styling can't be moved locks the content flags for the whole
            // context, not just this element.
            contentFlags.setLocked(true);
            return;
        }

        // Everything except display is removed from the element, including width, height and
        // position.
        Set<String> toStrip = new HashSet<String>(styles.keySet());
        toStrip.remove("display");
        element.removeStyles(toStrip);
        // Width, height and position are dropped from what is recorded, so only the remaining
        // styling travels with the story context.
        styles.remove("width");
        styles.remove("height");
        styles.remove("position");
        storyContext.recordAttributes(element, styles);
    }

    /** Figures out whether we've a style which can be exposed in ION */
    private boolean canApplyStyle(Map<String,String> styles) throws CheckedLoggingException {
        if (!positionAllowed(styles)) {
            return false;
        }

        if (!sizeMatchesPage(styles)) {
            return false;
        }

        return true;
    }

    /**
     * Passes when there is no position style, or when position is set but no left, right, top or
     * bottom key accompanies it.
     */
    private boolean positionAllowed(Map<String,String> styles) throws CheckedLoggingException {
        String targetMode = styles.get("position");
        boolean missing = targetMode == null;
        if (missing) {
            return true;
        }

        if (!hasOffsetKeys(styles)) {
            return true;
        }

        return false;
    }

    /**
     * Figures out whether a style setting is likely to distort the way the positioning is done: non-zero border widths,
     * backgrounds and overflow.
     *
     * @param styles Styling which is being scouted
     * @return Whether any such style is present.
     */
    private boolean hasBorderOrBackground(Map<String,String> styles) {
        for (Map.Entry<String,String> entry : styles.entrySet()) {
            String key = entry.getKey();
            // Zero-width borders don't distort positioning, so they are skipped rather than
            // rejected.
            if (key.startsWith("border-width") || key.startsWith("border-left-width") || key.startsWith("border-right-width") ||
                    key.startsWith("border-top-width") || key.startsWith("border-bottom-width")) {
                if (isNonZero(entry.getValue())) {
                    return true;
                }
                continue;
            }

            if (key.startsWith("background")) {
                return true;
            }
            if (key.startsWith("overflow")) {
                return true;
            }
        }

        return false;
    }

    private boolean hasOffsetKeys(Map<String,String> styles) {
        for (Map.Entry<String,String> entry : styles.entrySet()) {
            // Prefix matching means any key beginning with these words counts, not only the exact
            // property names.
            if (entry.getKey().startsWith("left") || entry.getKey().startsWith("right")) {
                return true;
            }

            if (entry.getKey().startsWith("top") || entry.getKey().startsWith("bottom")) {
                return true;
            }
        }

        return false;
    }

    /**
     * Checks whether a pixel position is actually a fixed value. 0px doesn't count.
     *
     * @param px The proposed number of pixels
     * @return Does this translate to a non-zero value?
     */
    private boolean isNonZero(String px) {
        // Non-word characters are dropped first, so " 0px" and "0px;" both count as zero; "0"
        // alone or "0.0px" do not.
        if (px.replaceAll("\\W", "").equalsIgnoreCase("0px")) {
            return false;
        }

        return true;
    }

    /**
     * Compute the width and height for this element, and see if it matches the page. An element of another size still
     * passes when there's no border/background styling.
     *
     * @param styles Everything we need to know about what's on-page. Must not mess with the map
     * @return State about whether to apply this token to scaling
     */
    private boolean sizeMatchesPage(Map<String,String> styles) throws CheckedLoggingException {
        // Only the element's own declared width or height triggers the check; the comparison
        // itself uses computed sizes.
        String width = styles.get("width");
        String height = styles.get("height");
        if ((width == null) && (height == null)) {
            return true;
        }

        IntRange size = ConversionUtils.getImageMetadata(readerSettings, page);
        int imageWidth = parsePixels(element, "width");
        int imageHeight = parsePixels(element, "height");
        // parsePixels returns -1 for anything it can't read, so a negative value means unreadable
        // rather than a real size.
        if ((imageWidth < 0) || (imageHeight < 0)) {
            // Sizes that aren't whole pixels can't be checked
            return false;
        }

        // We have to make a guess as to whether this wrapper is off-size. It could be just the size of the image or it
        // could be a lot bigger.

        if ((imageWidth == size.getStart()) && (imageHeight == size.getEnd())) {
            return true;
        }

        // Border-width and background are definitely bad too
        if (!hasBorderOrBackground(styles)) {
            return true;
        }

        // These are suspect
        return false;
    }

    /**
     * Returns -1 for a missing value, a unit other than px, or a non-integer such as "12.5px".
     */
    private int parsePixels(StyledNode node, String name) throws CheckedLoggingException {
        Map<String, String> computed = node.getComputedStyleMap();
        String value = computed.get(name);
        if (value == null) {
            return -1;
        }

        if (!value.endsWith("px")) {
            // Can't compute % or whatever
            return -1;
        }

        int intValue = -1;
        try {
            String hopefullyReal = value.substring(0, value.length() - 2);
            intValue = Integer.parseInt(hopefullyReal);
        } catch (Exception ball) {
            // Not a whole number of pixels
        }

        return intValue;
    }
}
