package com.amazon.kcfpositionmapcreator.positionmap;

import com.amazon.conversion.errors.MessageCode;
import com.amazon.kcfpositionmapcreator.errors.ErrorCode;
import com.amazon.kcfpositionmapcreator.errors.PositionMapException;
import com.amazon.kcfpositionmapcreator.kfx.PositionEntry;
import com.amazon.kcfpositionmapcreator.model.ContentType;
import com.amazon.logging.MessageLoaderFactory;

import org.json.JSONException;

/**
 * Position map builder that buffers image entries and pairs the mobi7 images
 * with the YJ images before passing them on.
 */
public class ImagePositionMapBuilder extends PositionMapBuilder
{
	/**
	 * Counts SVG entries, which can make the mobi list longer than the YJ list by that amount.
	 */
	private int imageCount = 0;
    public ImagePositionMapBuilder(PositionMapWriter writer) {
        super(writer);
    }
    
    public void addImagePair(PositionEntry mobiEntry, long mobiEntryPosition, PositionEntry yjEntry, long yjEntryPosition, int count) throws JSONException, PositionMapException{
    	// handle text vs image

		if (ContentType.IMAGE.equals(mobiEntry.getType())) {
			/*
			 * Image pairs are buffered until the next non-image entry
			 */
			if (ContentType.SVG.equals(yjEntry.getType())) {
			    imageCount++;
			}
			// The lists are filled crosswise: the YJ entry goes into mobiEntries and the mobi
			// entry into yjEntries.
			addMobiEntry(new BufferedEntry(yjEntry, yjEntryPosition));
			addYjEntry(new BufferedEntry(mobiEntry, mobiEntryPosition));
		}
		else{
			// A non-image entry first flushes the buffered images, keeping positions in order.
			if (yjEntries.size() != 0){
				flushPairs();
			}
			addPosition(mobiEntry, mobiEntryPosition, yjEntryPosition, count);
		}
    }
    
    public void flushPairs() throws JSONException, PositionMapException{
    	
		boolean mobiContainsSvg = false;
		// Equal sizes pair one to one. A difference of exactly imageCount means SVG entries are
		// skipped. Any other difference is only logged, and pairing continues.
		if(mobiEntries.size() == yjEntries.size()){
			mobiContainsSvg = false;
		}else if (mobiEntries.size() == yjEntries.size() + imageCount){
			mobiContainsSvg = true;
		}
		else{
			MessageLoaderFactory.getInstance().logMessage(
			        MessageCode.KCF_POSMAP_CREATOR_DEBUG_GRACEFUL_CAUSE_OF_ERROR,
	                ErrorCode.CONTENT_MISMATCH + " Images in YJ" + yjEntries.size() + " but in mobi7 " + mobiEntries.size()+" SVG Count in Mobi"+imageCount);
		}
		
		int yjIndex = 0;
        // Iterate through mobi7 entries
		for (BufferedEntry mobiEntryPair: mobiEntries) {

			PositionEntry mobiEntry = mobiEntryPair.getPage();
			// if mobi7 has SVG pages
			
			if(mobiContainsSvg && mobiEntry.getType().equals(ContentType.SVG)){
				// If mobi have SVG pages and in YJ they dont exist, skip them in mobi
				continue;
			}
			// When the YJ list runs out, the remaining mobi entries are dropped.
			if (yjIndex < yjEntries.size()) {
				BufferedEntry yjPairEntry = yjEntries.get(yjIndex++);
                // Image pairs always use count 1.
                addPosition(yjPairEntry.getPage(), yjPairEntry.getPosition(), mobiEntryPair.getPosition(), 1);
			} else {
				break;
			}
		}
	    // Clearing everything afterwards leaves no buffered state, so the next image group starts
	    // empty.
	    mobiEntries.clear();
        yjEntries.clear();
        imageCount = 0;
    }

    /**
     * This entry has no partner and only grows the mobi list; if it is SVG it also counts toward
     * imageCount.
     */
    public void addSinglePage(PositionEntry mobiEntry, long mobiEntryPosition){
        if(mobiEntry.getType().equals(ContentType.SVG)){
            imageCount++;
        }
        addMobiEntry(new BufferedEntry(mobiEntry, mobiEntryPosition));
        
    }

    /**
     * Drops the buffered image entries, so a new mapping starts with none pending.
     */
    public void reset(){
        mobiEntries.clear();
        yjEntries.clear();
        imageCount = 0;
    }
}
