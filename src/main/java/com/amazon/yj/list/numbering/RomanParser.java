/*
 * Converts a Roman numeral string in either case into its integer value, returning -1 for blank
 * text or for any character that is not a Roman digit.
 */
package com.amazon.yj.list.numbering;

import org.apache.commons.lang3.StringUtils;

public class RomanParser
{
    public static int parseRoman(final String text)
    {
        if (StringUtils.isBlank(text))
        {
            return -1;
        }

        int total = 0;
        int lastVal = 0;
        String roman = text.toUpperCase();

        // Scanning right to left, a digit is subtracted when the digit to its right is larger and
        // added otherwise: "XIV" gives 5, then 5-1 = 4, then 4+10 = 14.
        for (int i = roman.length() - 1; i >= 0; i--)
        {
            int value = 0;
            switch (roman.charAt(i))
            {
                case 'M':
                    value = 1000;
                    break;
                case 'D':
                    value = 500;
                    break;
                case 'C':
                    value = 100;
                    break;
                case 'L':
                    value = 50;
                    break;
                case 'X':
                    value = 10;
                    break;
                case 'V':
                    value = 5;
                    break;
                case 'I':
                    value = 1;
                    break;
                default:
                    return -1;
            }

            total = combine(value, lastVal, total);
            lastVal = value;
        }
        return total;
    }

    private static int combine(int value, int lastVal, int total)
    {
        // Only the immediate right neighbour is compared and the form is not checked, so
        // non-standard text such as "IIII" still yields 4.
        if (lastVal > value)
        {
            return total - value;
        }
        else
        {
            return total + value;
        }
    }
}
