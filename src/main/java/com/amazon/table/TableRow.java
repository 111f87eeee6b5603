/*
 * Holds a row's content items in insertion order and a version number that starts at 0.
 */
package com.amazon.table;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class TableRow extends BaseKeyHolder {

    private long version = 0;
    private List<ContentItem> items;
    private final HashMap<StyledKey, Integer> keyIndex;

    public TableRow() {
        this.keyIndex = new HashMap<>();
        this.items = new ArrayList<>();
    }

    public void addItem(ContentItem i) {
        items.add(i);
    }

    /**
     * Out-of-range indexes, including negatives, return null instead of throwing, so callers must
     * check the result.
     */
    public ContentItem getItem(int index) {
        if (index >= 0 && index < items.size()) {
            return items.get(index);
        } else {
            return null;
        }
    }

    /**
     * Returns the live list, so changes made through it alter the row.
     */
    public List<ContentItem> getItems() {
        return this.items;
    }

    public int getItemCount() {
        return items.size();
    }

    public long getVersion() {
        return this.version;
    }

    public void setVersion(long version) {
        this.version = version;
    }

}
