package com.amazon.kcfpositionmapcreator.kfx;

import com.amazon.book.model.EntryChanges;
import com.amazon.book.model.NonTextSpan;
import com.amazon.book.model.TextContentSpan;
import com.amazon.book.model.TextSpan;
import com.amazon.adapter.epub2.MetricName;
import com.amazon.adapter.epub2.MetricsProvider;
import com.amazon.adapter.epub2.MetricsRecorder;
import com.amazon.document.model.enums.ChangeType;
import com.amazon.document.model.enums.GraphicType;
import com.amazon.document.model.enums.TextClass;
import com.amazon.kaf.error.KafException;
import com.amazon.kaf.kfx.DocumentModel;
import com.amazon.kaf.kfx.DocumentStore;
import com.amazon.kaf.kfx.OffsetType;
import com.amazon.kaf.kfx.Page;
import com.amazon.kaf.kfx.PositionApi;
import com.amazon.kaf.kfx.PropertyValueApi;
import com.amazon.kaf.kfx.ReadingOrderApi;
import com.amazon.kaf.kfx.SectionApi;
import com.amazon.kaf.kfx.SlotMap;
import com.amazon.kaf.kfx.StyleEnums;
import com.amazon.kcflocationmap.book.BookMetadataUtils;
import com.amazon.kcfpositionmapcreator.errors.ErrorCode;
import com.amazon.kcfpositionmapcreator.errors.PositionMapException;
import com.amazon.kcfpositionmapcreator.impl.PositionMapImpl;
import com.amazon.kcfpositionmapcreator.map.OffsetMapReader;
import com.amazon.kcfpositionmapcreator.map.PositionMap;
import com.amazon.kcfpositionmapcreator.util.ContentHelpers;
import com.amazon.kcfpositionmapcreator.model.ContentType;
import com.amazon.kcfpositionmapcreator.model.PositionMapFormat;
import com.amazon.ion.IonValue;
import com.amazon.ion.system.IonSystemBuilder;
import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.dataformat.ion.IonObjectMapper;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.Validate;
import org.apache.log4j.Logger;

/**
 * The YJ implementation of the {@link ContentReader} class that iterates over a
 * KFX file to derive the position map for that file.
 * <p/>
 * The iteration ends when there is no more node to iterate over.
 */
public class KfxPositionMapIterator implements ContentReader {
    /** Logger */
    private static final Logger log = Logger.getLogger(KfxPositionMapIterator.class);

    private static final String KDF_EXTENSION = ".kdf";

    /** File path for the YJ file. */
    private final String filePath;

    /** Whether to skip refreshing the position info. */
    private final boolean skipPositionRefresh;

    /** Internal SDK instance used for iteration. */
    private DocumentModel book;

    /** Iterator over the positions of the book. */
    PositionMapIterator iterator;

    /**
     * Cached section and cover position so we don't need to calculate it every
     * time.
     */
    private long coverSectionId;

    private long coverPosition;

    /** Number of dual covers removed. */
    private int version;

    /** Marker used to keep a track of the current state of metadata. */
    private PositionEntry currentMarker;

    /** Set once next() has returned null. */
    private boolean exhausted;

    /** Content changes keyed by entry key. */
    private Map<String, PositionMap> contentChanges;

    /** True if aux data is symbol name based and false if id based */
    private boolean isSymNameBased;

    /** Change tracker handed to the position iterator. */
    private OffsetMapReader changeTracker;

    /** Flag read from the book's dictionary metadata. */
    private boolean fixedLayout = false;

    /** Used to record metrics for this class. */
    protected MetricsRecorder metrics;

    /**
     * The json deserializer instance, initialized only once.
     */
    private static final IonObjectMapper deserializer = new IonObjectMapper();

    /**
     * Creates this KFX position map iterator.
     *
     * @param filePath
     *        the path to the KFX file for which to generate the positions
     * @throws PositionMapException
     *         error in generating positions
     */
    public KfxPositionMapIterator(String filePath) throws PositionMapException {
        this(filePath, false);
    }

