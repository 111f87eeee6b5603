/*
 * Immutable record of a child container that the style converters consult: its element type, a
 * ContentKind, a ViewSource, several flags and optional attributed text. The Container2
 * constructors read the type, id, style sheet and attributed text from the container, and the
 * other constructors take these values directly. The copy constructor keeps every field except the
 * attributed text. Each getter returns the field named in its body, and that name can differ from
 * the getter's own name, so check the body before you rely on a getter.
 */
package com.amazon.yj.style.merger.key;

import com.amazon.B.d.e.elements.Container2;
import com.amazon.document.model.enums.ContentKind;
import com.amazon.document.model.enums.ElementType2;
import com.amazon.book.document.model.view.ViewSource;
import com.amazon.document.model.value.AttributedText;

public class ChildInfo
{
    public ChildInfo (Container2 container, boolean owner, boolean containsText, boolean valid, boolean allowed)
    {
        this(container, owner, containsText, valid, allowed, false);
    }

    /**
     * isValid reads the inherited field, and this constructor always sets it to true. The valid
     * argument is what isInherited returns.
     */
    public ChildInfo (Container2 container, boolean owner, boolean containsText, boolean valid, boolean allowed, boolean isFixed)
    {
        this.childType = container.getContainerType();
        this.containerInfo = container.getContainerId();
        this.contentType = container.getStyleSheet();
        this.ownerStyle = owner;
        this.containsText = containsText;
        this.inherited = true;
        this.allowed = allowed;
        this.fixed = isFixed;
        this.valid = valid;
        this.containerAttributes = container.getAttributedText();
    }

    /**
     * Each getter called here returns exactly the field it is assigned to, so every value carries
     * over. The only exception is the attributed text, which becomes null.
     */
    public ChildInfo (ChildInfo other)
    {
        this.childType = other.getChildType();
        this.containerInfo = other.getContentType();
        this.contentType = other.getOwnerStyle();
        this.ownerStyle = other.isRoot();
        this.containsText = other.isContainsText();
        this.inherited = other.isValid();
        this.allowed = other.isAllowed();
        this.fixed = other.isFixed();
        this.valid = other.isInherited();

        this.containerAttributes = null;

    }

    /**
     * The inherited argument sets the field that isInherited returns. The field that isValid
     * returns is fixed at true.
     */
    public ChildInfo (ElementType2 childType, ContentKind containerInfo,
            ViewSource contentType, boolean ownerStyle, boolean containsText,
            boolean inherited, boolean allowed, boolean isFixed,
            AttributedText containerAttributes)
    {
        this.childType = childType;
        this.containerInfo = containerInfo;
        this.contentType = contentType;
        this.ownerStyle = ownerStyle;
        this.containsText = containsText;
        this.inherited = true;
        this.allowed = allowed;
        this.fixed = isFixed;
        this.valid = inherited;
        this.containerAttributes = containerAttributes;
    }

    /**
     * This constructor has no container, so the element type and ContentKind are null and fixed is
     * false. parentAllowed becomes what isValid returns, and isSupported becomes what isInherited
     * returns. Apart from copies of such instances, this is the only way to build a ChildInfo for
     * which StyleConverterFactory sees isValid as false.
     */
    public ChildInfo (ViewSource contentType, boolean ownerStyle,
            boolean containsText, boolean parentAllowed, boolean isSupported,
            boolean allowed)
    {
        this.contentType = contentType;
        this.ownerStyle = ownerStyle;
        this.containsText = containsText;
        this.inherited = parentAllowed;
        this.childType = null;
        this.containerInfo = null;
        this.allowed = allowed;
        this.fixed = false;
        this.valid = isSupported;
        this.containerAttributes = null;
    }

    /**
     * Returns the attributed text. It is null when the instance was built without a container or
     * by copying.
     */
    public AttributedText getContainerInfo()
    {
        return containerAttributes;
    }

    public ElementType2 getChildType()
    {
        return childType;
    }

    public ContentKind getContentType()
    {
        return containerInfo;
    }

    public ViewSource getOwnerStyle()
    {
        return contentType;
    }
    public boolean isRoot() {
        return ownerStyle;
    }
    public boolean isContainsText() {
        return containsText;
    }
    public boolean isAllowed() {
        return allowed;
    }
    public boolean isValid() {
        return inherited;
    }
    public boolean isFixed() {
        return fixed;
    }
    public boolean isInherited() {
        return valid;
    }

    private final ElementType2 childType;
    private final ContentKind containerInfo;
    private final ViewSource contentType;
    private final boolean ownerStyle;
    private final boolean containsText;
    private final boolean allowed;
    private final boolean valid;
    private final boolean inherited;
    private final boolean fixed;
    private final AttributedText containerAttributes;
}
