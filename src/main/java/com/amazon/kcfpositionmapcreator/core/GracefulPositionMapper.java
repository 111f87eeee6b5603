/*
 * Builds MOBI7 and MOBI8 position mappings for YJ content, one source-id bracket per call, and
 * tolerates text that differs between the three streams. createPositionMap reads YJ entries up to
 * a source-id bound, brackets M8 and then M7 to the same bound (or brackets M7 by pagebreak
 * count), aligns the collected texts code point by code point and writes the result through
 * writeAligned. createPositionMapSequential brackets M7 first, aligns each stream with YJ through
 * their longest common substring in writeTextAligned, and can switch to a YJ-to-M7-only loop when
 * M8 runs out. The bracket helpers share bracketLength, so callers read it right after each
 * bracket call and before the next one, which resets it. The mappedLength and skippedLength
 * counters build up across calls and feed computeMappedPercent.
 */
package com.amazon.kcfpositionmapcreator.core;

import com.amazon.adapter.epub2.MetricName;
import com.amazon.adapter.epub2.MetricsProvider;
import com.amazon.adapter.epub2.MetricsRecorder;
import com.amazon.conversion.errors.MessageCode;
import com.amazon.kcfpositionmapcreator.diff.CommonSubstring;
import com.amazon.kcfpositionmapcreator.diff.PositionMapDiff;
import com.amazon.kcfpositionmapcreator.errors.ErrorCode;
import com.amazon.kcfpositionmapcreator.errors.PositionMapException;
import com.amazon.kcfpositionmapcreator.kfx.ContentReader;
import com.amazon.kcfpositionmapcreator.kfx.PositionEntry;
import com.amazon.kcfpositionmapcreator.model.ContentType;
import com.amazon.kcfpositionmapcreator.model.PositionMapFormat;
import com.amazon.logging.Logger2;
import com.amazon.logging.MessageLoaderFactory;
import com.amazon.kfx.features.Pair;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.apache.commons.lang.StringUtils;

/**
 * Maps YJ positions onto the MOBI7 and MOBI8 position maps, tolerating content that differs
 * between the three streams.
 */
public class GracefulPositionMapper {
    /**
     * Sinks that receive mappings and entries; mobi7Sink also decides which YJ entries are
     * filtered out for both streams.
     */
    private final Mobi7OffsetMapCreator mobi7Sink;
    private final Mobi8OffsetMapCreator m8Sink;

    /**
     * Readers that are peeked and advanced in place, so each call continues where the previous
     * call stopped.
     */
    private final ContentReader yjSource;
    private final ContentReader mobi7Source;
    private final ContentReader m8Source;

    /**
     * Content length counted as not mapped: added by updateCounters and drainSource, and read by
     * computeMappedPercent.
     */
    private long mappedLength;
    /**
     * YJ length not covered by common text; computeMappedPercent subtracts it from the player
     * content length.
     */
    private long skippedLength;
    /**
     * Text length of the entries collected by the latest bracket; accept adds to it and each
     * bracket call first sets it to zero.
     */
    private long bracketLength;
    private MetricsRecorder metrics;
    /**
     * Highest YJ position consumed so far across all calls, kept as a running maximum.
     */
    private long lastEndPosition;



    /**
     * Collected bracket texts; each create call replaces them. Inside the YJ loops a local String
     * named yjText shadows the field, which is why the field is written as this.yjText there.
     */
    private StringBuilder mobi7Text = new StringBuilder();
    private StringBuilder m8Text = new StringBuilder();
    private StringBuilder yjText = new StringBuilder();

    private static final Logger2 log = MessageLoaderFactory.getInstance();
    private static final String SPACE = " ";


    // Upper bound on the entries collected for a single bracket.
    private static final int MAX_ENTRIES = 25000;

    // Metrics for the ordinal (pagebreak-count) M7 bracketing. See bracketByPagebreakOrdinal.
    // - MODE: a run needed ordinal M7 bracketing.
    // - SHORTFALL: M7 ran out of pagebreaks before consuming the expected count.
    private static final String ORDINAL_PAGE_MODE_METRIC = "GracefulPosMapM7OrdinalPageMode";
    private static final String ORDINAL_PAGE_SHORTFALL_METRIC = "GracefulPosMapM7OrdinalPageShortfall";

    // True for PDF-backed fixed-layout books. Consulted only as part of the gate for ordinal
    // (pagebreak-count) M7 bracketing.
    private final boolean pdfBackedFixedLayout;

    public GracefulPositionMapper(final Mobi7OffsetMapCreator mobi7Sink,
                                  final Mobi8OffsetMapCreator m8Sink,
                                  final ContentReader yjSource,
                                  final ContentReader mobi7Source,
                                  final ContentReader m8Source,
                                  final boolean pdfBackedFixedLayout) {
        this.mobi7Sink = mobi7Sink;
        this.m8Sink = m8Sink;
        this.yjSource = yjSource;
        this.mobi7Source = mobi7Source;
        this.m8Source = m8Source;
        this.pdfBackedFixedLayout = pdfBackedFixedLayout;
        this.mappedLength = 0l;
        this.skippedLength = 0l;
        // Metrics come from the provider under the position-map prefix; recordElapsed and the
        // ordinal-mode flags write to them.
        this.metrics = MetricsProvider.getMetrics(MetricName.POSMAP_METRICS_PREFIX);
        this.lastEndPosition = 0l;
    }