    /**
     * Creates this KFX position map iterator.
     * @param filePath the file path
     * @param skipPositionRefresh skip position refresh
     * @throws PositionMapException if any error occurs
     */
    public KfxPositionMapIterator(String filePath, boolean skipPositionRefresh)
            throws PositionMapException {
        Validate.notBlank(filePath, "KFX file path cannot be null");
        this.filePath = filePath;
        this.skipPositionRefresh = skipPositionRefresh;
        // A coverPosition of -1 means no cover page template was found; it stays -1 unless close()
        // resolves a cover section.
        coverPosition = -1;
        version = 0;
        currentMarker = null;
        contentChanges = new HashMap<String, PositionMap>();
        isSymNameBased = false;
        // Initialize SDK.
        book = BookHelper.openBook(this.filePath, this.skipPositionRefresh);
        fixedLayout = BookHelper.isDictionary(book);

        changeTracker = new OffsetMapReader();
        changeTracker.load();

        metrics = MetricsProvider.getMetrics(MetricName.POSMAP_METRICS_PREFIX);

        // close() does the one-time setup here, not a release: it reads the cover section id, the
        // cover position, the removed-dual-cover count and the content changes. It must run before
        // the PositionMapIterator is built, because coverSectionId, contentChanges and
        // isSymNameBased are all passed to it and must already be filled in.
        close();

        // The iterator gets the same contentChanges map and changeTracker instances that close()
        // just filled, so it sees every change entry loaded from the aux data.
        iterator = new PositionMapIterator(book, coverSectionId, contentChanges, isSymNameBased,
                                    changeTracker, skipPositionRefresh);
    }

    public boolean hasMore() {
        // True until next() has handed out null, the end of the content. The iterator's
        // isFinished() tells only whether the story visited last is PDF backed.
        return !exhausted;
    }

    public long getCoverPosition() {
        return coverPosition;
    }

    @Override
    public void close() throws PositionMapException, UnsatisfiedLinkError {
        log.info("KFX iterator is being initialized for " + filePath);

        try {
            // Fetch cover details:
            SectionApi coverSection = BookMetadataUtils.findCoverPageTemplate(book);
            if (coverSection != null) {
                coverSectionId = coverSection.getId();
                // Assumes the cover section's container has at least one child and that the first
                // child is a Page. A section with no children fails here with an index error, not
                // with a PositionMapException.
                Page template = ContentHelpers.getSectionContainer(coverSection).getChildren().get(0);
                // Offset 0 anchors the position at the very start of the cover template, so
                // coverPosition is the index of the cover's first position.
                OffsetType offsetType = book.getCatalog().createOffset(0L);

                PositionApi position = book.getCatalog().createPosition(template.getAnchor(), offsetType);
                coverPosition = book.getIndex().getPositionIndex(position);
            }

            // Get cover removed version:
            version = BookMetadataUtils.getNumDualCoversRemoved(book);
            log.info("KFX iterator is initialized for " + filePath);

        } catch (KafException ke) {
            throw new PositionMapException(ErrorCode.BAD_YJ_FILE, "Could not get cover section details from book", ke);
        }

        // Fetch content changes:
        changeTracker.clear();
        try {
            SlotMap metadataSection = getConversionSection();
            // When there is no Conversion namespace, no content changes are loaded and
            // isSymNameBased stays false.
            if (metadataSection != null) {
                loadContentChanges(metadataSection);
            }
        } catch (KafException ke) {
            throw new PositionMapException(ErrorCode.BAD_YJ_FILE, "Could not get modifedcontentinfo from aux data", ke);
        }

        // Refresh position info for KDF books:
        if (!skipPositionRefresh && filePath.endsWith(KDF_EXTENSION)) {
            refreshBookPositionInfo();
        }
    }

