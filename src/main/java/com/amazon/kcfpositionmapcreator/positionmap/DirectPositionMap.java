/*
 * Keeps the position map raw: each accepted pair is stored as a [src, dest] JSON array in the
 * inherited data. validate compares a new pair with the last stored pair, and the base class's
 * addEntry throws when that check fails. Nothing is buffered, so flushing has no work to do.
 */
package com.amazon.kcfpositionmapcreator.positionmap;

import com.amazon.kcfpositionmapcreator.util.ConverterSettings;

import org.apache.log4j.Logger;
import org.json.JSONArray;
import org.json.JSONException;

/**
 * This is a special position mapping strategy that just keeps the position map
 * in its raw form: every entry that gets passed in is added.
 *
 */
public class DirectPositionMap extends PositionMapWriter
{

    private static final Logger logger = Logger.getLogger(DirectPositionMap.class);

    public DirectPositionMap(String sourceFormat, String destFormat, String outputPath)
    {
        super(sourceFormat, destFormat, outputPath);
    }

    @Override
    protected void appendEntry(long srcPosition, long destPosition, boolean isPageBreak, int length)
    {

        // A [0,0] entry is prepended only when the map is empty. If the first pair is already
        // (0,0), no duplicate origin is added.
        if (this.data.length() == 0) {
            // we have nothing, just add beginning
            if( srcPosition != 0 || destPosition != 0)
            {		
            	JSONArray beginning = new JSONArray();
            	beginning.put(0);
            	beginning.put(0);
            	this.data.put(beginning);
            }
        }

        JSONArray entry = new JSONArray();
        entry.put(srcPosition);
        entry.put(destPosition);
		this.data.put(entry);
    }

    @Override
    protected void flushPending()
    {
        // pass, since we never actually have anything pending
    }

    @Override
    protected boolean validate(long curSrcPosition, long curDestPosition, boolean isLast) throws JSONException
    {
        boolean isValid = true;

        if (this.data.length() > 0) {
            /*
             * Source and destination positions must not decrease
             */
            JSONArray prevEntry = this.data.getJSONArray(this.data.length() - 1);

            // A pair passes when one coordinate grows and the other does not shrink. After (5,7),
            // both (5,8) and (6,7) pass, while (4,9) fails.
            if((prevEntry.getLong(0) <= curSrcPosition)&&
                (prevEntry.getLong(1) < curDestPosition)
                ||
                (prevEntry.getLong(0) < curSrcPosition)&&
                (prevEntry.getLong(1) <= curDestPosition)
            ){
                isValid = true;
            }	
            else if (isLast &&
                        (prevEntry.getLong(0) <= curSrcPosition)&&
                        (prevEntry.getLong(1) <= curDestPosition)
            ){
                isValid = true;
            }
            else {
                isValid = false;
                if (ConverterSettings.isEnabled()) {
                    logger.info(String.format(
                            "Position map validation failed for "
                            + "curSrcPosition:%d, prevSrcPosition:%d, "
                            + "curDestPosition:%d, prevDestPosition:%d",
                            curSrcPosition, prevEntry.getLong(0), curDestPosition,
                            prevEntry.getLong(1)));
                }
            }
        }

        return isValid;
    }

    @Override
    public int getRunLength() {
        // A run length of 1 makes finish add nothing to the maximum destination on its retry. It
        // also makes PositionMapBuilder.shouldEmit drop non-page-break pairs with a count of 1 or
        // less whose source and destination advance equally.
        return 1;
    }
}
