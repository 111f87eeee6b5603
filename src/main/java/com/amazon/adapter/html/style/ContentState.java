/*
 * Mutable set of flags that describe a piece of HTML content: its kind (text, link, image, block,
 * inline), whether it is visible, nested or marked as annotation or tag, its depth and its
 * StyledNode. evaluate derives the nested and annotation marks from the kind flags, and isUnmarked
 * and isFixedSize read the results. The other members are plain getters and setters.
 */
package com.amazon.adapter.html.style;

import annotation.Accessor;

/**
 * <p>
 * Class ContentState determines the state of semantic HTML content.
 * </p>
 */
public class ContentState {

    private String name;

    private boolean text = false;

    private boolean link = false;

    private boolean annotation = false;

    private boolean image = false;

    private boolean tag = false;

    private int depth = 0;

    private boolean nested = false;

    private boolean visible = false;

    private boolean block = false;

    private boolean inline = false;

    /**
     * Boxed, so setResolved can store null; getResolved then returns null, while isFixedSize
     * treats it as false.
     */
    private Boolean resolved = false;

    private StyledNode element;

    public ContentState(final String name) {
        this.name = name;
    }

    /**
     * Marks image, text or block content as nested and linked images as annotations.
     */
    public Boolean evaluate() {

        // Both marks are only ever set here, never cleared. Example: with image and link both
        // true, this sets nested and annotation and returns true. With link alone it returns false
        // and leaves both marks unchanged.
        if (this.image || this.text || this.block) {
            this.setNested(true);
            if (this.link && this.image) {
                this.setAnnotation(true);
            }
            return true;
        }
        else {
            return false;
        }

    }

    public Boolean isUnmarked() {
        // After evaluate has marked a linked image as an annotation, this returns false.
        return !this.annotation && !this.tag;
    }

    @Accessor
    public String getName() {
        return this.name;
    }

    @Accessor
    public boolean isText() {
        return this.text;
    }

    @Accessor
    public boolean isLink() {
        return this.link;
    }

    @Accessor
    public boolean isAnnotation() {
        return this.annotation;
    }

    @Accessor
    public boolean isImage() {
        return this.image;
    }

    @Accessor
    public boolean isTag() {
        return this.tag;
    }

    @Accessor
    public int getDepth() {
        return this.depth;
    }

    @Accessor
    public boolean isNested() {
        return this.nested;
    }

    @Accessor
    public boolean isVisible() {
        return this.visible;
    }

    @Accessor
    public boolean isBlock() {
        return this.block;
    }

    @Accessor
    public boolean isInline() {
        return this.inline;
    }

    @Accessor
    public Boolean getResolved() {
        return this.resolved;
    }

    /**
     * True only when the page's size was resolved as fixed (setResolved(true)).
     */
    public boolean isFixedSize() {
        // Boolean.TRUE.equals copes with a null resolved value, which would otherwise throw when
        // unboxed.
        return Boolean.TRUE.equals(this.resolved);
    }

    @Accessor
    public StyledNode getElement() {
        return this.element;
    }

    @Accessor
    public void setName(final String name) {
        this.name = name;
    }

    @Accessor
    public void setText(final boolean text) {
        this.text = text;
    }

    @Accessor
    public void setLink(final boolean link) {
        this.link = link;
    }

    @Accessor
    public void setAnnotation(final boolean annotation) {
        this.annotation = annotation;
    }

    @Accessor
    public void setImage(final boolean image) {
        this.image = image;
    }

    @Accessor
    public void setTag(final boolean tag) {
        this.tag = tag;
    }

    @Accessor
    public void setNested(final boolean nested) {
        this.nested = nested;
    }

    @Accessor
    public void setDepth(final int depth) {
        this.depth = depth;
    }

    @Accessor
    public void setVisible(final boolean visible) {
        this.visible = visible;
    }

    @Accessor
    public void setBlock(final boolean block) {
        this.block = block;
    }

    @Accessor
    public void setInline(final boolean inline) {
        this.inline = inline;
    }

    @Accessor
    public void setResolved(final Boolean resolved) {
        this.resolved = resolved;
    }

    @Accessor
    public void setElement(final StyledNode element) {
        this.element = element;
    }

}
