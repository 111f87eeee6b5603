package com.amazon.validation4;

import com.amazon.entity.Entity;
import com.amazon.entity.content.ContentPredicates;
import com.amazon.validation.ValidationContext;
import com.amazon.ion.IonInt;
import com.amazon.ion.IonList;
import com.amazon.ion.IonString;
import com.amazon.ion.IonStruct;
import com.amazon.ion.IonType;
import com.amazon.ion.IonValue;

/**
 * Matches when the content kind of the entity's data equals the constraint value.
 */
public class ContentTypeRule extends ValidationRule
{
    @Override
    public boolean matches(Entity e, ValidationContext context, IonValue constraint)
    {
        IonStruct data = ((IonStruct) e.getData());
        // The constraint must be an IonInt; it is compared against the resolved kind, which is
        // always 11 or 12.
        if (resolveContentKind(data, context) == ((IonInt) constraint).intValue()) {
            return true;
        }
        return false;
    }

    /**
     * Returns the content kind of the given image_resource.
     * 
     * @param imageResource to consider
     * @param context
     * @return 12 if it has HTML string content, 11 otherwise
     */
    private int resolveContentKind(IonStruct imageResource, ValidationContext context)
    {
        // The context is not used; the kind depends only on whether HTML string content is
        // present.
        if (hasStringContent(imageResource)) {
            return 12;
        }
        return 11;
    }

    /**
     * Checks the 'content' string, or else each string in 'content_list', for HTML content.
     * 
     * @param imageResource to consider
     * @return true if 'content' is such a string, or if 'content' is not a string and
     * 'content_list' contains at least one such string.
     */
    public static boolean hasStringContent(IonStruct imageResource)
    {
        IonValue content = imageResource.get("content");
        IonValue panels = imageResource.get("content_list");
        // A string 'content' wins outright: content_list is consulted only when 'content' is
        // absent or not a string, even if that string is not HTML.
        if (content != null && content.getType() == IonType.STRING) {
            if (ContentPredicates.isHtml(((IonString) content).stringValue())) {
                return true;
            }
        } else if (panels != null && panels.getType() == IonType.LIST) {
            // Non-string entries in content_list are skipped, and the first HTML string ends the
            // scan.
            for (IonValue panel : (IonList) panels) {
                if (panel.getType() == IonType.STRING
                        && ContentPredicates.isHtml(((IonString) panel).stringValue())) {
                    return true;
                }
            }
        }
        return false;
    }
}
