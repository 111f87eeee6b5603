package com.amazon.digital.kcfpositionmapping.lookup;

import com.amazon.digital.kcfpositionmapping.PositionMapException;
import com.amazon.digital.kcfpositionmapping.mapping.OffsetBinding;
import com.amazon.digital.kcfpositionmapping.mapping.OffsetType;
import com.amazon.digital.kcfpositionmapping.proto.Types.MappingEntry;
import com.amazon.digital.kcfpositionmapping.proto.Types.PositionMap;
import com.amazon.digital.kcfpositionmapping.wrapper.PositionWrapper;
import com.amazon.digital.kcfpositionmapping.wrapper.ValidatedPositionWrapper;

import java.util.Collections;
import java.util.List;

/**
 * Class for looking up positions in KCF position maps.
 */
public class PositionLookup {
	private PositionMap map;
	private OffsetBinding forwardIndex;
	private OffsetBinding reverseIndex;

	/**
	 * Constructor.
	 * 
	 * @param map
	 *            KCF position map.
	 * @param forwardIndex
	 *            Index used for binary searching on the forward map entry fields.
	 * @param reverseIndex
	 *            Index used for searching on the reverse map entry fields.
	 */
	public PositionLookup(PositionMap map, OffsetBinding forwardIndex, OffsetBinding reverseIndex) {
		// A map that reports reversible == 0 cannot be searched by destination byte offset; a map
		// with no reversible field is accepted.
		if (map.hasReversible()) {
			if (map.getReversible() == 0 && forwardIndex.getOffsetType() == OffsetType.DESTINATION_BYTEOFFSET) {
				throw new IllegalArgumentException("Reverse map does not exist or ingested map is not reversible");
			}
		}
		this.map = map;
		this.forwardIndex = forwardIndex;
		this.reverseIndex = reverseIndex;
	}

