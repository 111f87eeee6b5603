package com.amazon.kcfpositionmapcreator.core;

import com.amazon.kcfpositionmapcreator.errors.ErrorCode;
import com.amazon.kcfpositionmapcreator.errors.PositionMapException;
import com.amazon.kcfpositionmapcreator.kfx.ContentReader;
import com.amazon.kcfpositionmapcreator.kfx.PositionEntry;
import com.amazon.kcfpositionmapcreator.layout.ContentTypeSettings;
import com.amazon.kcfpositionmapcreator.model.ContentType;
import com.amazon.kcfpositionmapcreator.positionmap.DirectPositionMap;
import com.amazon.kcfpositionmapcreator.positionmap.PositionMapWriter;
import com.amazon.kcfpositionmapcreator.positionmap.RangePositionMap;

import java.io.IOException;

import org.apache.log4j.Logger;
import org.json.JSONException;

/**
 * Maps the YJ book onto one MOBI part. The YJ side is walked by the base generator; each YJ
 * entry is matched against the MOBI content that the reader of the subclass gives, and the
 * matched positions go to the map file: position by position for fixed layout books, in runs
 * otherwise. When the combined generator drives the mapping, it hands the pairs in through
 * addMapping and addEntry instead.
 */
public abstract class PositionMapCreator extends BasePositionMapGenerator {

    /** The MOBI file mapped onto. */
    protected final String input;
    protected final PositionMapWriter writer;
    protected final boolean keepImages;
    /** Tolerant mapping: a trailing wildcard and leftover content of one part are accepted. */
    protected final boolean allowTrailingWildcard;
    protected final boolean drainOnExhaustion;

    protected ContentReader reader;
    protected PositionEntry currentEntry;
    protected long currentPosition;
    protected boolean matchedExactly = true;
    protected long lastSrcPosition;
    protected long lastDestPosition;

    private PositionEntry lastEntry;
    /**
     * -1 means nothing has been recorded yet. recordLastOffset then takes currentPosition if it is
     * larger.
     */
    private long lastPosition = -1;
    private int pageNumber = 1;
    /**
     * Holds source position, destination position and a page break flag (0 or 1) for the pair not
     * yet written. It is null when none is pending.
     */
    private long[] pendingMapping;

    protected PositionMapCreator(String book, ContentTypeSettings settings, String sourceFormat,
            String destFormat, String input, String output, boolean keepImages, boolean strict) {
        super(book, settings, false);
        this.input = input;
        this.keepImages = keepImages;
        // The strict argument picks the writer. It is separate from the strict mode of settings,
        // which sets the two flags below.
        this.writer = strict ? new DirectPositionMap(sourceFormat, destFormat, output)
                : new RangePositionMap(sourceFormat, destFormat, output);
        // Both tolerance flags are the opposite of the settings' strict mode.
        this.allowTrailingWildcard = !settings.getStrictMode();
        this.drainOnExhaustion = !settings.getStrictMode();
    }

    protected abstract Logger getLogger();

    /**
     * Whether the MOBI entry takes no part in the map, given the YJ entry still unmatched.
     */
    protected abstract boolean isIgnorable(PositionEntry current, PositionEntry unusedYJContent)
            throws PositionMapException;

    /**
     * Checks the MOBI content left when the YJ content has ended.
     */
    protected abstract void generateMap() throws PositionMapException, JSONException;

    /**
     * Whether the current MOBI entry is a page break.
     */
    protected abstract boolean isPageBreak();

    protected abstract int getVersion();

    /**
     * Opens the reader of the MOBI part and reads its first entry.
     */
    protected abstract void open() throws PositionMapException, IOException;

    protected abstract void close();

    @Override
    protected Logger logger() {
        return getLogger();
    }

    @Override
    protected void loadMobiIterator() throws PositionMapException, IOException {
        open();
    }

    @Override
    protected void onIteratorsLoaded() {
        getLogger().info("Mapping " + input + ", map version " + getVersion());
    }

    @Override
    protected boolean hasPendingContent() {
        // This creator never reports pending content to the base generator.
        return false;
    }

    /**
     * The leading images are matched one by one like the rest of the content.
     */
    @Override
    protected void processImages(int version, long firstImageOffset) {
        getLogger().debug("KFX version " + version + ", first image at " + firstImageOffset);
    }

    /**
     * A leading YJ page break is kept when the MOBI part starts with one too.
     */
    @Override
    protected boolean isPageBreakRequired() {
        // Without a current MOBI entry, isPageBreak is never asked and the result is false.
        return currentEntry != null && isPageBreak();
    }

