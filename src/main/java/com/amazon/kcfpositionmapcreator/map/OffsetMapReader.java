package com.amazon.kcfpositionmapcreator.map;

import com.amazon.kaf.error.KafException;
import com.amazon.kaf.jni.adapters.NativeLibrary;
import com.amazon.kaf.jni.adapters.PropertyList;
import com.amazon.kaf.jni.adapters.PropertyValue;
import com.amazon.kaf.kfx.DocumentSession;
import com.amazon.kaf.kfx.KafRegistry;
import com.amazon.kaf.kfx.Page;
import com.amazon.kaf.kfx.PropertyListApi;
import com.amazon.kaf.kfx.PropertyValueApi;
import com.amazon.kcfpositionmapcreator.errors.ErrorCode;
import com.amazon.kcfpositionmapcreator.errors.PositionMapException;
import com.amazon.kcfpositionmapcreator.model.PropertyKey;
import com.amazon.yj.layout.range.OffsetRange;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * A helper class used by the position_map_creator that processes the jg_offset_map.
 */
public class OffsetMapReader {
    // Result of the last successful lookup; returned again when a lookup finds no entry
    private long defaultValue = 0;
    private KafRegistry offsetMapProperty;
    private KafRegistry offsetProperty;
    private KafRegistry sourceIdProperty;

    /**
     * Parsed ranges are cached per Page. Because the map holds its keys weakly, an entry lasts
     * only while its Page is still referenced elsewhere.
     */
    private Map<Page, List<OffsetRange>> cache = new WeakHashMap<Page, List<OffsetRange>>();

    private static final int DEFAULT_INDEX = 0;
    private static final int FIRST_INDEX = 0;
    private static final int NOT_FOUND_INDEX = -1;
    private static final int INSERTION_ADJUST = 2;

    /**
     * Forgets the ranges read so far and the result of the last lookup.
     */
    public void clear() {
        cache.clear();
        defaultValue = 0;
    }

    /**
     * Creates the property keys for offsetMap, offset and
     * AMZN_SRC_ID
     * 
     * @throws PositionMapException
     */
    public void load() throws PositionMapException {
        try {
            DocumentSession documentSession = NativeLibrary.getInstance()
                    .getBookFactory();
            this.offsetMapProperty = documentSession.createNode(
                    PropertyKey.OFFSET_MAP.getNamespace(),
                    PropertyKey.OFFSET_MAP.getName());
            this.offsetProperty = documentSession.createNode(
                    PropertyKey.OFFSET.getNamespace(),
                    PropertyKey.OFFSET.getName());
            this.sourceIdProperty = documentSession.createNode(
                    PropertyKey.AMZN_SRC_ID.getNamespace(),
                    PropertyKey.AMZN_SRC_ID.getName());

        } catch (final KafException ex) {
            throw new PositionMapException(ErrorCode.YJSDK_ERROR,
                    "Unable to initialize namespaced properties.");
        } catch (final UnsatisfiedLinkError ex) {
            throw new PositionMapException(ErrorCode.YJSDK_ERROR,
                    "Unable to get sdk instance.");

        }
    }

    /**
     * Advanced query on the jg_offset_map
     * 
     * @param page
     * @param position
     * @return the source id value for the position
     * @throws PositionMapException
     */
    public long lookupOffset(final Page page, final long position)
            throws PositionMapException {
        final PropertyValueApi offsetValue = page
                .getItem(this.offsetMapProperty);
        if (offsetValue == null) {
            return this.defaultValue;
        }
        int rangeIndex = DEFAULT_INDEX;
        try {
            final List<OffsetRange> ranges = getEntries(page, offsetValue);

            // Subtracting the offsets assumes they are close enough that the difference does not
            // overflow an int.
            final Comparator<OffsetRange> comparator = ((OffsetRange x,
                    OffsetRange y) -> x.getOffset() - y.getOffset());

            // The position is cast to int, so a position larger than Integer.MAX_VALUE wraps
            // around. Only the offset matters for the comparison, so 0 is just a placeholder
            // value.
            rangeIndex = Collections.binarySearch(ranges, new OffsetRange(
                    (int) position, 0), comparator);

            // On an exact match, the source id of that range is used.
            if (rangeIndex >= FIRST_INDEX) {
                this.defaultValue = ranges.get(rangeIndex).getValue();
            } else if (rangeIndex != NOT_FOUND_INDEX) {
                /*
                 * binarySearch returned -(insertionPoint) - 1, so
                 * -(x + 2) is the index of the entry just before the
                 * insertion point.
                 */
                final int predecessorIndex = -(rangeIndex + INSERTION_ADJUST);
                this.defaultValue = ranges.get(predecessorIndex).getValue();
            }
            ((PropertyValue) offsetValue).dispose();

        } catch (final KafException exception) {
            throw new PositionMapException(ErrorCode.YJSDK_ERROR,
                    "Unable to retrieve container properties.");
        }
        return this.defaultValue;
    }

    /**
     * It's presumed that the underlying property is sorted by offset,
     * so it is not re-sorted here.
     * 
     * @param page
     * @param offsetMap
     * @return the offset entries of the page
     * @throws KafException
     */
    private List<OffsetRange> getEntries(final Page page,
            final PropertyValueApi offsetMap) throws KafException {
        if (this.cache.containsKey(page)) {
            return this.cache.get(page);
        }

        final List<OffsetRange> originalValues = new ArrayList<OffsetRange>();
        for (final PropertyValueApi item : offsetMap.getListItems()) {
            final PropertyListApi currentItem = item.asPropertyList();
            final int offset = currentItem.getValue(this.offsetProperty).getInt();
            final int value = currentItem.getValue(this.sourceIdProperty).getInt();
            originalValues.add(new OffsetRange(offset, value));
            ((PropertyList) currentItem).dispose();
            ((PropertyValue) item).dispose();
        }
        // The list is stored as unmodifiable because the same list is shared with every later
        // lookup on this page.
        final List<OffsetRange> unmodifiableValues = Collections
                .unmodifiableList(originalValues);

        this.cache.put(page, unmodifiableValues);
        return unmodifiableValues;
    }
}
