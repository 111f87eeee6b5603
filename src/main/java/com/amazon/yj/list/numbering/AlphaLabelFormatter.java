/*
 * Turns a list position into a bijective base-26 letter label with a trailing period, in upper
 * case unless the type is "alpha_lower".
 */
package com.amazon.yj.list.numbering;

import com.amazon.yj.merge.callbacks.StringResolver;

public class AlphaLabelFormatter implements StringResolver
{

    /*
     * (non-Javadoc)
     * 
     * @see com.amazon.yj.merge.callbacks.StringResolver#resolve(java.lang.String, int)
     */
    @Override
    public String resolve(final String type, final int index)
    {
        String intermediateAlpha = toAlphabetic(index);
        // Zero or negative positions give an empty string, which is returned without a period.
        String answer = intermediateAlpha.isEmpty() ? intermediateAlpha : intermediateAlpha + ".";
        return "alpha_lower".equals(type) ? answer.toLowerCase()
                                          : answer;
    }

    public final String toAlphabetic(final int number)
    {
        StringBuilder sb = new StringBuilder();
        int toProcess = number;
        while (toProcess > 0)
        {
            int mod = toProcess % 26;
            if (mod == 0)
            {
                sb.append("Z");
                // Bijective base 26 has no zero digit, so a remainder of 0 becomes Z and one is
                // borrowed from the quotient. For example, 52 gives Z, then 52/26-1 = 1 gives A,
                // and reversing yields "AZ".
                toProcess = toProcess / 26 - 1;
            }
            else
            {
                sb.append((char) ('A' + mod - 1));
                toProcess /= 26;
            }
        }
        return sb.reverse().toString();
    }

}