    /**
     * Turns alignment pairs into mappings. Each pair holds an index into sPositions (YJ) and an
     * index into dPositions (destination), with -1 on a side that has no match. fragments is
     * rewritten in place from indices to positions, so rawFragments keeps the original destination
     * indices, which are needed to look up entries and dPositions for common pairs.
     */
    private void writeAligned(PositionMapCreator acceptor, List<Pair<Long, Long>> fragments, List<Long> sPositions, List<Long> dPositions, List<PositionEntry> entries, Long limitPos, boolean hasMoreForSrc) throws PositionMapException, org.json.JSONException {
        List<Boolean> nonCommon = new ArrayList<>();
        List<Pair<Long, Long>> rawFragments = new ArrayList<>(fragments);
        for (Pair<Long,Long> pair : fragments)
        {
            long startIndex = pair.getFirst();
            long endIndex = pair.getSecond();
            if (startIndex == -1 || endIndex == -1)
                nonCommon.add(true);
            else
                nonCommon.add(false);
        }
        // A negative limitPos means the destination stream is exhausted. The cap then becomes the
        // destination position of the last common pair; for example, if the last common pair is
        // (5,7) and dPositions[7] is 120, limitPos becomes 120. If no pair is common, it stays
        // negative.
        if(limitPos < 0)
        {
            for (int i=fragments.size()-1; i>=0; i--)
            {
                if (!nonCommon.get(i))
                {
                    limitPos = dPositions.get(fragments.get(i).getSecond().intValue());
                    break;
                }
            }
        }
        // With no further destination entries, or with an empty list, only pairs matched on both
        // sides are translated to positions. One-sided pairs keep their raw -1 index, so the write
        // loop below skips them.
        if (!hasMoreForSrc || dPositions.size() <= 0 || sPositions.size() <= 0)
        {
            for (int i=0; i < fragments.size(); i++)
            {
                long srcId = fragments.get(i).getFirst();
                long dstId = fragments.get(i).getSecond();
                srcId = srcId != -1 ? sPositions.get((int)srcId) : srcId;
                dstId = dstId != -1 ? dPositions.get((int)dstId) : dstId;
                if (srcId != -1 && dstId != -1)
                     fragments.set(i, Pair.of(srcId, dstId));
            }
        }
        else
        {
            // srcId carries the last YJ position forward, so a pair with no YJ side takes the YJ
            // position of the pair before it. A pair with no destination side gets -1 here and is
            // filled in by the gap loop.
            long srcId = sPositions.get(0);
            for (int i=0; i < fragments.size(); i++)
            {
                srcId = fragments.get(i).getFirst() != -1 ? sPositions.get(fragments.get(i).getFirst().intValue()) : srcId;
                long dstId = fragments.get(i).getSecond() != -1 ? dPositions.get(fragments.get(i).getSecond().intValue()) : -1;
                fragments.set(i, Pair.of(srcId, dstId));
            }
            int prevNcommon = 0;
            int nCommon = 0;
            // A leading pair with no destination is anchored to the first destination position, so
            // the gap fill has a start value.
            if (!fragments.isEmpty() && fragments.get(0).getSecond() == -1)
            {
                srcId =  fragments.get(0).getFirst();
                long dstId = dPositions.get(0);
                fragments.set(0, Pair.of(srcId, dstId));
            }
            // Each pass skips a run of non-common pairs. It then gives the pairs between the
            // previous common pair and the next one consecutive destination positions, capped at
            // the next common pair's destination (or at limitPos at the end). Example: common dst
            // 40, two gaps, common dst 42 gives 41 and then min(42,42)=42.
            while(nCommon < fragments.size())
            {
                int blockStart = nCommon;
                while(nCommon < fragments.size() && nonCommon.get(nCommon))
                {
                    nCommon++;
                }
                long nextDstId = fragments.get(prevNcommon).getSecond();
                long dstLimitPos = 0L;
                if (nCommon == fragments.size())
                    dstLimitPos = limitPos;
                else
                    dstLimitPos = Math.min(fragments.get(nCommon).getSecond(), limitPos);
                for (int index=prevNcommon+1; index < nCommon; index++)
                {
                    long currentSrcId = fragments.get(index).getFirst();
                    nextDstId = Math.min(nextDstId+1, dstLimitPos);
                    fragments.set(index, Pair.of(currentSrcId, nextDstId));
                }
                prevNcommon = nCommon;
                // No non-common fragments were consumed: step past the current one.
                if (nCommon == blockStart)
                    nCommon++;
            }
        }
        // The repeat and continuation test compares each pair with the previous translated pair,
        // even when that pair was itself skipped. The continuation step comes from the sink's
        // getPositionStep.
        for (int i=0; i < fragments.size(); i++)
        {
            long srcId = fragments.get(i).getFirst();
            long dstId = fragments.get(i).getSecond();
            // Skip pairs that repeat or merely continue the previous pair.
            if (i>0 && ((srcId == fragments.get(i-1).getFirst() && dstId == fragments.get(i-1).getSecond()) ||
                        (srcId == fragments.get(i-1).getFirst()+1 && dstId == fragments.get(i-1).getSecond()+acceptor.getPositionStep())))
            {
                continue;
            }
            // Gap pairs whose two positions were resolved are written as a bare mapping, without a
            // destination entry.
            if (nonCommon.get(i) && srcId != -1 && dstId != -1)
            {
               writeEntry(acceptor, dstId, srcId);
               continue;
            }
            if (nonCommon.get(i))
               continue;
            // Common pairs write the mapping and then the destination entry, looked up through the
            // original alignment index kept in rawFragments.
            acceptor.addMapping(srcId, dstId, false);
            int index = (int)(long)rawFragments.get(i).getSecond();
            acceptor.addEntry(entries.get(index), dPositions.get(index));
            acceptor.flush();
        }
    }


