package com.amazon.validation4;

import com.amazon.entity.content.ContentPredicates;
import com.amazon.ion.IonList;
import com.amazon.ion.IonString;
import com.amazon.ion.IonStruct;
import com.amazon.ion.IonType;
import com.amazon.ion.IonValue;

/**
 * What the content_list of a publisher-panels image resource holds: HTML panel strings, the
 * illustration they are laid over, and structs that map the panels onto it.
 */
final class PublisherPanels
{
    private PublisherPanels() {
    }

    /**
     * Whether the first entry is the illustration, that is, anything but an HTML panel string.
     */
    static boolean startsWithIllustration(IonList contentList)
    {
        // An empty list has no illustration; a first entry that is a struct, a non-string or a
        // non-HTML string counts as the illustration.
        return !contentList.isEmpty() && !isHtml(contentList.get(0));
    }

    /**
     * Whether some entry is a struct mapping the panels' content.
     */
    static boolean hasContentMap(IonList contentList)
    {
        // One struct anywhere in the list is enough; an empty list has none.
        for (IonValue entry : contentList) {
            if (entry.getType() == IonType.STRUCT) {
                return true;
            }
        }
        return false;
    }

    /**
     * Whether the resource holds HTML panel content in content or content_list.
     */
    static boolean hasPanelContent(IonStruct imageResource)
    {
        // Decided by ContentTypeRule.hasStringContent alone; this class adds no test of its own.
        return ContentTypeRule.hasStringContent(imageResource);
    }

    private static boolean isHtml(IonValue entry)
    {
        return entry.getType() == IonType.STRING && ContentPredicates.isHtml(((IonString) entry).stringValue());
    }
}
