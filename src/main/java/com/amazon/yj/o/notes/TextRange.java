/*
 * Describes a span of text by a fixed start and length, its replaceable text, and an ordered list
 * of containers added to it. Equality and hash use start, length and items but not the text, so
 * two ranges over the same span with the same items are equal even when their text differs.
 */
package com.amazon.yj.o.notes;

import com.amazon.B.d.e.elements.Container2;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang.Validate;

public class TextRange
{
    /**
     * getItems returns this list itself, so changes callers make to it alter equality and the
     * hash.
     */
    private final List<Container2> items = new ArrayList<Container2>();
    private final int start;
    private final int length;
    private String text;
    
    public TextRange(int start, int length, String text) {
        this.start = start;
        this.length = length;
        this.text = text;
    }
    
    @Override
    public int hashCode() {
        Validate.notNull(this.items);
        final int prime = 31;
        int result = 1;
        result = prime * result + length;
        result = prime * result + start;
        result = prime * result + items.hashCode();
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null) {
            return false;
        }
        if (getClass() != obj.getClass()) {
            return false;
        }
        TextRange other = (TextRange) obj;
        if (length != other.length) {
            return false;
        }
        if (start != other.start) {
            return false;
        }
        if (!this.items.equals(other.items)) {
            return false;
        }

        return true;
    }

    public List<Container2> getItems() {
        return items;
    }

    public int getStart() {
        return start;
    }

    public int getLength() {
        return length;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    /**
     * Duplicates are allowed, and order counts for equals, so adding the same containers in
     * another order gives an unequal range.
     */
    public void addItem(Container2 item) {
        this.items.add(item);
    }
}