    /**
     * Maps one bracket per call. It returns true after writing a bracket, or when YJ is empty, or
     * when the leftover M7 or M8 stream was drained. It returns false when M7 or M8 is exhausted
     * and no drain applies, and it throws CONTENT_MISMATCH when source ids are missing and ordinal
     * bracketing does not apply.
     */
    public boolean createPositionMap() throws PositionMapException, org.json.JSONException {
        metrics.setValue(MetricName.GRACEFUL_POSITION_MAP, 1.0);
        mobi7Text = new StringBuilder();
        m8Text = new StringBuilder();
        yjText = new StringBuilder();
        List<Long> mobi7Positions = new ArrayList<Long>();
        List<Long> m8Positions = new ArrayList<Long>();
        List<Long> yjPositions = new ArrayList<Long>();
        ArrayList<PositionEntry> mobiPositionEntries = new ArrayList<PositionEntry>();
        ArrayList<PositionEntry> m8PositionEntries = new ArrayList<PositionEntry>();
        final long start = System.currentTimeMillis();
        // Resets the MOBI7 sink's position writer, and the page numbers of both sinks restart at 1
        // at the start of every call.
        mobi7Sink.positionWriter.reset();
        final PositionEntry yjCurrent = yjSource.peek();
        final PositionEntry mobiCurrent = mobi7Source.peek();
        final PositionEntry m8Current = m8Source.peek();
        mobi7Sink.setPageNumber(1);
        m8Sink.setPageNumber(1);

        // Empty KFX. Handle such books by returning true so that relevant sinks can write out their ends.
        if (yjCurrent == null) {
            if (mobiCurrent != null) {
                drainSource(mobi7Source, mobi7Sink);
            }
            if (m8Current != null) {
                drainSource(m8Source, m8Sink);
            }
            recordElapsed(start);
            return true;
        }

        // YJ still has content but one or both mobi streams are exhausted. computeMismatch drains
        // the other stream when draining is enabled and exactly one is exhausted.
        if (mobiCurrent == null || m8Current == null) {
            if (computeMismatch(mobiCurrent, m8Current)) {
                recordElapsed(start);
                return true;
            }
            recordElapsed(start);
            return false;
        }

        log.debug(MessageCode.KCF_POSMAP_CREATOR_DEBUG_GENERAL, "[Graceful] Start position : " + yjSource.getPosition());
        // Source id of the next entry in each stream; -1 means the entry carries no source id.
        final long currentSrcIdOfM8 = m8Source.peek().getParentId();
        long currentSrcIdOfYJ = yjSource.peek().getParentId();
        final long currentSrcIdOfM7 = mobi7Source.peek().getParentId();

        // Page bracketing needs source ids on every stream to know when to stop collecting entries.
        // When only M7 lacks them and the book is PDF-backed fixed layout, M7 is bracketed by
        // pagebreak count instead (see bracketByPagebreakOrdinal); otherwise this fails.
        boolean ordinalMobi7 = false;
        if (currentSrcIdOfM8 == -1 || currentSrcIdOfM7 == -1 || currentSrcIdOfYJ == -1) {
            // Ordinal mode also requires the M7 reader not to be seekable. Any other combination
            // with a -1 id fails the run.
            if (currentSrcIdOfM7 == -1 && !mobi7Source.isSeekable() && currentSrcIdOfM8 != -1 && currentSrcIdOfYJ != -1
                    && pdfBackedFixedLayout) {
                ordinalMobi7 = true;
                metrics.setValue(ORDINAL_PAGE_MODE_METRIC, 1.0);
                log.debug(MessageCode.KCF_POSMAP_CREATOR_DEBUG_GENERAL,
                        "[Graceful] Mobi7 dump has no source ids; using ordinal (pagebreak-count) bracketing for M7. yjSrcId="
                        + currentSrcIdOfYJ + ", m8SrcId=" + currentSrcIdOfM8);
            } else {
                log.debug(MessageCode.KCF_POSMAP_CREATOR_DEBUG_GRACEFUL_CAUSE_OF_ERROR,
                        "[Graceful] Page bracketing impossible without source ids on all streams: yjSrcId="
                        + currentSrcIdOfYJ + ", m7SrcId=" + currentSrcIdOfM7 + ", m8SrcId=" + currentSrcIdOfM8
                        + ", m7DumpHasSourceIds=" + mobi7Source.isSeekable()
                        + ", pdfBackedFixedLayout=" + pdfBackedFixedLayout);
                failContentMismatch();
            }
        }

        final long yjStartPosition = yjSource.getPosition();
        // The bound is one past YJ's id, raised to whichever mobi stream is further ahead, so YJ
        // reads at least its current id. Example: YJ 10, M8 12, M7 11 gives 12, so YJ reads ids 10
        // and 11. In ordinal mode M7's -1 drops out of the max.
        long srcId = Math.max(currentSrcIdOfYJ + 1, Math.max(currentSrcIdOfM8, currentSrcIdOfM7));
        long length = 0;
        long lastConsumedPos = yjStartPosition;
        while (currentSrcIdOfYJ < srcId) {
            final PositionEntry yjEntry = yjSource.peek();
            if (yjEntry == null) {
                failContentMismatch();
            }
            // Entries with no source id are stepped over without being recorded. Reaching the end
            // of YJ during this ends the loop.
            if (currentSrcIdOfYJ == -1) {
                final PositionEntry peeked = yjSource.next();
                if (peeked == null)  {
                    break;
                } else {
                    currentSrcIdOfYJ = peeked.getParentId();
                    continue;
                }
            }
            // Entries with no text add a single space to the bracket text.
            String yjText = yjEntry.getText();
            if (yjText == null) {
                yjText = SPACE;
            }
            // Filtered entries add no text or position, but they are still consumed and still move
            // lastConsumedPos.
            if (!mobi7Sink.isFiltered(yjEntry)) {
                this.yjText.append(yjText);
                yjPositions.add(yjSource.getPosition());
                length += yjEntry.getTextLength();
            }
            lastConsumedPos = yjSource.getPosition();
            final PositionEntry next = yjSource.next();
            // At the end of YJ or at the entry cap, the bound becomes Long.MAX_VALUE, so the mobi
            // brackets collect until their own end or cap.
            if (next == null || yjPositions.size() >= MAX_ENTRIES) {
                srcId = Long.MAX_VALUE;
                break;
            }
            currentSrcIdOfYJ = next.getParentId();
        }
        // The bound is raised to the id of the next YJ entry, so the mobi brackets cover every id
        // YJ has passed.
        srcId = Math.max(srcId, currentSrcIdOfYJ);
        // When the next YJ entry already has a later id than the bound and non-blank YJ text was
        // collected, the mobi brackets take one more id.
        if (yjSource.peek() != null && yjSource.peek().getParentId() > srcId && !StringUtils.isBlank(this.yjText.toString())) {
            srcId += 1;
        }

        // Each bracket call resets bracketLength, so its value is captured before the next call.
        this.bracketLength = 0;
        bracketBySourceId(m8Source, m8Sink, srcId, m8Text, m8Positions, m8PositionEntries);
        final long m8Length = bracketLength;
        bracketLength = 0;

        // Ordinal bracketing needs the KF8 pagebreak count, so M7 is bracketed after M8.
        if (ordinalMobi7) {
            // Pagebreaks counted in the M8 bracket set how many M7 pagebreaks to consume.
            bracketByPagebreakOrdinal(mobi7Source, mobi7Sink, countPagebreaks(m8PositionEntries),
                    mobi7Text, mobi7Positions, mobiPositionEntries);
        } else {
            bracketBySourceId(mobi7Source, mobi7Sink, srcId, mobi7Text, mobi7Positions, mobiPositionEntries);
        }
        final long mobi7Length = bracketLength;


        // Next unbracketed position of each mobi stream, or -1 with false when the stream is
        // exhausted. These become limitPos and hasMoreForSrc in writeAligned.
        boolean hasMobi7EntriesToPick = false;
        boolean hasM8EntriesToPick = false;
        long lastPositionM7 = -1;
        long lastPositionM8 = -1;

        if (mobi7Source.peek() != null) {
            hasMobi7EntriesToPick = true;
            lastPositionM7 = mobi7Source.getPosition();
        }
        if (m8Source.peek() != null) {
            hasM8EntriesToPick = true;
            lastPositionM8 = m8Source.getPosition();
        }

        // Alignment pairs are code point indices into the YJ text and the M8 text, with -1 on an
        // unmatched side. len1 counts the pairs matched on both sides.
        final List<Pair<Long, Long>> text1Common = PositionMapDiff.alignCodePoints(this.yjText.toString(), m8Text.toString());
        int len1 = 0;
        for (Pair<Long, Long> entry : text1Common)
            if (entry.getFirst() != -1 && entry.getSecond() != -1)
                len1++;
        final List<Pair<Long, Long>> text2Common = PositionMapDiff.alignCodePoints(this.yjText.toString(), mobi7Text.toString());
        int len2 = 0;
        for (Pair<Long, Long> entry : text2Common)
            if (entry.getFirst() != -1 && entry.getSecond() != -1)
                len2++;
        // The smaller matched count of the two alignments is the common length used by
        // updateCounters.
        int nCommonWritten = Math.min(len1, len2);

        // Empty position lists get a placeholder (YJ start, or the mobi stream's next position,
        // which is -1 if exhausted), because the write methods read element 0.
        if (yjPositions.size() == 0) {
            yjPositions.add(yjStartPosition);
        }

        if (mobi7Positions.size() == 0) {
            mobi7Positions.add(lastPositionM7);
        }

        if (m8Positions.size() == 0) {
            m8Positions.add(lastPositionM8);
        }

        //writes mapping to sinks
        writeAligned(m8Sink, text1Common, yjPositions, m8Positions, m8PositionEntries, lastPositionM8, hasM8EntriesToPick);
        writeAligned(mobi7Sink, text2Common, yjPositions, mobi7Positions, mobiPositionEntries, lastPositionM7, hasMobi7EntriesToPick);

        log.debug(MessageCode.KCF_POSMAP_CREATOR_DEBUG_GENERAL, "[Graceful] End position : " + yjStartPosition);
        lastEndPosition = Math.max(lastEndPosition, lastConsumedPos);
        updateCounters(length, mobi7Length, m8Length, nCommonWritten);
        mobi7Sink.flush();
        m8Sink.flush();
        recordElapsed(start);
        return true;
    }

