package com.amazon.kcfpositionmapcreator.diff;

import com.amazon.kfx.features.Pair;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class PositionMapDiff {
    /**
     * Aligns position maps using longest common subsequence.
     *
     * @param aString the code point sequence to align in the form of a string.
     * @param bString the code point sequence to align in the form of a string.
     * @return a list of pairs of integers. Each pair represents a match between the code points
     * at the first and second elements of each pair. For example, the pair `(1, 2)` means
     * `aString.codePointAt(1) == bString.codePointAt(2)`. When the second element of the pair
     * is -1, that means that the code point at index first has no matching code point in
     * bString. When the first element of the pair is -1 and the second is positive, then the
     * code point at second has no matching code point in aString.
     **/
    public static List<Pair<Long, Long>> alignCodePoints(final String aString, final String bString) {
        //turn the strings into arrays of code points
        final int a_cps[] = aString.codePoints().toArray();
        final int b_cps[] = bString.codePoints().toArray();

        final int m = a_cps.length;
        final int n = b_cps.length;

        final List <Pair<Long, Long>> result = new ArrayList<>();

        //handle the special case where there is an empty string on any side.  In this case, you are guaranteed that there is not a co-incidence
        if(m == 0 || n == 0) {
            addUnmatched(result, m, n);
            return result;
        }

        //stores the longest common subsequence length for each subsequence pair.
        final int c[][] = new int[m + 1][n + 1];


        for (int i = 0; i <= m; i++)
            for (int j = 0; j <= n; j++) {
                if (i == 0 || j == 0)
                    c[i][j] = 0;

                else if (a_cps[i - 1] == b_cps[j - 1])
                    c[i][j] = c[i - 1][j - 1] + 1;

                else
                    c[i][j] = Math.max(c[i - 1][j], c[i][j - 1]);
            }


        //guaranteed that there is no overlap, all unmatching.
        if( c[m][n] == 0) {
            addUnmatched(result, m, n);
            return result;
        }

        int i = m;
        int j = n;
        while (i > 0 && j > 0) {

            if (a_cps[i - 1] == b_cps[j - 1]) {
                result.add(Pair.of((long) (i - 1), (long) (j - 1)));
                i--;
                j--;
            }

            else if (c[i - 1][j] > c[i][j - 1]) {
                result.add(Pair.of((long) (i - 1), (long) -1));
                i--;
            }

            else {
                result.add(Pair.of((long) -1, (long) (j - 1)));
                j--;
            }
        }
        while (i > 0) {
            result.add(Pair.of((long) (i - 1), (long) -1));
            i--;
        }
        while (j > 0) {
            result.add(Pair.of((long) -1, (long) (j - 1)));
            j--;
        }
        // The backtrace collects pairs from the end of both strings, so the result is reversed
        // into ascending order.
        Collections.reverse(result);

        return result;
    }

    /**
     * Indices count up from 0: all b indices come first, then all a indices.
     */
    private static void addUnmatched(List<Pair<Long, Long>> result, int m, int n){
        int offset = 0;
        while(n-- > 0) {
            result.add(Pair.of((long) -1, (long) offset++));
        }
        offset = 0;
        while(m-- > 0) {
            result.add(Pair.of((long) offset++, (long) -1));
        }
    }
}
