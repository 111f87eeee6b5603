/*
 * Declares the operations on a book's annotation resources: listing, renaming, removing,
 * converting to AnnotationData, looking up by entry and a read-only check. Its static factory
 * builds a MobiAnnotationFile from a key.
 */
package com.g.a.layout;

import com.calladex.mobi.MobiHeader;
import com.app.core.log.Logger2;
import com.g.a.mobi.PdbStore;

public abstract class MetaDataCollection {

    protected MetaDataCollection() {
        super();
    }

    public abstract Resource[] getResources();

    public abstract boolean setAnnotationText(Resource oldResource, String newName);

    public abstract boolean removeAnnotation(Resource resource);

    public abstract AnnotationData toBookmarkData(Resource resource);

    /**
     * MobiHeader splits the key into a number and a prefix. A NumberFormatException or a null
     * prefix is logged and returns null, so callers must check the result for null.
     */
    public static MetaDataCollection createMetaData(PdbStore pdbFactory,
            String bookTitle, String key) {
        int flags = 0;
        String guidPrefix = "";
        try {
            flags = MobiHeader.parseGuidValue(key);
            guidPrefix = MobiHeader.stripGuidSuffix(key);
        } catch (NumberFormatException e) {
            Logger2.logException(Logger2.LEVEL_ERROR, "invalid GUID", e);
            return null;
        }
        if (guidPrefix == null) {
            Logger2.log(Logger2.LEVEL_ERROR, "invalid GUID");
            return null;
        }
        return new MobiAnnotationFile(pdbFactory, bookTitle, flags,
                guidPrefix);
    }

    public abstract Resource getResourceByEntry(AnnotationData entry);

    public abstract boolean findResourceEntry(AnnotationData entry);

    public abstract boolean isReadOnly();
}