    // Variant that brackets M7 before M8 and aligns each stream with YJ through their longest common
    // substring instead of a full code point alignment.
    public boolean createPositionMapSequential() throws PositionMapException, org.json.JSONException {
        // Same one-bracket flow, with three differences: M7 is bracketed before M8, any missing
        // source id fails, and each stream is aligned with YJ through one longest common
        // substring.
        metrics.setValue(MetricName.GRACEFUL_POSITION_MAP, 1.0);
        mobi7Text = new StringBuilder();
        m8Text = new StringBuilder();
        yjText = new StringBuilder();
        List<Long> mobi7Positions = new ArrayList<Long>();
        List<Long> m8Positions = new ArrayList<Long>();
        List<Long> yjPositions = new ArrayList<Long>();
        ArrayList<PositionEntry> mobiPositionEntries = new ArrayList<PositionEntry>();
        ArrayList<PositionEntry> m8PositionEntries = new ArrayList<PositionEntry>();
        final long start = System.currentTimeMillis();
        mobi7Sink.positionWriter.reset();
        final PositionEntry yjCurrent = yjSource.peek();
        final PositionEntry mobiCurrent = mobi7Source.peek();
        final PositionEntry m8Current = m8Source.peek();
        mobi7Sink.setPageNumber(1);
        m8Sink.setPageNumber(1);

        // Empty KFX. Handle such books by returning true so that relevant sinks can write out their ends.
        if (yjCurrent == null) {
            if (mobiCurrent != null) {
                drainSource(mobi7Source, mobi7Sink);
            }
            if (m8Current != null) {
                drainSource(m8Source, m8Sink);
            }
            recordElapsed(start);
            return true;
        }

        if (mobiCurrent == null || m8Current == null) {
            if (computeMismatch(mobiCurrent, m8Current)) {
                recordElapsed(start);
                return true;
            }
            if (m8Current == null && mobiCurrent != null && mobiCurrent.getFormat() == PositionMapFormat.MOBI7
                    && mobi7Source.peek() != null && mobi7Source.peek().getParentId() != -1
                    && yjSource.peek().getParentId() != -1) {
                // KF8 exhausted but MOBI7+YJ continue: map the remaining YJ<->MOBI7 range alone.
                log.debug(MessageCode.KCF_POSMAP_CREATOR_DEBUG_GENERAL,
                        "[Graceful] M8/KF8 exhausted but MOBI7+YJ continue at M7 src " + mobi7Source.peek().getParentId()
                        + "; mapping remaining YJ<->M7 alone (KF8 truncated this book).");
                return mapRemainingYjMobi7();
            }
            recordElapsed(start);
            return false;
        }

        log.debug(MessageCode.KCF_POSMAP_CREATOR_DEBUG_GENERAL, "[Graceful] Start position : " + yjSource.getPosition());
        final long currentSrcIdOfM8 = m8Source.peek().getParentId();
        long currentSrcIdOfYJ = yjSource.peek().getParentId();
        final long currentSrcIdOfM7 = mobi7Source.peek().getParentId();

        // No ordinal fallback exists here, so any stream without source ids fails the run.
        if (currentSrcIdOfM8 == -1 || currentSrcIdOfM7 == -1 || currentSrcIdOfYJ == -1) {
            failContentMismatch();
        }

        final long yjStartPosition = yjSource.getPosition();
        // The bound is the furthest id among the three streams, with no +1. Example: YJ 10, M8 12,
        // M7 10 gives 12. When all three ids are equal, the bound becomes one past them so that id
        // is read. If YJ is ahead (YJ 12, others 10), the YJ loop does not run and the mobi
        // brackets catch up on ids 10 and 11.
        long srcId = Math.max(currentSrcIdOfYJ, Math.max(currentSrcIdOfM8, currentSrcIdOfM7));

        if (currentSrcIdOfM8 == currentSrcIdOfYJ && currentSrcIdOfM7 == currentSrcIdOfYJ) {
            srcId = currentSrcIdOfYJ + 1;
        }

        long length = 0;
        long lastConsumedPos = yjStartPosition;
        while (currentSrcIdOfYJ < srcId) {
            final PositionEntry yjEntry = yjSource.peek();
            if (yjEntry == null) {
                failContentMismatch();
            }
            if (currentSrcIdOfYJ == -1) {
                final PositionEntry peeked = yjSource.next();
                if (peeked == null) {
                    break;
                } else {
                    currentSrcIdOfYJ = peeked.getParentId();
                    continue;
                }
            }
            String yjText = yjEntry.getText();
            if (yjText == null) {
                yjText = SPACE;
            }
            if (!mobi7Sink.isFiltered(yjEntry)) {
                this.yjText.append(yjText);
                yjPositions.add(yjSource.getPosition());
                length += yjEntry.getTextLength();
            }
            lastConsumedPos = yjSource.getPosition();
            final PositionEntry next = yjSource.next();
            if (next == null || yjPositions.size() >= MAX_ENTRIES) {
                // Unlike createPositionMap, reaching the end of YJ or the cap leaves the bound
                // unchanged, so the mobi brackets stop at the same id.
                break;
            }
            currentSrcIdOfYJ = next.getParentId();
        }
        if (yjSource.peek() != null && yjSource.peek().getParentId() > srcId && !StringUtils.isBlank(this.yjText.toString())) {
            srcId += 1;
        }

        this.bracketLength = 0;
        bracketBySourceId(mobi7Source, mobi7Sink, srcId, mobi7Text, mobi7Positions, mobiPositionEntries);
        final long mobi7Length = bracketLength;
        bracketLength = 0;
        bracketBySourceId(m8Source, m8Sink, srcId, m8Text, m8Positions, m8PositionEntries);
        final long m8Length = bracketLength;

        boolean hasMobi7EntriesToPick = false;
        boolean hasM8EntriesToPick = false;
        long lastPositionM7 = -1;
        long lastPositionM8 = -1;

        if (mobi7Source.peek() != null) {
            hasMobi7EntriesToPick = true;
            lastPositionM7 = mobi7Source.getPosition();
        }
        if (m8Source.peek() != null) {
            hasM8EntriesToPick = true;
            lastPositionM8 = m8Source.getPosition();
        }

        // The common substring is searched between each mobi text and the YJ text; its char length
        // stands in for the common length.
        final String common1 = CommonSubstring.longestCommonSubstring(mobi7Text.toString(), yjText.toString());
        final String common2 = CommonSubstring.longestCommonSubstring(m8Text.toString(), yjText.toString());
        int nCommonWritten = 0;
        // nCommonWritten is the shorter of the two common substrings, or 0 when both are empty.
        if (common1.length() == 0 && common2.length() == 0) {
            nCommonWritten = 0;
        } else if (common1.length() < common2.length()) {
            nCommonWritten = common1.length();
        } else {
            nCommonWritten = common2.length();
        }

        if (yjPositions.size() == 0) {
            yjPositions.add(yjStartPosition);
        }

        if (mobi7Positions.size() == 0) {
            mobi7Positions.add(lastPositionM7);
        }

        if (m8Positions.size() == 0) {
            m8Positions.add(lastPositionM8);
        }

        // M8 is written before M7, and both use the same YJ positions.
        writeTextAligned(m8Sink, yjText.toString(), m8Text.toString(), common2, yjPositions, m8Positions, m8PositionEntries, lastPositionM8, hasM8EntriesToPick);
        writeTextAligned(mobi7Sink, yjText.toString(), mobi7Text.toString(), common1, yjPositions, mobi7Positions, mobiPositionEntries, lastPositionM7, hasMobi7EntriesToPick);

        log.debug(MessageCode.KCF_POSMAP_CREATOR_DEBUG_GENERAL, "[Graceful] End position : " + yjStartPosition);
        lastEndPosition = Math.max(lastEndPosition, lastConsumedPos);
        updateCounters(length, mobi7Length, m8Length, nCommonWritten);
        mobi7Sink.flush();
        m8Sink.flush();
        recordElapsed(start);
        return true;
    }