	/*
	 * Common entry lookup process after binary search
	 */
	private PositionWrapper findEntry(PositionMap map, int searchResultIndex, int offset) {
		int offsetAdjustment;
		PositionWrapper entryFound = null;
		PositionWrapper resultPos = null;
		MappingEntry resultEntry = null;

		List<MappingEntry> mapEntries = map.getMappingEntryList();
		int mapListSize = mapEntries.size();

		// A negative searchResultIndex encodes the insertion point as -(insertionPoint) - 1
		if (searchResultIndex >= 0) { // exact search match found
			resultEntry = mapEntries.get(searchResultIndex); // result is the matching entry
			resultPos = new ValidatedPositionWrapper(resultEntry, reverseIndex);
			// A negative offset in an exact match marks the entry as disabled; locate later
			// returns its absolute value.
			if (resultPos.getOffset() < 0) {
				resultPos.setEnabled(false);
			}
			else {
				resultPos.setEnabled(true);
			}

		} else { // calculate entry using the previous entry as base, if needed
			// Recovers the insertion point; for example, -3 becomes 2, so the base is entry 1 and
			// the following entry is entry 2.
			searchResultIndex = Math.abs(searchResultIndex + 1);

			// smaller than min positioned entry
			if (searchResultIndex == 0) {
				resultEntry = mapEntries.get(0);
				throw new PositionMapException(String.format("Searching for a position before the first entry in the map : %s", resultEntry.toString()));	
			}

			// The previous entry is the base for the result
			MappingEntry baseEntry = mapEntries.get(searchResultIndex - 1);
			PositionWrapper basePos = new ValidatedPositionWrapper(baseEntry, forwardIndex);
			resultPos = new ValidatedPositionWrapper(baseEntry, reverseIndex);
			resultPos.setEnabled(true);

			// Scale the distance from the base entry by the ratio of increment factors
			offsetAdjustment = (offset - basePos.getOffset()) / basePos.getIncFactor() * resultPos.getIncFactor();

			// The disabled base is returned without interpolation when the reverse offset is
			// negative.
			if (resultPos.getOffset() < 0) {
				resultPos.setEnabled(false);
				return resultPos;
			}
			resultPos.shiftOffset(offsetAdjustment); //change offset by incFactor and delta

			// get the entry following the one found by the search
			if (searchResultIndex < mapListSize) {
				entryFound = new ValidatedPositionWrapper(mapEntries.get(searchResultIndex), reverseIndex);
				// The interpolated position is captured before any replacement so it can be
				// compared with the following entry.
				MappingEntry finalResultPos = resultPos.toProto();

				if (reverseIndex.getComparator().compare(mapEntries.get(searchResultIndex), baseEntry) == 0) {
					// tie with the base entry: use the following entry
					resultPos = entryFound;
					// Negating flags the following entry as a substitute; locate restores the
					// absolute value.
					resultPos.setOffset(-(resultPos.getOffset()));
					resultPos.setEnabled(false);
				} else if (entryFound.getOffset() > 0
						&& reverseIndex.getComparator().compare(mapEntries.get(searchResultIndex), baseEntry) >= 0
						&& reverseIndex.getComparator().compare(finalResultPos, mapEntries.get(searchResultIndex)) >= 0) {
					resultPos = entryFound;
					// When the interpolated position reaches or passes the following entry, the
					// result is set one step before that entry.
					resultPos.shiftOffset(-1);
					resultPos.setEnabled(false);
				} else if (entryFound.getOffset() < 0 && resultPos.getOffset() > -(entryFound.getOffset())) {
					// following entry has a negative offset exceeded by the interpolated one
					resultPos = entryFound;
					resultPos.setOffset(-(resultPos.getOffset()));
					resultPos.setEnabled(false);
				}
			} else if (searchResultIndex == mapListSize) { // searchPos after last mapping
				// Past the last entry, the map's max position is the upper bound; without a source
				// offset the lookup fails.
				MappingEntry maxEntry = map.getMaxPosition();
				if (!maxEntry.hasSourceOffset()) {
					resultEntry = mapEntries.get(mapListSize - 1); // result is the matching entry
					resultPos = new ValidatedPositionWrapper(resultEntry, reverseIndex);
					throw new PositionMapException(String.format("Searching for a position  after the last entry in the map : %s", resultEntry.toString()));
				}

				entryFound = new ValidatedPositionWrapper(maxEntry, reverseIndex);
				resultEntry = resultPos.toProto();

				// Fall back to the max entry unless the interpolated position lies before it
				if (resultPos.getOffset() < 0) { // negative offset
					resultPos = entryFound;
					resultPos.setEnabled(false);
				} else if (forwardIndex.getComparator().compare(resultEntry, maxEntry) >= 0) { // forward position is >= to max position
					resultPos = entryFound;
					resultPos.setEnabled(false);
				} else if (reverseIndex.getComparator().compare(resultEntry, maxEntry) > 0) { // reverse position is > max position
					resultPos = entryFound;
					resultPos.setEnabled(false);
				}
			} else {
				// Unreachable in practice, because binarySearch never returns an insertion point
				// beyond the list size.
				throw new PositionMapException(String.format("Searching index a position  is beyond map size : %d", offset));
			}
		}
		return resultPos;
	}

	/**
	 * Search for the requested position.
	 * 
	 * @param lookupKey
	 *            Position to look for.
	 * @return Response KCF position.
	 * @throws PositionMapException
	 *             In case of map lookup failures.
	 */
	public PositionWrapper locate(PositionWrapper lookupKey) throws PositionMapException {
		// The mapping entry list must be sorted by the forward comparator, or the binary search
		// result is undefined.
		int searchResultIndex = Collections.binarySearch(map.getMappingEntryList(), lookupKey.toProto(),
				forwardIndex.getComparator());
		PositionWrapper result = findEntry(map, searchResultIndex, lookupKey.getOffset());

		int offset = result.getOffset();
		// Negative offsets only mark substituted or disabled results; the caller always receives a
		// non-negative offset.
		if (offset < 0) {
			result.setOffset(-offset);
		}
		return result;
	}
}
