/*
 * Mutable record for one content item, identified by a number fixed at construction, with a hidden
 * flag, an accumulated length, depth and level that both start at 1, an element type and an
 * expanded flag.
 */
package com.amazon.table;

public class ContentItem extends BaseKeyHolder {

    private final int number;
    private boolean hidden;
    private long length;
    private int depth;
    private int level;
    private ContentModel.ElementType type;
    private boolean expanded;

    public ContentItem(int number) {
        this.number = number;
        this.hidden = false;
        this.length = 0;
        this.depth = 1;
        this.level = 1;
        // The type stays null until setType is called, so callers of getType must handle null.
        this.type = null;
        this.expanded = false;
    }

    public int getNumber() {
        return number;
    }

    public boolean getHidden() {
        return hidden;
    }

    public void setHidden(boolean status) {
        this.hidden = status;
    }

    public void setType(ContentModel.ElementType type) {
        this.type = type;
    }

    public long getLength() {
        return length;
    }

    public int getDepth() {
        return depth;
    }

    public ContentModel.ElementType getType() {
        return type;
    }

    public int getLevel() {
        return level;
    }

    /**
     * Adds to the stored length instead of replacing it; addLength(10) then addLength(5) leaves
     * 15.
     */
    public void addLength(long len) {
        this.length += len;
    }

    public void setExpanded(boolean expand) {
        this.expanded = expand;
    }

    public void setDepth(int depth) {
        this.depth = depth;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public boolean getExpanded() {
        return this.expanded;
    }
}