    /**
     * Writes mappings in three phases around one common run: before it, the run itself, and after
     * it. text1 is the YJ text and text2 the destination text. The code point offsets of the run's
     * first occurrence in each text are used directly as indices into sPositions, dPositions and
     * entries. The phases before and after the run are written only when the destination has more
     * entries.
     */
    private void writeTextAligned(PositionMapCreator acceptor, String text1, String text2, String common, List<Long> sPositions, List<Long> dPositions, List<PositionEntry> entries, Long limitPos, boolean hasMoreForSrc) throws PositionMapException, org.json.JSONException {
        int text1Idx = text1.indexOf(common);
        int text2Idx = text2.indexOf(common);
        int text1CodePoints = text1.codePointCount(0, text1Idx);
        int text2CodePoints = text2.codePointCount(0, text2Idx);
        int len1 = text1.codePointCount(0, text1.length());
        int len2 = text2.codePointCount(0, text2.length());
        int ncLen = common.codePointCount(0, common.length());

        if (text1CodePoints < 0)
            text1CodePoints = 0;
        if(text2CodePoints < 0)
            text2CodePoints = 0;

        // Destination entries before the run all map to the first YJ position, and only when YJ
        // text is non-empty. YJ entries before the run take consecutive destination positions up
        // to the run's start. Example: offsets 2 and 3, dPositions 50,51,52 give (s0,50),(s0,51),
        // then s0, s1 and s2 all at 52, the cap.
        if (hasMoreForSrc && dPositions.size() > 0 && sPositions.size() > 0)
        {
            long dstId = dPositions.get(0);
            for (int i=0; i < text2CodePoints && len1 > 0; i++)
            {
                acceptor.addMapping(sPositions.get(0), dPositions.get(i), false);
            }
            if (text2CodePoints != 0)
                dstId = dPositions.get(text2CodePoints - 1)+1;


            long dstLimitPos = 0L;
            dstLimitPos = dPositions.get(text2CodePoints);
            for (int i=0; i < text1CodePoints; i++)
            {
                writeEntry(acceptor, Math.min(dstId, dstLimitPos), sPositions.get(i));
                dstId += 1;
            }
        }
        int i = 0;

        // Inside the run, code points pair one to one, and each pair writes the destination entry
        // too. The size checks stop short when a position list is shorter than its text.
        for (i=0; i < ncLen && text1CodePoints + i < len1 && text2CodePoints + i <= len2; i++)
        {
            if (text1CodePoints + i < sPositions.size() && text2CodePoints + i < dPositions.size())
            {
                acceptor.addMapping(sPositions.get(text1CodePoints+i), dPositions.get(text2CodePoints+i), false);
                acceptor.addEntry(entries.get(text2CodePoints + i), dPositions.get(text2CodePoints + i));
                acceptor.flush();
            }
        }

        // Destination entries after the run map to the YJ position right after it, clamped to the
        // last YJ position. Remaining YJ entries take positions past the last destination
        // position, capped at limitPos. Example: last dPosition 80 and limitPos 82 give 81, 82,
        // 82.
        if (hasMoreForSrc && dPositions.size() > 0 && sPositions.size() > 0)
        {
            int sStart = text1CodePoints + ncLen;
            if (sStart >= sPositions.size())
                sStart = sPositions.size() - 1;
            for (int j = text2CodePoints + ncLen; j < len2 && j < dPositions.size(); j++)
            {
                acceptor.addMapping(sPositions.get(sStart), dPositions.get(j), false);
                acceptor.addEntry(entries.get(j), dPositions.get(j));
                acceptor.flush();
            }
            long dstId = dPositions.get(dPositions.size() - 1)+1;
            for (int j = text1CodePoints + ncLen; j < len1 && j < sPositions.size(); j++)
            {
                writeEntry(acceptor, Math.min(dstId, limitPos),sPositions.get(j));
                dstId += 1;
            }
        }
    }

