/*
 * Read access to one book's parsed parts (content index, manifest items, landmarks and spine),
 * plus lookups for special items and two mutators, one setting the cover path and one adding a
 * cover entry to the spine.
 */
package com.amazon.converter.epub.book.api;

import com.amazon.publishing.epub.book.reference.api.Item;
import com.amazon.publishing.epub.book.reference.api.ReferenceQuery;
import com.amazon.publishing.epub.book.manifest.api.Manifest;
import com.amazon.publishing.epub.book.manifest.api.ManifestItem;
import com.amazon.q.b.values.api.TextValue;
import com.amazon.reader.book.navigation.landmark.api.LandmarkSource;
import com.amazon.reader.book.content.index.ContentIndex;
import com.amazon.error.CheckedLoggingException;

public interface Book {
    ContentIndex getResources();

    ReferenceQuery getItems();

    LandmarkSource getNavigation();

    Manifest getSpine();

    TextValue getAuxData();

    String getNavId();

    String getCoverPath();

    Item getNavItem();

    Item getPageMapItem();

    Item getTocItem();

    ManifestItem getCoverItem();

    void setCoverPath(String coverPath);

    void insertCoverItem(int index);

    /**
     * The only lookup declared to throw a checked exception, so callers must handle or propagate
     * it.
     */
    Item getDataNavItem() throws CheckedLoggingException;
}
