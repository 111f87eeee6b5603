/*
 * Formats a list position as a Roman numeral with a trailing period, lower-cased for
 * "roman_lower"; non-positive positions give an empty label with no period.
 */
package com.amazon.yj.list.numbering;

import com.amazon.yj.merge.callbacks.StringResolver;

import java.util.TreeMap;

public class RomanLabelFormatter implements StringResolver
{
    /**
     * Because the subtractive pairs such as 900 and 4 are stored as keys, toRoman can stay a plain
     * greedy lookup.
     */
    private static final TreeMap<Integer, String> romanValues = new TreeMap<>();

    static
    {
        romanValues.put(1000, "M");
        romanValues.put(900, "CM");
        romanValues.put(500, "D");
        romanValues.put(400, "CD");
        romanValues.put(100, "C");
        romanValues.put(90, "XC");
        romanValues.put(50, "L");
        romanValues.put(40, "XL");
        romanValues.put(10, "X");
        romanValues.put(9, "IX");
        romanValues.put(5, "V");
        romanValues.put(4, "IV");
        romanValues.put(1, "I");
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.amazon.yj.merge.callbacks.StringResolver#resolve(java.lang.String, int)
     */
    @Override
    public String resolve(String type, int index)
    {
        String intermediateRoman = toRoman(index);
        String answer = intermediateRoman.isEmpty() ? intermediateRoman : intermediateRoman + ".";
        return "roman_lower".equals(type) ? answer.toLowerCase()
                                          : answer;
    }

    public final String toRoman(final int number)
    {
        // floorKey returns null for numbers below 1, which would fail when unboxed to int.
        if (number <= 0)
        {
            return "";
        }
        int floorKey = romanValues.floorKey(number);
        if (number == floorKey)
        {
            return romanValues.get(number);
        }
        // Greedy step: 14 takes floorKey 10 for "X", then recurses on 4, which is itself a key and
        // gives "IV", producing "XIV"; 3000 yields "MMM" by repeating 1000.
        return romanValues.get(floorKey) + toRoman(number - floorKey);
    }

}