    /**
     * Maps YJ against M7 alone, one source-id bracket per pass. It stops when either stream ends,
     * a -1 id appears, or a pass consumes nothing. It always returns true.
     */
    private boolean mapRemainingYjMobi7() throws PositionMapException, org.json.JSONException {
        mobi7Sink.setPageNumber(1);
        while (yjSource.peek() != null && mobi7Source.peek() != null) {
            final long yjBefore = yjSource.getPosition();
            final long mobi7Before = mobi7Source.getPosition();

            StringBuilder localM7Text = new StringBuilder();
            StringBuilder localYjText = new StringBuilder();
            List<Long> localYjPositions = new ArrayList<Long>();
            List<Long> localM7Positions = new ArrayList<Long>();
            ArrayList<PositionEntry> localM7Entries = new ArrayList<PositionEntry>();

            long yjSrcId = yjSource.peek().getParentId();
            final long m7SrcId = mobi7Source.peek().getParentId();
            if (yjSrcId == -1 || m7SrcId == -1) {
                break;
            }

            // The bound is one past the larger id. Example: YJ 7, M7 9 gives 10, so YJ reads ids 7
            // to 9 and M7 reads id 9.
            final long srcId = Math.max(yjSrcId, m7SrcId) + 1;
            long lastConsumedPos = yjSource.getPosition();
            PositionEntry yjEntry = yjSource.peek();
            while (yjEntry != null && yjSrcId != -1 && yjSrcId < srcId) {
                String yjText = yjEntry.getText();
                if (yjText == null) {
                    yjText = SPACE;
                }
                if (!mobi7Sink.isFiltered(yjEntry)) {
                    localYjText.append(yjText);
                    localYjPositions.add(yjSource.getPosition());
                }
                lastConsumedPos = yjSource.getPosition();
                yjEntry = yjSource.next();
                if (yjEntry == null || localYjPositions.size() >= MAX_ENTRIES) {
                    break;
                }
                yjSrcId = yjEntry.getParentId();
            }

            this.bracketLength = 0;
            // With drift tolerated, a -1 id or the end of M7 ends the bracket and keeps what was
            // collected, instead of throwing.
            bracketBySourceIdImpl(mobi7Source, mobi7Sink, srcId, localM7Text, localM7Positions, localM7Entries, true);

            boolean hasM7MoreEntries = false;
            long lastPositionM7 = -1;
            if (mobi7Source.peek() != null) {
                hasM7MoreEntries = true;
                lastPositionM7 = mobi7Source.getPosition();
            }

            // An empty YJ bracket is given the last consumed YJ position as a placeholder.
            if (localYjPositions.size() == 0) {
                localYjPositions.add(lastConsumedPos);
            }
            if (localM7Positions.size() == 0) {
                localM7Positions.add(lastPositionM7);
            }

            final String common = CommonSubstring.longestCommonSubstring(localM7Text.toString(), localYjText.toString());
            writeTextAligned(mobi7Sink, localYjText.toString(), localM7Text.toString(), common, localYjPositions, localM7Positions, localM7Entries, lastPositionM7, hasM7MoreEntries);

            // Counters use the YJ char length and pass zero for M8.
            updateCounters(localYjText.length(), bracketLength, 0L, common.length());
            lastEndPosition = Math.max(lastEndPosition, lastConsumedPos);

            mobi7Sink.flush();

            // Guarantee forward progress: if neither side consumed anything this iteration,
            // stop rather than spin.
            final boolean yjAdvanced = (yjSource.peek() == null) || (yjSource.getPosition() != yjBefore);
            final boolean m7Advanced = (mobi7Source.peek() == null) || (mobi7Source.getPosition() != mobi7Before);
            if (!yjAdvanced && !m7Advanced) {
                log.debug(MessageCode.KCF_POSMAP_CREATOR_DEBUG_GENERAL,
                        "[Graceful] M8-exhausted YJ<->M7 mapping made no progress at YJ pos "
                        + yjBefore + " / M7 pos " + mobi7Before + "; stopping.");
                break;
            }
        }
        return true;
    }

