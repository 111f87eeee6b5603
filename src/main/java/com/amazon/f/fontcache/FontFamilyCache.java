/*
 * Deduplicates font families by their set of font resources. addOrGet hashes a family's resource
 * list and looks up earlier families with that hash in a multi-valued map. It returns the first
 * stored family whose resources match field by field; otherwise it stores the given family and
 * returns it. A hash bucket can hold several families, so an equal hash alone never decides a
 * match, and clear empties every bucket.
 */
package com.amazon.f.fontcache;

import com.amazon.f.fontutil.FontResourceUtils;
import com.amazon.content.resource.FontDescriptor;
import com.amazon.kfx.features.Pair;

import lombok.NonNull;

import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.apache.commons.collections.map.MultiValueMap;
import org.apache.commons.lang3.builder.HashCodeBuilder;

public final class FontFamilyCache {
    /**
     * Maps each hash Integer to a collection of family pairs; MultiValueMap.put appends to the
     * bucket rather than replacing it.
     */
    private final MultiValueMap entries;

    public FontFamilyCache(@NonNull FontFamilyDeduplicator fontCacher) {
        if (fontCacher == null) {
            throw new NullPointerException("afontCacher is marked non-null but is null");
        } else {
            this.entries = MultiValueMap.decorate(new HashMap());
        }
    }

    private int hashOf(@NonNull List<FontDescriptor> resourceList) {
        if (resourceList == null) {
            throw new NullPointerException("resourceList is marked non-null but is null");
        } else {
            HashCodeBuilder builder = new HashCodeBuilder();
            // Sorting first makes the hash independent of resource order; it sorts the caller's
            // list in place.
            FontResourceUtils.sortFontResources(resourceList);
            Iterator iterator = resourceList.iterator();

            while(iterator.hasNext()) {
                FontDescriptor resource = (FontDescriptor)iterator.next();
                builder.append(resource.getStretch().toString());
                builder.append(resource.getStyle().toString());
                builder.append(resource.getWeight().toString());
                builder.append(resource.getAbsolutePath());
            }

            return builder.hashCode();
        }
    }

    public Pair<String, List<FontDescriptor>> addOrGet(Pair<String, List<FontDescriptor>> family) {
        Integer hash = this.hashOf((List)family.getSecond());
        // getCollection returns null when no family has this hash yet.
        Collection candidates = this.entries.getCollection(hash);
        if (candidates == null) {
            this.entries.put(hash, family);
            return family;
        } else {
            Iterator iterator = candidates.iterator();

            Pair<String, List<FontDescriptor>> entry;
            do {
                if (!iterator.hasNext()) {
                    this.entries.put(hash, family);
                    return family;
                }

                entry = (Pair)iterator.next();
            } while(!FontResourceUtils.sameFontResources((List)entry.getSecond(), (List)family.getSecond()));

            // Returns the stored pair, not the argument, so callers can detect a duplicate by
            // comparing identity.
            return entry;
        }
    }

    public void clear() {
        this.entries.clear();
    }
}