    /**
     * Refreshes the position info of every section listed in the book's
     * reading order.
     * @throws PositionMapException  if any error occurs
     */
    private void refreshBookPositionInfo() throws PositionMapException {
        try {
            // Assumes the first fragment is the reading order; any other type fails the cast. That
            // failure is caught below and reported as a refresh failure.
            ReadingOrderApi readingOrder = book.getAllNodes().get(0);

            for (String id : readingOrder.getNamespacedKeys()) {
                long sectionId = book.getIdOf(id);
                SectionApi section = book.getSymbolTable().getSectionById(sectionId);
                // Positions are refreshed one section at a time, in reading order. The first
                // failure records the REFRESH_POSITION_MAP_FAILED metric and stops the loop.
                book.getIndex().refreshPositions(section.getId());
            }
        } catch (Exception e) {
            metrics.setValue(MetricName.REFRESH_POSITION_MAP_FAILED, 1.0);
            throw new PositionMapException(ErrorCode.BAD_YJ_FILE, "Failed to Refresh Book Position Info", e);
        }
    }


    /**
     * Get the Conversion SlotMap of the book.
     *
     * @return SlotMap, null if auxiliary data is absent
     * @throws KafException if any error occurs
     */
    private SlotMap getConversionSection() throws KafException {
        DocumentStore docStore = book.getSymbolTable();
        // Looks up the Conversion namespace node under the store root and returns its slot map. A
        // null result means the book has no auxiliary data.
        return docStore.getSymbolTable(docStore.getRoot().find(StyleEnums.NamespaceKind.Conversion));
    }

    @Override
    public void rewind() throws PositionMapException {
        // KFX iterator does not implement rewind().
    }

    @Override
    public PositionEntry next() throws PositionMapException {
        // Any number of SKIP markers in a row are passed over. A null result means the iterator is
        // exhausted, and peek() will then return null as well.
        currentMarker = iterator.nextPosition();
        // Skip markers that do not represent content.
        while (currentMarker != null && currentMarker.getType() == ContentType.SKIP) {
            currentMarker = iterator.nextPosition();
        }
        exhausted = currentMarker == null;
        return currentMarker;
    }

    @Override
    public long getPosition() throws PositionMapException {
        return iterator.getPosition();
    }

    @Override
    public Integer getOffset() throws PositionMapException {
        // KFX positions are not measured in character bytes, so asking for an offset always
        // throws.
        throw new PositionMapException(ErrorCode.UNSUPPORTED_CHAR_BYTES,
                                        "Unsupported char byte calculation for KFX file");
    }

    @Override
    public Integer getIndex() throws PositionMapException {
        throw new PositionMapException(ErrorCode.UNSUPPORTED_CHAR_BYTES,
                "Unsupported char byte calculation for KFX file");
    }

    public int getVersion() {
        return version;
    }

    public OffsetMapReader getChangeTracker() {
        return changeTracker;
    }

    @Override
    public PositionEntry peek() {
        // Returns the last marker that next() handed out, without moving forward. Before the first
        // call to next() it returns null.
        return currentMarker;
    }

    @Override
    public PositionEntry realign(PositionEntry srcMarker, PositionEntry candidateMarker, long sourcePosition,
            long candidatePosition) {
        // Not supported.
        return null;
    }

    @Override
    public PositionEntry findMatch(PositionEntry matchThis) {
        // Not supported.
        return null;
    }