    // Collects entries from src until kf8Pagebreaks pagebreaks have been consumed, stopping before the
    // next pagebreak. Returns the sink's next position.
    private long bracketByPagebreakOrdinal(ContentReader src, PositionMapCreator sink,
                                           int kf8Pagebreaks, StringBuilder text,
                                           List<Long> positions, List<PositionEntry> entries)
            throws PositionMapException, org.json.JSONException {
        // Returns without consuming anything when KF8 had no pagebreaks. Pagebreaks up to the
        // count are collected themselves. Example: a count of 2 collects through the second
        // pagebreak's content and leaves the third pagebreak unread.
        long nextPos = sink.getLastPosition() + 1;
        bracketLength = 0;
        if (kf8Pagebreaks <= 0)
            return nextPos;
        PositionEntry m7Entry = src.peek();
        int seenPagebreaks = 0;
        while (m7Entry != null) {
            if (ContentType.PAGEBREAK.equals(m7Entry.getType())) {
                if (seenPagebreaks >= kf8Pagebreaks)
                    break;
                seenPagebreaks++;
            }
            accept(sink, m7Entry, src.getPosition(), text, positions, entries);
            m7Entry = src.next();
            if (positions.size() >= MAX_ENTRIES)
                break;
        }
        // Running out of M7 entries before reaching the count is recorded in a metric and logged,
        // but it does not fail the run.
        if (seenPagebreaks < kf8Pagebreaks) {
            metrics.setValue(ORDINAL_PAGE_SHORTFALL_METRIC, 1.0);
            log.debug(MessageCode.KCF_POSMAP_CREATOR_DEBUG_GRACEFUL_CAUSE_OF_ERROR,
                    "[Graceful] Ordinal M7 bracketing shortfall: M7 exhausted after " + seenPagebreaks + "/" + kf8Pagebreaks + " pagebreaks");
        }
        log.debug(MessageCode.KCF_POSMAP_CREATOR_DEBUG_GENERAL,
                "[Graceful] Ordinal M7 bracketing consumed " + seenPagebreaks + "/" + kf8Pagebreaks
                + " pagebreaks, collected " + positions.size() + " entries");
        return nextPos;
    }

    private long bracketBySourceId(ContentReader src, PositionMapCreator acceptor, long untilSrcId, StringBuilder bracketer, List<Long> positions, List<PositionEntry> entries) throws PositionMapException, org.json.JSONException {
        return bracketBySourceIdImpl(src, acceptor, untilSrcId, bracketer, positions, entries, false);
    }

    // Collects entries from src while their source id is below untilSrcId and returns the sink's next
    // position. A -1 source id or an exhausted source fails the run unless tolerateDrift is set.
    private long bracketBySourceIdImpl(ContentReader src, PositionMapCreator acceptor, long untilSrcId, StringBuilder bracketer, List<Long> positions, List<PositionEntry> entries, boolean tolerateDrift) throws PositionMapException, org.json.JSONException {
        // src.peek() must not be null here, because its id is read before the loop.
        PositionEntry m7Entry = src.peek();
        long m7EntrySrcId = m7Entry.getParentId();
        long nextPos = acceptor.getLastPosition() + 1;
        bracketLength = 0;
        // The loop stops at the first entry whose id reaches untilSrcId and leaves that entry for
        // the next call. Example: bound 12 collects ids 10 and 11 and stops at 12.
        for (; m7EntrySrcId<untilSrcId; m7EntrySrcId = m7Entry.getParentId())
        {
            if (m7Entry == null || m7EntrySrcId == -1) {
                if (tolerateDrift) {
                    log.debug(MessageCode.KCF_POSMAP_CREATOR_DEBUG_GENERAL,
                            "[Graceful] M7 bracket hit a -1 source id / exhausted iterator before srcId "
                            + untilSrcId + "; stopping bracket and keeping mapped content.");
                    return nextPos;
                }
                failContentMismatch();
            }
            accept(acceptor, m7Entry, src.getPosition(), bracketer, positions, entries);
            m7Entry = src.next();
            // Breaking on a null next entry keeps the loop update from reading its id; the entry
            // cap also ends the bracket.
            if (m7Entry == null || positions.size() >= MAX_ENTRIES)
                break;
        }
        return nextPos;
    }

