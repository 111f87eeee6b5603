package com.amazon.P.conversion;

import com.amazon.reflow.layout.DocumentModel;
import com.amazon.B.d.e.elements.Container2;
import com.amazon.B.d.e.elements.ScrollableContainer;
import com.amazon.B.d.e.elements.TextGroupContainer;
import com.amazon.document.model.enums.ContentKind;
import com.amazon.document.model.enums.ElementType2;
import com.amazon.document.model.value.AttributedText;
import com.amazon.text.style.HtmlFileInfo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

/**
 * 
 * AltTextBuilder offers helper methods to build highlighted alt text.
 * 
 */
public class AltTextBuilder {

    // Used for faster look up on highlights
    private final ArrayList<HtmlFileInfo> elements;

    // To save repeat search on highlights
    private int currentIndex;

    /**
     * 
     * @param elements
     *            A list of elements that offers helper fields such as
     *            (String)alt text to be associated with container of this HTML
     *            file info, if there is one, and (int)offset at which in the
     *            HTML file the alt text shall be associated with containers.
     */
    public AltTextBuilder(ArrayList<HtmlFileInfo> elements) {
        // The list is sorted in place, so the caller's list is reordered too; an empty list makes
        // getTextAt fail on its first call.
        this.elements = elements;
        // Sort the highlights by offset so the list always grows.
        Collections.sort(this.elements, new Comparator<HtmlFileInfo>() {

            @Override
            public int compare(HtmlFileInfo a, HtmlFileInfo b) {
                // Never returns 0, so equal offsets keep no defined order between them.
                return a.getOffset() < b.getOffset() ? -1 : 1;
            }
        });
        currentIndex = 0;
    }

    /**
     * 
     * @param offset
     *            an offset at which in an HTML file a highlight starts.
     * @return the highlighted alt text, if the offset falls into one
     *         of them elements, or simply the neighboring highlighted alt text
     *         if it does not.
     */
    public String getTextAt(int offset) {
        // An offset before the cached position restarts the scan from the front, so lookups are
        // fastest when offsets arrive in ascending order.
        if (offset < elements.get(currentIndex).getOffset()) {
            currentIndex = 0;
        }
        String text = elements.get(currentIndex).getAltText();
        // Walks forward keeping the alt text of the last element whose offset is at or below the
        // given offset; with offsets 0, 10, 20 and a query of 15 it returns the text at 10 and
        // caches index 1.
        for (int i = currentIndex + 1; i < elements.size(); i++) {
            if (offset < elements.get(i).getOffset()) {
                // Caching the element before the first larger offset lets the next ascending query
                // start there instead of at zero.
                currentIndex = i - 1;
                break;
            } else {
                text = elements.get(i).getAltText();
            }
        }
        return text;
    }

    /**
     * 
     * @param container
     *            A container that is examined for highlights.
     * @param text
     *            The text built up thus far.
     * @return The text, with the proper highlight appended.
     */
    public String appendText(Container2 container, String text) {
        // Only content containers contribute text; any other kind returns the input unchanged,
        // with no trailing space added.
        if (container.getContainerId() == ContentKind.CONTENT) {
            if (container.getContainerType() == ElementType2.LIST_ITEM) {
                text = text + ((TextGroupContainer) container).getText(
                        '$').toString();
            } else if (container.getContainerType() == ElementType2.TEXT) {
                text = text + ((ScrollableContainer) container).getText(
                        '$').toString();

            }
            // The space is added even when the type is neither list item nor text, so such
            // containers still add a separator.
            text += " "; // separate paragraphs by a space
        }
        return text;
    }

    /**
     * 
     * @param sdk
     *            the SDK instance
     * @param container
     *            the container that receives the alt text
     * @param text
     *            alt text to be added for each container
     */ 
    public void addAltText(DocumentModel sdk, Container2 container, String text) {
        AttributedText attributedText = container.getAttributes();
        // Empty text leaves the container's attributes untouched rather than storing an empty alt
        // text.
        if (text.length() > 0) {
            attributedText.setProperty(ConversionConstants.ALT_TEXT_KEY, sdk.getValueFactory()
                    .createStringValue(text));
        }
    }
}
