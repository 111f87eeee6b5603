/*
 * Finds the gap size that most paragraphs share and returns it as a RelativizationResult that a
 * normalizer scales toward 0.5 line heights. findRelativization bins the gap histogram in rounds,
 * each round letting a gap count toward more neighbouring bins, and stops at the first round in
 * which one bin holds at least 70 percent of all paragraphs. buildRelativization turns that bin
 * into a value range, averages the gaps inside it weighted by their counts, and rejects averages
 * below 0.25. A null result means no relativization value was found.
 */
package com.amazon.Q.a.d.paragraphspace.algorithm;

import com.amazon.Q.a.d.paragraphspace.RelativizationResult;
import com.amazon.logging.Logger2;
import com.amazon.logging.MessageLoaderFactory;
import com.amazon.conversion.errors.MessageCode;
import com.amazon.kfx.features.Pair;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.HashMap;
import java.util.Map;
import java.util.Map.Entry;


public class RelativizationFinder {

	private static final Logger2 logger = MessageLoaderFactory.getInstance();
	public RelativizationFinder(){}
	
	public RelativizationResult findRelativization(Map<Double, Integer> spaceCounts, double binOrigin,
			double binWidth ,int threshIteration) {
		int bottomLastIndex = -1;
		Map<Integer, Integer> bins = null;
		for(int i=0; i<threshIteration; i++) {
			bins = new HashMap<Integer, Integer>();
			
			for(Entry<Double, Integer> entry : spaceCounts.entrySet()) {
				// Shifting by half a bin centres the bins on multiples of binWidth: with binWidth
				// 0.25, a gap of 1.0 gives 0.875, and 0.875 / 0.25 = 3.5 floors to bin 3.
				double keyValue  = entry.getKey() - (binWidth/2);
				int keyIndex = -1;
				// spread each gap over up to (i + 1) shifted bins
				for (int j = 0; j < (i + 1); j++) {
					// Each further j moves one bin lower; in round i = 1 the gap 1.0 with width
					// 0.25 adds its count to bins 3 and 2. Negative indices clamp to bin 0, and a
					// result equal to the first bin stops the spread.
					double value = (keyValue - (binWidth * (double) j)) / binWidth;
					int temp = (int) (Math.floor(value));
					if (temp < 0) {
						temp = 0;
					}
					if (keyIndex == -1) {
						keyIndex = temp;
					} else if (keyIndex == temp) {
						break;
					}
					if (bins.containsKey (temp)) {
						bins.put(temp, +entry.getValue() + bins.get(temp));
					} else {
						bins.put(temp, entry.getValue());
					}
				}
			}
			Pair<Integer, Double> thresholdValue = findMostFrequentIndex(bins, spaceCounts);
			int thresholdIndex = thresholdValue.getFirst();
			// -1 means no bin reached 70 percent in this round, so the next round widens the
			// spread.
			if (thresholdIndex != -1) {
				return buildRelativization(thresholdValue, i, spaceCounts, bins, binWidth);
			}
		}
		// Null after threshIteration rounds without a dominant bin; a threshIteration of 0 or less
		// also gives null.
		return null;
	}

	private RelativizationResult buildRelativization(Pair<Integer, Double> thresholdValue, int iteration,
			Map<Double, Integer> spaceCounts, Map<Integer, Integer> bins, double binWidth) {
			 int thresholdIndex = thresholdValue.getFirst();
			// Example with width 0.25: bin 3 in round 0 gives the range [0.875, 1.125), and in
			// round 1 the upper bound grows to 1.375.
			double mostFrequentGapLowerValue = (thresholdIndex + 1) * binWidth - binWidth /2;
			double mostFrequentGapHigherValue = mostFrequentGapLowerValue + (iteration+1) * binWidth;
			double relativizedValue = averageGapInRange(mostFrequentGapLowerValue, mostFrequentGapHigherValue, spaceCounts);
			// If relativizedValue is less than 0.25, Skip Relativizing the document
			if (relativizedValue < 0.25) {
				logger.info(MessageCode.YJREADER_CONTROL_FIXER_GENERAL_INFO,
						"Not relativizing even relativized value is found due to it is less than min value");
				return null;
			}
			
			logger.info(MessageCode.YJREADER_CONTROL_FIXER_GENERAL_INFO,
					"MostOccurrence value is found through ThreshHold Algorithm in iteration of " + (iteration + 1)
							+ " with range of" + "[" + mostFrequentGapLowerValue + " - " + mostFrequentGapHigherValue
							+ "]");
			
			BigDecimal bdPercentile = (new BigDecimal(relativizedValue)).setScale(3, RoundingMode.HALF_UP);
			double relativizedVal =  bdPercentile.doubleValue();
			RelativizationResult relativizationResult = new RelativizationResult();
			relativizationResult.setRelativizedValue(relativizedVal);
			relativizationResult.setLowerBound(mostFrequentGapLowerValue);
			relativizationResult.setUpperBound(mostFrequentGapHigherValue);
			// The dominant bin's share becomes a percentage, e.g. 0.75 becomes 75.
			relativizationResult.setPercentage(thresholdValue.getSecond() *100);
		return relativizationResult;
	}

	private double averageGapInRange(double binRangeLowerLimit, double binRangeHigherLimit,
			Map<Double, Integer> spaceCounts) {
		double totalGapValues = 0;
		int totalGapsCount = 0;
		for(Entry<Double, Integer> entry : spaceCounts.entrySet()) {
			double gapValue = entry.getKey();
			int counts = entry.getValue();
			// The upper bound is exclusive. When the lower bound is exactly 0.125, which is bin 0
			// with width 0.25, positive gaps below it are counted too, since bin 0 also collects
			// the clamped small gaps.
			if( (gapValue >= binRangeLowerLimit &&  gapValue < binRangeHigherLimit) || 
					(gapValue > 0 && gapValue < binRangeLowerLimit && binRangeLowerLimit == 0.125)) {
				totalGapsCount+= counts;
				totalGapValues +=  gapValue * counts;
			}
		}
		
		// Returns 0 when the range holds no positive gap, so the caller skips relativization; this
		// also avoids dividing by zero.
		if (totalGapValues <= 0) {
			return 0;
		}
		return totalGapValues/totalGapsCount;
	}

	private Pair<Integer, Double> findMostFrequentIndex(Map<Integer, Integer> bins,
			Map<Double, Integer> spaceCounts) {
		long totalRecords = 0;

		for(Entry<Double, Integer> entry : spaceCounts.entrySet() ) {
			totalRecords += entry.getValue();
		}
		
		double percentile = 0.70;
		
		double maxPercentile = 0;
		int maxBin =  -1;
		int maxBinCount = 0;
		for (Entry<Integer, Integer> entry : bins.entrySet()) {
			int binCount = entry.getValue();
			// Dividing by the total of all gap counts means an empty histogram gives NaN, which
			// never passes the test below.
			double relativeFrequency = ((double) binCount / (double) totalRecords);
			// Because the count must be strictly larger, a tie keeps the bin met first in HashMap
			// iteration order.
			if (relativeFrequency >= percentile && binCount > maxBinCount) {
				maxBin = entry.getKey();
				maxPercentile = relativeFrequency ;
				maxBinCount =binCount;
			}
		}
		return Pair.of(maxBin, maxPercentile);
	}

}