    // Adds an entry to the bracket unless the sink skips it.
    private void accept(PositionMapCreator acceptor, PositionEntry entry, long m7EntryPos, StringBuilder bracketer, List<Long> positions, List<PositionEntry> entries) throws PositionMapException {
        // Entries the sink skips add no text, no length and no position.
        if (acceptor.shouldSkip(entry, null))
            return;
        final String textEntry = entry.getText() == null ? SPACE : entry.getText();
        // The length counts the entry's text length, while the text gets a space for an entry with
        // no text.
        bracketLength += entry.getTextLength();
        bracketer.append(textEntry);
        entries.add(entry);
        positions.add(m7EntryPos);
    }

    private static int countPagebreaks(List<PositionEntry> entries) {
        int count = 0;
        for (PositionEntry entry : entries) {
            if (ContentType.PAGEBREAK.equals(entry.getType()))
                count++;
        }
        return count;
    }

    private void writeEntry(PositionMapCreator acceptor, long dstId, long srcId) throws org.json.JSONException {
        acceptor.addMapping(srcId, dstId, false);
    }

    // When draining is enabled and exactly one of M7/M8 is exhausted, drains the other one to its end.
    private boolean computeMismatch(PositionEntry mobiCurrent, PositionEntry m8Current) throws PositionMapException {
        // Returns false, so the caller reports failure, when draining is disabled or when both
        // streams are exhausted. Otherwise it drains the stream that has content left, flushes
        // both sinks and returns true.
        if (!m8Sink.drainOnExhaustion)
            return false;
        final boolean m7Exhausted = mobiCurrent == null;
        final boolean m8Exhausted = m8Current == null;
        if (!(m7Exhausted ^ m8Exhausted))
            return false;
        if (!m7Exhausted) {
            log.debug(MessageCode.KCF_POSMAP_CREATOR_DEBUG_GENERAL,
                    "[Graceful] M8 exhausted but M7 has leftover content at " + mobi7Source.getPosition()
                    + "; draining M7 to the end instead of failing");
            drainSource(mobi7Source, mobi7Sink);
        } else {
            log.debug(MessageCode.KCF_POSMAP_CREATOR_DEBUG_GENERAL,
                    "[Graceful] M7 exhausted but M8 has leftover content at " + m8Source.getPosition()
                    + "; draining M8 to the end instead of failing");
            drainSource(m8Source, m8Sink);
        }
        mobi7Sink.flush();
        m8Sink.flush();
        return true;
    }

    // Writes every remaining entry of src to the sink.
    private void drainSource(ContentReader src, PositionMapCreator acceptor) throws PositionMapException {
        // Every drained entry adds its length to mappedLength, so drained content counts as not
        // mapped in computeMappedPercent.
        PositionEntry entry = src.peek();
        while (entry != null) {
            mappedLength += entry.getTextLength();
            acceptor.addEntry(entry, src.getPosition());
            acceptor.flush();
            entry = src.next();
        }
    }

    /**
     * Always throws, so callers never reach the lines after a call to it.
     */
    private void failContentMismatch() throws PositionMapException {
        throw new PositionMapException(ErrorCode.CONTENT_MISMATCH,
                "Mobi 7 :: Position : " + mobi7Source.getPosition() + " Content : " + String.valueOf(mobi7Source.peek())
                        + "Mobi8 :: Position : "
                        + m8Source.getPosition() + " Content : " + String.valueOf(mobi7Source.peek()) + "YJ :: Position :  "
                        + yjSource.getPosition() + "Content : " + String.valueOf(yjSource.peek()));
    }

    private void updateCounters(long yjEntryLength, long mobi7Length, long m8Length, long nCommonWritten) {
         // Example: YJ 100, M7 90, M8 110, common 80 adds 20 to skippedLength and 110 - 80 = 30 to
         // mappedLength.
         skippedLength += yjEntryLength - nCommonWritten;
         mappedLength += Math.max(yjEntryLength, Math.max(mobi7Length, m8Length));
         mappedLength -= nCommonWritten;
    }

    public double computeMappedPercent(long lPlayerContentLength) {
        // With nothing counted as not mapped, the result is 100.
        if (mappedLength == 0l)
            return 100.0;
        long playerContentLength = lPlayerContentLength - skippedLength;
        // Example: player length 1000, skipped 20, mapped 30 gives 980 / 1010 * 100 ≈ 97.03. The
        // two-decimal format uses ROOT symbols so that parseDouble reads a period as the decimal
        // separator.
        double mappedPercent = (double) playerContentLength / (playerContentLength + mappedLength) * 100.0;
        return Double.parseDouble(new DecimalFormat("#.##", DecimalFormatSymbols.getInstance(Locale.ROOT)).format(mappedPercent));
    }

    private void recordElapsed(long start) {
        // The elapsed time is recorded under the same metric name that the create methods flag at
        // start.
        metrics.setTime(MetricName.GRACEFUL_POSITION_MAP, System.currentTimeMillis() - start);
    }

    public long getLastEndPosition() {
        return lastEndPosition;
    }
}
