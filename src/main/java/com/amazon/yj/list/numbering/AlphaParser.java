/*
 * Converts a letter label such as "ab" back to its bijective base-26 value, ignoring case; blank
 * text gives -1.
 */
package com.amazon.yj.list.numbering;

import org.apache.commons.lang3.StringUtils;

public class AlphaParser
{
    public static int parseAlpha(final String text)
    {
        if (StringUtils.isBlank(text))
        {
            return -1;
        }
        String alpha = text.toLowerCase();

        int answer = 0;
        for (int index = 0; index < alpha.length(); index++)
        {
            int value = letterValue(alpha.charAt(index));
            // bijective base-26: a = 1 ... z = 26
            answer = 26 * answer + value;
        }
        return answer;
    }

    public static int letterValue(char letter)
    {
        // Character.getNumericValue maps a..z to 10..35, so subtracting 9 gives a = 1 and "ab"
        // yields 1*26+2 = 28.
        return Character.getNumericValue(letter) - 9;
    }
}