    /**
     * Writes the mapping handed in last, if there is one.
     */
    @Override
    public void flush() {
        if (pendingMapping != null) {
            // A page break pair is written even when it continues the previous line.
            boolean isPageBreak = pendingMapping[2] != 0;
            if (isPageBreak || shouldEmit(pendingMapping[0], pendingMapping[1], lastSrcPosition,
                    lastDestPosition, getFlags())) {
                emitPosition(pendingMapping[0], pendingMapping[1], isPageBreak);
            }
            // The last positions move on whether or not the pair was written. The next pair is
            // therefore compared against this one.
            lastSrcPosition = pendingMapping[0];
            lastDestPosition = pendingMapping[1];
            pendingMapping = null;
        }
    }

    /**
     * Ends the map at the last YJ offset and saves it. When this creator maps on its own, the MOBI
     * content left over is checked first.
     */
    @Override
    protected void recordLastOffset(long lastOffset) throws PositionMapException {
        try {
            // A creator driven by the combined generator has skipFinalStep set, so the leftover
            // check is skipped there.
            if (!skipFinalStep) {
                generateMap();
            }
            // Writes the last handed-in pair before the map is ended.
            flush();
            // The end position is the further of the reader's current position and the last one
            // handed in.
            writer.finish(lastOffset, Math.max(currentPosition, lastPosition));
            writer.save();
        } catch (IOException e) {
            throw new PositionMapException(ErrorCode.FILE_IO_ERROR, e.getMessage(), e);
        } finally {
            // The reader is closed even when finishing or saving fails.
            close();
        }
    }

    /**
     * Whether the MOBI entry is content the YJ side need not hold: page breaks, hidden content and
     * the kinds the settings pass over.
     */
    protected boolean isSkippable(PositionEntry entry) {
        // A null entry is never skippable.
        if (entry == null) {
            return false;
        }
        ContentType type = entry.getType();
        // Types for which config.supportsFeature is true are passed over as well.
        return ContentType.PAGEBREAK.equals(type) || ContentType.DISPLAY_NONE.equals(type)
                || config.supportsFeature(type);
    }

    /**
     * Whether the combined mapping leaves the MOBI entry out.
     */
    public boolean shouldSkip(PositionEntry entry, PositionEntry unusedYJContent) throws PositionMapException {
        // isIgnorable is asked first and may throw. isSkippable runs only when it returns false.
        return isIgnorable(entry, unusedYJContent) || isSkippable(entry);
    }

    /**
     * Whether the YJ entry is left out of the map.
     */
    public boolean isFiltered(PositionEntry yjEntry) throws PositionMapException {
        return isSkippableContent(yjEntry);
    }

    protected boolean matches(PositionEntry yjEntry, PositionEntry mobiEntry) {
        return yjEntry.isSameAs(mobiEntry);
    }

    protected void recordEntry(PositionEntry entry, long position) {
        // The position is not kept here. addEntry stores it separately through recordPosition.
        lastEntry = entry;
    }

    protected PositionEntry getLastEntry() {
        return lastEntry;
    }

    protected void recordPosition(long position) {
        lastPosition = position;
    }

    public long getLastPosition() {
        return lastPosition;
    }

    /**
     * How far apart the MOBI positions of two neighbouring characters are.
     */
    public long getPositionStep() {
        // One position per character.
        return 1;
    }

    public void setPageNumber(int pageNumber) {
        this.pageNumber = pageNumber;
    }

    /**
     * The number of positions the last matched MOBI entry spans.
     */
    protected int getFlags() {
        // With no matched entry yet, a pair counts as one position.
        return lastEntry == null ? 1 : (int) lastEntry.getTextLength();
    }

    /**
     * A pair is written unless it continues the line of the previous one, as consecutive
     * characters do; entries spanning several positions and running ranges are always written.
     */
    protected boolean shouldEmit(long curSrc, long curDest, long prevSrc, long prevDest, int count) {
        // Example with count 1: previous (10,20) and current (11,21) both moved by 1, so the pair
        // is skipped unless the writer's run length is 2 or more. Current (11,25) moves 5 against
        // 1 and is written.
        return count > 1 || curSrc - prevSrc != curDest - prevDest || writer.getRunLength() >= 2;
    }

    protected void emitPosition(long srcPosition, long destPosition, boolean isPageBreak) {
        writer.addEntry(srcPosition, destPosition, isPageBreak, getFlags());
    }

    /**
     * Hands in a YJ to MOBI pair found by the combined mapping; flush writes it.
     */
    public void addMapping(long srcPosition, long destPosition, boolean isPageBreak) {
        // The previous pending pair is written first, so at most one pair is pending at a time.
        flush();
        pendingMapping = new long[] {srcPosition, destPosition, isPageBreak ? 1 : 0};
    }

    /**
     * Hands in the MOBI entry at the position of the last pair.
     */
    public void addEntry(PositionEntry entry, long position) {
        // Records both the entry and its position, for getFlags and for the end position in
        // recordLastOffset.
        recordEntry(entry, position);
        recordPosition(position);
        // A page break entry here marks the pending pair, so flush writes it regardless of
        // shouldEmit.
        if (pendingMapping != null && ContentType.PAGEBREAK.equals(entry.getType())) {
            pendingMapping[2] = 1;
        }
    }
}
