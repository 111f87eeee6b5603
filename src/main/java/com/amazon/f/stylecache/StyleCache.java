/*
 * Keeps one shared instance for each distinct style. getOrCacheStyle hashes a style from its
 * property names and described values, taken in name order, plus the kind parsed from its name. It
 * scans the bucket for that hash with YjStyleUtils.stylesEqual and returns the stored match, or
 * else stores the new style. addStyle takes the same path and drops the result, and getStyles
 * returns a snapshot of every stored style.
 */
package com.amazon.f.stylecache;

import com.amazon.document.model.enums.PropertyKey;
import com.amazon.book.document.model.view.ViewSource;
import com.amazon.document.model.value.PropertyMap;
import com.amazon.style.YjStyleUtils;

import lombok.NonNull;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.apache.commons.collections.map.MultiValueMap;
import org.apache.commons.lang3.builder.HashCodeBuilder;

public final class StyleCache {
    /**
     * Maps a hash Integer to a collection of styles; put appends to the bucket, so styles with
     * colliding hashes coexist.
     */
    private final MultiValueMap cache;

    public StyleCache(@NonNull StyleCacheManager aStyleCacher) {
        if (aStyleCacher == null) {
            throw new NullPointerException("aStyleCacher is marked non-null but is null");
        } else {
            this.cache = MultiValueMap.decorate(new HashMap());
        }
    }

    public int computeStyleHash(@NonNull ViewSource aStyle) {
        if (aStyle == null) {
            throw new NullPointerException("aStyle is marked non-null but is null");
        } else {
            HashCodeBuilder builder = new HashCodeBuilder();
            PropertyMap descriptor = aStyle.getDescriptor();
            // Keys are copied before sorting so the descriptor itself is not reordered, and
            // sorting by name makes the hash independent of key order.
            List<PropertyKey> keys = new ArrayList<PropertyKey>(descriptor.getKeys());
            Collections.sort(keys, new Comparator<PropertyKey>() {
                public int comparePropertyKeys(PropertyKey a, PropertyKey b) {
                    return a.getName().compareTo(b.getName());
                }

                @Override
                public int compare(PropertyKey a, PropertyKey b) {
                    return this.comparePropertyKeys(a, b);
                }
            });

            Iterator iterator = keys.iterator();
            while(iterator.hasNext()) {
                PropertyKey key = (PropertyKey)iterator.next();
                builder.append(key.getName());
                // Each key contributes its name followed by all its described values, in the order
                // describeValues returns them.
                Iterator valueIterator = YjStyleUtils.describeValues(key, descriptor).iterator();

                while(valueIterator.hasNext()) {
                    String v = (String)valueIterator.next();
                    builder.append(v);
                }
            }

            // the style kind encoded in the style name is part of the hash
            StyleCacheKey styleKey = StyleCacheKey.parse(aStyle.getName());
            // parse yields UNKNOWN for names it cannot split into three parts or whose second part
            // is not a known kind.
            if (styleKey != null) {
                builder.append(styleKey.getKind());
            }
            return builder.hashCode();
        }
    }

    public ViewSource getOrCacheStyle(@NonNull ViewSource style) {
        if (style == null) {
            throw new NullPointerException("aStyle is marked non-null but is null");
        } else {
            Integer hashcode = this.computeStyleHash(style);
            // This is null when no style with this hash has been stored.
            Collection stylesList = this.cache.getCollection(hashcode);
            if (stylesList == null) {
                this.cache.put(hashcode, style);
                return style;
            } else {
                Iterator iterator = stylesList.iterator();

                ViewSource stored;
                do {
                    if (!iterator.hasNext()) {
                        this.cache.put(hashcode, style);
                        return style;
                    }

                    stored = (ViewSource)iterator.next();
                } while(!YjStyleUtils.stylesEqual(style, stored));

                // The stored instance is returned so that equal styles share one object.
                return stored;
            }
        }
    }

    public List<ViewSource> getStyles() {
        // Copies every value from every bucket into a read-only list; the order follows the
        // HashMap, not insertion.
        return Collections.unmodifiableList(new ArrayList(this.cache.values()));
    }

    public void addStyle(@NonNull ViewSource aStyle) {
        if (aStyle == null) {
            throw new NullPointerException("aStyle is marked non-null but is null");
        } else {
            // If an equal style is already stored, nothing is added.
            this.getOrCacheStyle(aStyle);
        }
    }

    public void clear() {
        this.cache.clear();
    }
}
