/*
 * Chooses the label formatter for a list type string: roman, alpha or numeric, each of which
 * handles both of its variants inside resolve.
 */
package com.amazon.yj.list.numbering;

import com.amazon.yj.merge.callbacks.StringResolver;

public class LabelFormatterFactory
{
    public StringResolver createFormatter(final String type)
    {
        if (type == null || type.isEmpty())
        {
            return null;
        }
        if (type.equals("roman_upper") || type.equals("roman_lower"))
        {
            return new RomanLabelFormatter();
        }
        if (type.equals("alpha_upper") || type.equals("alpha_lower"))
        {
            return new AlphaLabelFormatter();
        }
        if (type.equals("numeric") || type.equals("none"))
        {
            return new NumericLabelFormatter();
        }

        // Null, empty and unrecognised types all return null, so callers must check the result
        // before resolving.
        return null;
    }
}