    @SuppressWarnings("unchecked")
    private void loadContentChanges(SlotMap conversionSlots) throws PositionMapException, KafException {
        // get modifiedContentInfo property from conversionSlots:
        PropertyValueApi modifiedContentInfo =
                                     conversionSlots.getSlot(book.getBackup().forName("ModifiedContentInfo"));
        // Without ModifiedContentInfo, isSymNameBased is left unread and stays false.
        if (modifiedContentInfo == null) {
            return; // no aux data present
        }

        // get IsSymNameBased property from conversionSlots:
        PropertyValueApi isSymNameBased_ = conversionSlots.getSlot(book.getBackup().forName("IsSymNameBased"));
        if (isSymNameBased_ != null) {
                isSymNameBased = isSymNameBased_.getBoolean();
        }

        try {
            TypeReference<Map<String, EntryChanges>> ref =
                                             new TypeReference<Map<String, EntryChanges>>() {};
            IonValue value = IonSystemBuilder.a().k().c(modifiedContentInfo.getBytes(book));
            Map<String, EntryChanges> contentChangeInfo = deserializer.readValue(value, ref);

            for (Map.Entry<String, EntryChanges> entry : contentChangeInfo.entrySet()) {
                String currKey = entry.getKey();
                EntryChanges currentEntryChanges = entry.getValue();
                List<TextSpan> addContentChanges = currentEntryChanges.getAddedEntries();
                List<TextSpan> removeContentChanges = currentEntryChanges.getRemovedEntries();

                // create list of PosEntries
                PositionMap currentChanges = new PositionMapImpl(currKey);
                // REMOVED markers are added before ADDED markers, and then sort() puts all of them
                // in order. The order among markers that share an offset then depends on how the
                // map sorts.
                addChangeMarkers(removeContentChanges, currentChanges, ChangeType.REMOVED);
                addChangeMarkers(addContentChanges, currentChanges, ChangeType.ADDED);
                currentChanges.sort();

                // put entryChange PosEntries in contentChanges local var map
                contentChanges.put(currKey, currentChanges);
            }
        } catch (IOException e) {
            throw new PositionMapException(ErrorCode.BAD_YJ_FILE, "Could deserialize modified content info from aux data", e);
        }
    }

    /**
     * Takes a list of TextSpans (either removed content or
     * added content) and adds them to a PositionMap
     *
     * @param changes The list of changes
     * @param currentChanges The position map to put the changes in
     * @param changeType ChangeType adjustment of the position
     */
    private void addChangeMarkers(List<TextSpan> changes, PositionMap currentChanges, ChangeType changeType) {
        for (TextSpan change : changes) {
            // convert removed/added TextContentSpan into PosEntries
            if (TextClass.TEXT.equals(change.getSpanType())) {
                int offset = change.getOffset();
                String text = ((TextContentSpan) change).getContent();
                for (int index = 0; index < text.length(); index++) {
                    // add one position entry for each char in the text
                    String nextChar = "" + text.charAt(index);
                    // Every character of a removed span goes at the span's starting offset,
                    // because removed text takes up no position in the current content. For
                    // example, removing "abc" at offset 10 adds three entries, all at 10.
                    if (ChangeType.REMOVED.equals(changeType)) {
                        currentChanges.addItem(offset, new PositionEntry(
                                PositionMapFormat.YJCANONICAL, ContentType.TEXT, nextChar, changeType.ordinal()));
                    }
                    // Added characters take consecutive offsets. For example, adding "abc" at
                    // offset 10 puts the characters at 10, 11 and 12.
                    if (ChangeType.ADDED.equals(changeType)) {
                        currentChanges.addItem(offset + index, new PositionEntry(
                                PositionMapFormat.YJCANONICAL, ContentType.TEXT, nextChar, changeType.ordinal()));
                    }
                }
            }
            if (TextClass.NONTEXT.equals(change.getSpanType())) {
                int offset = change.getOffset();
                // A non-text span adds one marker with empty text, and only when its subtype is
                // IMAGE or SVG. Any other subtype adds nothing.
                if (GraphicType.IMAGE.equals(((NonTextSpan) change).getSubtype())) {
                    currentChanges.addItem(offset, new PositionEntry(
                            PositionMapFormat.YJCANONICAL, ContentType.IMAGE, "", changeType.ordinal()));
                }
                if (GraphicType.SVG.equals(((NonTextSpan) change).getSubtype())) {
                    currentChanges.addItem(offset, new PositionEntry(
                            PositionMapFormat.YJCANONICAL, ContentType.SVG, "", changeType.ordinal()));
                }
            }
        }
    }

    /**
     * Returns the flag read from the book's dictionary metadata.
     *
     * @return boolean
     */
    public boolean isFixedLayout() {
        return fixedLayout;
    }

    /**
     * Getter for the depth (or number of offsets we'll need) of our PositionMapIterator.
     *
     * @return iterator.getDepth()
     */
    public int getOffsetCount() {
        // The depth reported by the iterator is the number of offsets each position needs.
        return iterator.getDepth();
    }
}
