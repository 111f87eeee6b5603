/*
 * Formats a list position as digits plus a period for type "numeric", so 3 gives "3."; "none" and
 * any other type give an empty label.
 */
package com.amazon.yj.list.numbering;

import com.amazon.yj.merge.callbacks.StringResolver;

public class NumericLabelFormatter implements StringResolver
{

    /*
     * (non-Javadoc)
     * 
     * @see com.amazon.yj.merge.callbacks.StringResolver#resolve(java.lang.String, int)
     */
    @Override
    public String resolve(final String type, final int index)
    {
        if ("none".equals(type))
        {
            return "";
        }
        else if ("numeric".equals(type))
        {
            return Integer.toString(index) + ".";
        }
        else
        {
            return "";
        }
    }
}
