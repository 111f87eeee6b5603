/*
 * Removes duplicate font resources from a DocumentModel and maps family names onto a surviving
 * equivalent. removeDuplicateFonts must run first: it groups resources by lower-cased family name
 * and drops resources repeated within a family. It then offers each family to a FontFamilyCache
 * and removes every resource of a family whose resource set matches one already cached.
 * resolveFontFamily later asks the same cache which family name stands for a given one.
 */
package com.amazon.f.fontcache;

import com.amazon.adapter.epub2.MetricName;
import com.amazon.adapter.epub2.MetricsRecorder;
import com.amazon.f.fontutil.FontResourceUtils;
import com.amazon.reflow.layout.DocumentModel;
import com.amazon.content.resource.FontDescriptor;
import com.amazon.kfx.features.Pair;

import lombok.NonNull;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public final class FontFamilyDeduplicator {
    private final DocumentModel document;
    private final MetricsRecorder listener;
    private final FontFamilyCache cache;
    /**
     * Maps a lower-cased family name to its distinct resources; it stays null until
     * removeDuplicateFonts assigns it, so resolveFontFamily depends on that call.
     */
    Map<String, List<FontDescriptor>> fontFamilies;

    public FontFamilyDeduplicator(@NonNull DocumentModel aYJDocument, MetricsRecorder calculator) {
        if (aYJDocument == null) {
            throw new NullPointerException("aYJDocument is marked non-null but is null");
        } else {
            this.document = aYJDocument;
            this.listener = calculator;
            this.cache = new FontFamilyCache(this);
        }
    }

    public String resolveFontFamily(@NonNull String fontFamily) {
        if (fontFamily == null) {
            throw new NullPointerException("fontFamily is marked non-null but is null");
        } else {
            // Keys are lower-cased, so a name with capitals finds no entry and is returned
            // unchanged.
            List resources = (List)this.fontFamilies.get(fontFamily);
            if (resources == null) {
                return fontFamily;
            } else {
                Pair<String, List<FontDescriptor>> pair = Pair.of(fontFamily, resources);
                // Example: if families "serif" and "body" hold the same single resource and
                // "serif" reached the cache first, resolving "body" returns "serif".
                return this.cache.addOrGet(pair).getFirst();
            }
        }
    }

    /**
     * Only the cache is emptied; fontFamilies keeps its entries.
     */
    public void clear() {
        this.cache.clear();
    }

    public void removeDuplicateFonts() {
        boolean fixed = false;
        List<FontDescriptor> resourcesList = this.document.getFontResources();
        this.fontFamilies = new HashMap();
        Iterator iterator = resourcesList.iterator();

        String family;
        List<FontDescriptor> resources;
        FontDescriptor resource;
        while(iterator.hasNext()) {
            resource = (FontDescriptor)iterator.next();
            family = resource.getFamily().toLowerCase();
            if (this.fontFamilies.containsKey(family)) {
                resources = (List)this.fontFamilies.get(family);
                // A resource with the same stretch, style, weight and path as one already in this
                // family is removed from the document and not added again.
                if (FontResourceUtils.containsFontResource(resources, resource)) {
                    this.document.removeFontResource(resource);
                } else {
                    resources.add(resource);
                }
            } else {
                resources = new ArrayList();
                resources.add(resource);
                this.fontFamilies.put(family, resources);
            }
        }

        // Of two equal families, the one kept is whichever HashMap iteration reaches first, since
        // the cache keeps the first family offered.
        iterator = this.fontFamilies.entrySet().iterator();

        while(iterator.hasNext()) {
            Map.Entry entry = (Map.Entry)iterator.next();
            Pair<String, List<FontDescriptor>> pair = Pair.of((String) entry.getKey(), (List<FontDescriptor>) entry.getValue());
            // another family with the same resources is already cached
            if (this.cache.addOrGet(pair) != pair) {
                fixed = true;
                Iterator resourceIterator = ((List)entry.getValue()).iterator();

                while(resourceIterator.hasNext()) {
                    FontDescriptor fontResource = (FontDescriptor)resourceIterator.next();
                    this.document.removeFontResource(fontResource);
                }
            }
        }

        if (this.listener != null) {
            // The flag reports whether any whole family was removed; repeats within one family do
            // not set it.
            this.listener.setFlag(MetricName.DUPLICATE_FONT_FAMILIES_FIXED, fixed);
        }

    }
}
