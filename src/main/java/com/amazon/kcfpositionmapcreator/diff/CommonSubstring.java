package com.amazon.kcfpositionmapcreator.diff;

public class CommonSubstring {

    /**
     * Outputs the longest common substring of two `String`s.
     * @param aString the first string
     * @param bString the second string
     * @return the longest common substring shared between two strings, the empty string when there is no overlap.
     **/

    public static String longestCommonSubstring(final String aString, final String bString) {

        //handle the degenerate case, where there is an empty `String`
        if(aString.isEmpty() || bString.isEmpty()) {
            return "";
        }
        //initialize the table.  c[i][j] = the length of the longest common suffix of the first i characters of aString and the first j characters of bString
        final int m = aString.length();
        final int n = bString.length();
        final int c[][] = new int[m + 1][n + 1];
        int longest = 0;
        //the end indices of the longest common substring in `aString` and `bString`
        int end_a = 0;
        int end_b = 0;
        //compute the table where `i` goes over the rows and `j` goes over the columns
        for (int i = 0; i <= m; i++) {
            for (int j = 0; j <= n; j++) {
                //beginning case
                if (i == 0 || j == 0) {
                    c[i][j] = 0;
                }
                //match case
                else if (aString.charAt(i - 1) == bString.charAt(j - 1)) {
                    c[i][j] = c[i - 1][j - 1] + 1;
                    //record the longest common substring length
                    if (longest < c[i][j]) {
                        longest = c[i][j];
                        end_a = i;
                        end_b = j;
                    }
                } else {
                    //no common substring ends at these characters
                    c[i][j] = 0;
                }
            }
        }
        //there was no overlap.
        if (longest == 0) {
            return "";
        }
        //roll back and find the actual substring
        String lcs = "";
        // The walk back uses the matching length: it runs until the table cell reaches 0, which is
        // the start of the run ending at end_a.
        while (c[end_a][end_b] != 0) {
            lcs = aString.charAt(end_a - 1) + lcs;
            end_a--;
            end_b--;
        }
        return lcs;
    }
}
