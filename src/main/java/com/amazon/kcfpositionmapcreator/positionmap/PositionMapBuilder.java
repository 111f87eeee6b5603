package com.amazon.kcfpositionmapcreator.positionmap;

import com.amazon.kcfpositionmapcreator.kfx.PositionEntry;
import com.amazon.kcfpositionmapcreator.model.ContentType;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

/**
 * Builds position maps given pairs of positions. This class does not store
 * any position map itself; the pairs that need to be kept are passed on to a
 * {@link PositionMapWriter}.
 */
public class PositionMapBuilder
{
    /**
     * Image entries wait here until ImagePositionMapBuilder pairs them; they reach the writer only
     * through addPosition.
     */
    protected List<BufferedEntry> mobiEntries = new ArrayList<BufferedEntry>();
    protected List<BufferedEntry> yjEntries = new ArrayList<BufferedEntry>();
    /**
     * A position mapper we will write the final position map to.
     */
    private final PositionMapWriter writer;

    /**
     * Both start at 0, so the first non-page-break pair is compared against (0,0).
     */
    private long lastSrcPosition;
    private long lastDestPosition;

    public PositionMapBuilder(PositionMapWriter writer) {
        this.writer = writer;
    }

    /**
     * Adds a position to the writer.
     * @param entry The entry the positions belong to.
     * @param srcPosition Position in the source document.
     * @param destPosition Position in the destination document.
     * @param count The number of positions the pair corresponds to.
     */
    protected void addPosition(PositionEntry entry, long srcPosition, long destPosition,
                Integer count) throws JSONException {
        // page breaks are always passed to the writer
        if (ContentType.PAGEBREAK.equals(entry.getType()) ||
            this.shouldEmit(
                srcPosition, destPosition,
                this.lastSrcPosition, this.lastDestPosition,
                count)) {
            // The page-break flag lets the writer keep page breaks out of a run.
            writer.addEntry(srcPosition, destPosition, entry.getType().equals(ContentType.PAGEBREAK), count);
        }

        // Updated even when nothing was emitted, so the next delta is taken from the last pair
        // seen, not the last pair written.
        this.lastSrcPosition = srcPosition;
        this.lastDestPosition = destPosition;
    }

    protected void addMobiEntry(BufferedEntry mobiEntry){
        mobiEntries.add(mobiEntry);
    }
    
    protected void addYjEntry(BufferedEntry yjEntry){
        yjEntries.add(yjEntry);
    }

    /**
     * Returns true if the given entry should be emitted.
     * 
     * @param curSrc
     * @param curDest
     * @param prevSrc
     * @param prevDest
     * @param count
     * @return
     */
    protected boolean shouldEmit(long curSrc, long curDest,
            long prevSrc, long prevDest, Integer count) {

        // Unboxed here, so a null count throws NullPointerException.
        if (count > 1) { // repeated elements
            return true;
        } else {

            long deltaSrc = curSrc-prevSrc;
            long deltaDest = curDest-prevDest;
            // Equal deltas mean the pair lies on the line of the previous pair and can be skipped,
            // e.g. (10,20) then (11,21). Unequal deltas, e.g. (10,20) then (11,25), must be
            // written.
            if (deltaSrc != deltaDest) {
                return true;
            }
            // A writer already building a run of length 2 or more still has to receive the pair.
            // For DirectPositionMap the run length is always 1, so on-line pairs are dropped
            // there.
            if (this.writer.getRunLength() >= 2) {
                return true;
            }

            return false;
        }
    }
    
    /**
     * Represents a single entry/position pair in the book.
     * This is used for buffering book components
     *
     */
    public class BufferedEntry {
    	/**
    	 * Inner (non-static) class, so each instance keeps a reference to its enclosing builder.
    	 */
    	private PositionEntry page = null;
    	private long position;
    	public BufferedEntry(PositionEntry page, long position){
    		this.page = page;
    		this.position = position;
    	}
		public PositionEntry getPage() {
			return page;
		}
		public long getPosition() {
			return position;
		}
    }
}
