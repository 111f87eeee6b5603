/*
 * Carries a style container together with the list of element styles it applies to and a dirty
 * flag. Constructors and setters store references only. The dirty flag is never set by any
 * constructor, so it starts false until setDirty is called.
 */
package com.amazon.yjhtmlmapper.context;

import com.amazon.B.d.e.elements.Container2;
import com.amazon.yjhtmlmapper.mapping2.ElementStyle;

import java.util.List;

public class StyleInfo
{
    private Container2 style;

    private List<ElementStyle> elements;

    private boolean dirty;

    public StyleInfo()
    {
        // Leaves both the style and the element list null, so callers of getElements must handle
        // null.
        this(null);
    }

    public StyleInfo(Container2 style)
    {
        this.style = style;
    }

    public StyleInfo(Container2 style, List<ElementStyle> elements)
    {
        this.style = style;
        this.elements = elements;
    }

    public void setElements(List<ElementStyle> elements) { this.elements = elements; }

    public List<ElementStyle> getElements() { return elements; }

    public void setStyle(Container2 style) { this.style = style; }

    public Container2 getStyle() { return style; }

    public boolean getDirty()
    {
        return this.dirty;
    }

    public void setDirty(boolean flag)
    {
        this.dirty = flag;
    }
}
