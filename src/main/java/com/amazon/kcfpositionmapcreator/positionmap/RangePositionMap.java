package com.amazon.kcfpositionmapcreator.positionmap;

import org.apache.commons.lang3.Validate;
import org.json.JSONArray;
import org.json.JSONException;

/**
 * Position map writer that compresses runs of positions into range entries
 * of the form (src, (dest, length)).
 */
public class RangePositionMap extends PositionMapWriter {
	
	/**
	 * Entries of the current run that have not been written to the data yet.
	 */
	private JSONArray pendingRun = new JSONArray();
	/**
	 * -1 means no run length is known yet: the pending run holds one pair whose successor has not
	 * been seen.
	 */
	private int pendingLength  = -1;
		


	public RangePositionMap(String sourceFormat,
		String destFormat, String outputPath) {
		super(sourceFormat, destFormat, outputPath);
	}

	@Override
	protected void appendEntry(long srcPosition, long destPosition, boolean isPageBreak, int length) throws JSONException {
		JSONArray pair = new JSONArray();
		pair.put(srcPosition);
		pair.put(destPosition);

		/*
		 * insert a fake zero-zero entry at the start unless the first entry is (0,0) itself
		 */

        if (this.data.length() == 0 && this.pendingRun.length() == 0) {
		if( srcPosition == 0 && destPosition == 0)
		{
				// the first entry is already (0,0), nothing to add
		}
		else
		{
			 // we don't have 0,0 so can add fake beginning
			 JSONArray fakeBeginning = new JSONArray();
			 fakeBeginning.put(0);
			 fakeBeginning.put(0);
			 this.data.put(fakeBeginning);
		}
        }

        // An empty pending run only happens on the first call or after flushPending, so the pair
        // just starts a run.
        if ( this.pendingRun.length () <=0){
            // first entry of a new run
            this.pendingRun.put(pair);
            this.pendingLength = -1;
            return;
    	}

        /*
		 * now look at the last pending entry
		 */

        JSONArray last = (JSONArray)this.pendingRun.get(this.pendingRun.length()-1);
        // Runs only ever extend by one source position per entry.
        boolean adjacent = srcPosition-last.getLong(0) == 1;

        // a page break entry is never added to the current run
        if(!isPageBreak &&
                adjacent &&
                this.pendingLength == (destPosition-last.getLong(1)) &&
                this.pendingLength == length ) {
            /*
             * we have a hit, just add on
             */
            this.pendingRun.put(pair);
            return;
        } else if (!isPageBreak && adjacent && this.pendingLength == -1  && pendingRun.length() == 1) {

            // the single pending entry is written as a plain pair, then a new run starts
            JSONArray normalized = new JSONArray();
            normalized.put (((JSONArray) this.pendingRun.get(0)).getLong(0));//srcPos only
            normalized.put (((JSONArray) this.pendingRun.get(0)).getLong(1));//dest pos
            this.data.put(normalized);
            this.pendingRun = new JSONArray();
            this.pendingRun.put(pair);
            this.pendingLength = length;
        }
        else {

            /*
             * flush out previous element, replace the pending entry with the new pendingEntry
             */
        	
        	JSONArray normalized = new JSONArray();
        	normalized.put (((JSONArray) this.pendingRun.get(0)).getLong(0));//srcPos
            // A run length of -1 or 1 is written as a plain (src, dest) pair.
            if (this.pendingLength > 1) {
                //the pending entry length is more than 1
                //so the entry is written as (src, (dest, length))
                JSONArray normalizedArray = new JSONArray();
                normalizedArray.put( ((JSONArray) this.pendingRun.get(0)).getLong(1));
                normalizedArray.put(this.pendingLength);
				normalized.put (normalizedArray);
            }else {
            	//pending entry length is 1 => just provide position
            	normalized.put (((JSONArray) this.pendingRun.get(0)).getLong(1));//dest pos                        
            }
            //now we have normalized entry to append to the data
            this.data.put(normalized);


            // The current pair always starts the next run, carrying its own length.
            this.pendingRun = new JSONArray();
            this.pendingRun.put(pair);
            this.pendingLength = length;
        }
	}

