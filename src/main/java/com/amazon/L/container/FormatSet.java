/*
 * Groups a book's asset files into every format whose required container types are all present.
 * buildSets first settles each asset's container type and fills its metadata. It then indexes the
 * assets by type and, for each BookFormat, builds a FormatSet from the matching assets in the
 * order that format lists them. Each set holds its own copies of the assets and a property map
 * merged from their metadata, with a TOADENABLED flag added.
 */
package com.amazon.L.container;

import com.amazon.L.container.BookMetadata.ContainerType;
import com.amazon.L.container.BookMetadata.MetadataKey;
import com.g.a.layout.IndexException;
import java.util.Arrays;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class FormatSet {
    /**
     * Each constant lists the container types an input must contain for the format to be built.
     * The array order also fixes the order of a set's assets and which asset's metadata wins in
     * the merged properties.
     */
    public static enum BookFormat {
        MOBI7("MOBI7", new BookMetadata.ContainerType[] {
            ContainerType.NORMAL_MOBI7
        }),
        
        KF8("KF8", new BookMetadata.ContainerType[] {
            ContainerType.NORMAL_KF8
        }),
        
        KF8_HD("KF8_HD", new BookMetadata.ContainerType[] {
            ContainerType.NORMAL_KF8, ContainerType.HD_CONTAINER
        }),
        
        PURGED_KF8_JPEGXR("PURGED_KF8_JPEGXR", new BookMetadata.ContainerType[] {
            ContainerType.PURGED_KF8, ContainerType.JPEGXR_CONTAINER
        }),
        
        PURGED_KF8_SD("PURGED_KF8_SD", new BookMetadata.ContainerType[] {
            ContainerType.PURGED_KF8, ContainerType.SD_CONTAINER
        });
        
        private final String m_stringValue;
        
        private final ContainerType[] m_assetTypes;
        
        private BookFormat(final String stringValue, final ContainerType[] assetTypes) {
            this.m_assetTypes = assetTypes;
            this.m_stringValue = stringValue;
        }
        
        public ContainerType[] getAssetTypes() {
            return this.m_assetTypes;
        }
        
        public String getStringValue() {
            return this.m_stringValue;
        }
    }
    
    BookFormat format;
    
    List<BookMetadata> assets;
    
    Map<MetadataKey, String> properties;
    
    /**
     * Leaves format, assets and properties null; only the private constructor fills them.
     */
    public FormatSet() {}
    
    /**
     * Properties are merged before TOADENABLED is put, so the flag replaces any value an asset had
     * for that key. It is "true" for KF8_HD and both PURGED formats, and "false" for MOBI7 and
     * KF8.
     */
    private FormatSet(final BookFormat format, final List<BookMetadata> assets) {
        this.format = format;
        collectProperties(this.properties = new HashMap<MetadataKey, String>(), assets);
        this.copyAssets(assets, format);
        Boolean enabled = false;
        switch (format) {
            case PURGED_KF8_JPEGXR:
            case PURGED_KF8_SD:
            case KF8_HD: {
                enabled = true;
                break;
            }
            default: {
                break;
            }
        }
        this.properties.put(MetadataKey.TOADENABLED, enabled.toString());
    }
    
    /**
     * Builds new BookMetadata objects instead of keeping the inputs, because one input asset can
     * belong to several sets (the NORMAL_KF8 asset sits in both KF8 and KF8_HD) and each set needs
     * its own include flag.
     */
    private void copyAssets(final List<BookMetadata> assets, final BookFormat format) {
        this.assets = new LinkedList<BookMetadata>();
        for (final BookMetadata asset : assets) {
            // The HD container of a KF8_HD set is marked as not included
            boolean include = true;
            if (ContainerType.HD_CONTAINER == asset.getContainerType() && format == BookFormat.KF8_HD) {
                include = false;
            }
            this.assets.add(new BookMetadata(asset.getContainerType(), asset.getFilePath(), include));
        }
    }
    
    /**
     * Later assets overwrite earlier ones on shared keys, so for KF8_HD a key present in both
     * containers takes the HD_CONTAINER value.
     */
    private static void collectProperties(final Map<MetadataKey, String> properties, final List<BookMetadata> assets) {
        for (final BookMetadata asset : assets) {
            final Map<MetadataKey, String> metadata = asset.getMetadata();
            for (final MetadataKey key : metadata.keySet()) {
                properties.put(key, metadata.get(key));
            }
        }
    }
    
    private static void processAssets(final List<BookMetadata> assets) throws IndexException {
        for (final BookMetadata asset : assets) {
            asset.populateMetadata();
        }
    }
    
    /**
     * Returns null for a null list, and an empty list gives an empty set. Example: assets resolved
     * to NORMAL_KF8 and HD_CONTAINER yield two sets, KF8 and KF8_HD, while MOBI7 and the PURGED
     * formats are skipped for lacking their types.
     */
    public static Set<FormatSet> buildSets(final List<BookMetadata> assets) throws IndexException {
        if (null == assets) {
            return null;
        }
        resolveAssetTypes(assets);
        processAssets(assets);
        final Set<FormatSet> sets = new HashSet<FormatSet>();
        // Types are resolved above before this map is keyed by them. If two assets share a type,
        // the later one replaces the earlier, so only one of them can reach any set.
        final Map<ContainerType, BookMetadata> map = new HashMap<ContainerType, BookMetadata>();
        for (final BookMetadata asset : assets) {
            map.put(asset.getContainerType(), asset);
        }
        final Set<ContainerType> assetTypes = map.keySet();
        for (final BookFormat format : EnumSet.allOf(BookFormat.class)) {
            if (assetTypes.containsAll(Arrays.asList(format.getAssetTypes()))) {
                final List<BookMetadata> formatAssets = new LinkedList<BookMetadata>();
                final ContainerType[] formatAssetTypes = format.getAssetTypes();
                for (final ContainerType formatAssetType : formatAssetTypes) {
                    formatAssets.add(map.get(formatAssetType));
                }
                // FormatSet does not override equals or hashCode, so the HashSet keeps every new
                // set.
                sets.add(new FormatSet(format, formatAssets));
            }
        }
        return sets;
    }
    
    /**
     * Detection from the file path takes priority; the asset's existing type is kept only when
     * detection returns UNKNOWN.
     */
    private static void resolveAssetTypes(final List<BookMetadata> assets) throws IndexException {
        for (final BookMetadata asset : assets) {
            ContainerType containerType = BookMetadata.detectContainerType(asset.getFilePath());
            if (containerType == ContainerType.UNKNOWN) {
                containerType = asset.getContainerType();
            }
            asset.setContainerType(containerType);
        }
    }
    
    public BookFormat getFormat() {
        return this.format;
    }
    
    public List<BookMetadata> getAssets() {
        return this.assets;
    }
    
    public Map<MetadataKey, String> getProperties() {
        return this.properties;
    }
}
