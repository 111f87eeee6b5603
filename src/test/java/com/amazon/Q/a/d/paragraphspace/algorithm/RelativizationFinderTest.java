/*
 * Checks RelativizationFinder.findRelativization on maps from gap size to paragraph count. Every
 * call passes 0 and 0.25, and varies the last argument. The expected bounds show bins 0.25 wide
 * that double on a later pass, and a result only when the chosen bin holds enough of the
 * paragraphs.
 */
package com.amazon.Q.a.d.paragraphspace.algorithm;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.util.HashMap;
import java.util.Map;

import org.junit.jupiter.api.Test;

import com.amazon.Q.a.d.paragraphspace.RelativizationResult;

class RelativizationFinderTest {

    @Test
    void findsTheGapMostParagraphsShare() {
        Map<Double, Integer> gaps = new HashMap<>();
        gaps.put(1.0, 80);
        gaps.put(1.1, 10);
        gaps.put(3.0, 10);

        RelativizationResult result = new RelativizationFinder().findRelativization(gaps, 0, 0.25, 3);

        // Bin 3 holds [0.875, 1.125): the gaps 1.0 and 1.1, averaged by their counts.
        assertEquals(0.875, result.getLowerBound(), 1e-9);
        assertEquals(1.125, result.getUpperBound(), 1e-9);
        // Weighted mean (1.0*80 + 1.1*10) / 90 = 1.0111…, which is expected as 1.011, so the value
        // comes back rounded to three decimals.
        assertEquals(1.011, result.getRelativizedValue(), 1e-9);
        // 90 of the 100 paragraphs fall in the bin.
        assertEquals(90.0, result.getPercentage(), 1e-9);
    }

    @Test
    void widensTheBinsUntilOneHoldsSeventyPercent() {
        Map<Double, Integer> gaps = new HashMap<>();
        gaps.put(1.0, 40);
        gaps.put(1.2, 40);
        gaps.put(4.0, 20);

        // One bin width apart, neither gap reaches 70% alone; the second pass joins them.
        assertNull(new RelativizationFinder().findRelativization(gaps, 0, 0.25, 1));
        RelativizationResult result = new RelativizationFinder().findRelativization(gaps, 0, 0.25, 2);
        // On the second pass the bin is 0.5 wide, spanning 0.875 to 1.375 and holding 80 of 100
        // paragraphs, with mean (1.0*40 + 1.2*40) / 80 = 1.1.
        assertEquals(0.875, result.getLowerBound(), 1e-9);
        assertEquals(1.375, result.getUpperBound(), 1e-9);
        assertEquals(1.1, result.getRelativizedValue(), 1e-9);
    }

    @Test
    void givesNothingForGapsTooSmallToRelativize() {
        Map<Double, Integer> gaps = new HashMap<>();
        gaps.put(0.1, 100);

        // A single gap of 0.1 holds every paragraph, yet no result is given, so gaps this small
        // are rejected regardless of share.
        assertNull(new RelativizationFinder().findRelativization(gaps, 0, 0.25, 3));
    }
}