	@Override
	protected void flushPending() throws JSONException {

		// Safe to call more than once; a second call finds the run empty.
		if(this.pendingRun.length () == 0)
			return;
		
		// Pairs after the first in the run are not written; the run length implies them.
		if(this.pendingLength > 1){
			//will normalize the entry to contain both count and pos -> (src, (initial position, length))
			JSONArray normalized = new JSONArray();
			normalized.put (((JSONArray) this.pendingRun.get(0)).getLong(0));//srcPos 
        	JSONArray normalizedArray = new JSONArray();
            normalizedArray.put( ((JSONArray) this.pendingRun.get(0)).getLong(1));//dest
            normalizedArray.put(this.pendingLength);
            //normalized entry ready to be added to a data
            normalized.put(normalizedArray);            
            this.data.put(normalized);
            //reset the pending entry
            this.pendingRun = new JSONArray();
		}
		else{
		//just add to data, reset pendingRun
            this.data.put(this.pendingRun.get(0));
            this.pendingRun = new JSONArray();
		}
	}

	private boolean isRangeEntry(JSONArray posMapEntry) throws JSONException{
		Validate.notNull(posMapEntry,  "Position map entry should not be null");
		return (posMapEntry.get(1) instanceof JSONArray) ? true : false;
	}

	@Override
	protected boolean validate(long srcPosition, long destPosition, boolean done) throws JSONException {
		// When pending run isn't empty, compare against its last entry
		if (this.pendingRun.length() > 0) {
			
			// Only the last pending pair matters, since runs are never written until flushed.
			JSONArray lastPendingEntry = this.pendingRun.getJSONArray(this.pendingRun.length() - 1);
			
			/*
			 * 	Both source and dest must always be non-decreasing.
			 */
			if ((lastPendingEntry.getLong(0) <= srcPosition && lastPendingEntry.getLong(1) < destPosition)||
					(lastPendingEntry.getLong(0) < srcPosition && lastPendingEntry.getLong(1) <= destPosition)){
				return true;
			}

            if (done && lastPendingEntry.getLong(0) <= srcPosition && lastPendingEntry.getLong(1) <= destPosition) {
                return true;
            }
			
			return false;
		}
		/*
		 * Pending run is empty, so we can only compare to the end of data if one exists.
		 */
		else if(this.data.length()> 0){
			
			JSONArray lastEntry = this.data.getJSONArray(this.data.length()-1);
			
			if (isRangeEntry(lastEntry)) {
					/*
					 *  Entry is a range: (src,(dest,count))
					 *  verify the destination lies after the end of the range
					 */
					JSONArray lastEntryRange = (JSONArray)lastEntry.get(1);
					// The range covers dest through dest+count-1, so dest+count is the first free
					// value. For example (4,(10,3)) covers 10..12, so a later non-final dest must
					// be above 13.
					if((lastEntry.getLong(0) < srcPosition)&& 
							(lastEntryRange.getLong(0)+lastEntryRange.getLong(1) < destPosition)){
						return true;
					}

                    // A final position may sit on the last covered dest, e.g. 12 for the range
                    // above.
                    if (done && lastEntry.getLong(0) <= srcPosition &&
                            (lastEntryRange.getLong(0)+lastEntryRange.getLong(1)-1 <=  destPosition)) {
                        return true;
                    }
			}
			else {
					
					/*
					 * It's not a range, fall back to source and destination must be increasing
					 */
					if ((lastEntry.getLong(0) < srcPosition && lastEntry.getLong(1) < destPosition)||
							(lastEntry.getLong(0) <= srcPosition && lastEntry.getLong(1) <= destPosition && done)){
						return true;

					}
			}
			
			return false;
		}

		//Pending and data are empty; nothing to compare, validation is true by default;
		return true;
	}

    @Override
    public int getRunLength() {
           // The value is -1 while no run length is set, which the builder's check against 2
           // treats as short.
           return pendingLength;
    }

}
