package com.amazon.yj.list.numbering;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Pattern;

/// Enum containing all our different List Types
public enum ListMarker
{
    // Unordered Lists
    DISC("\\u2022", "disc", false),
    /**
     * Every marker is tried by getMatchingListTypes, so adding one can make existing text
     * ambiguous between more types.
     */
    DISC_2("\\u8226", "disc", false),
    SQUARE("\\u25a0", "square", false),
    CIRCLE("\\u25cb", "circle", false),
    // Ordered Lists
    NUMERIC("[0-9]+[.]", "numeric", true),
    /**
     * Text like "c." or "i." matches both the alpha and the roman pattern; ListRunBuilder uses
     * neighbouring items to choose between them.
     */
    LOWER_ALPHA("[a-z]+[.]", "alpha_lower", true),
    LOWER_ROMAN("[mdclxvi]+[.]", "roman_lower", true),
    UPPER_ALPHA("[A-Z]+[.]", "alpha_upper", true),
    UPPER_ROMAN("[MDCLXVI]+[.]", "roman_upper", true),
    /**
     * CUSTOM is the fallback and is never expected to match real text, so its pattern is a
     * placeholder.
     */
    CUSTOM("NoRegEx", "NoVal", false);

    // Regular Expression Pattern Match for each type
    private final Pattern m_regEx;
    // String Val of list type
    private final String m_listType;
    // Is this an ordered list?
    private final boolean m_isOrdered;

    /**
     * Sets signature and compiles it
     *
     * @param regEx
     *            The Regular Expressions which will look for List Symbols.
     * @param listType
     *            The ListType Property string Value
     * @param isOrdered
     *            True if this is an ordered list
     */
    ListMarker(final String regEx, final String listType, final boolean isOrdered)
    {
        m_regEx = Pattern.compile(regEx);
        m_listType = listType;
        m_isOrdered = isOrdered;
    }

    /**
     * Checks to see if the text matches the List type
     * <p>
     * Does not strip of the pre-fix characters
     *
     * @param text
     *            text to check
     * @return True if matching token, false otherwise
     */
    public boolean isMatching(final String text)
    {
        // matches() requires the whole text to fit the pattern, so "1. item" does not count as
        // NUMERIC.
        return m_regEx.matcher(text).matches();
    }

    /**
     * Returns a collection of all the possible List types for the given text
     *
     * @param text
     *            The text to check against
     * @return A list of matching List types, Or if none, Custom.
     */
    public static List<ListMarker> getMatchingListTypes(final String text)
    {
        List<ListMarker> matchingList = new ArrayList<ListMarker>();
        for (ListMarker itr : values())
        {
            if (itr.isMatching(text))
            {
                matchingList.add(itr);
            }
        }
        // Should always having Matching ListType (Even if it is Custom)
        if (matchingList.size() > 0)
        {
            return matchingList;
        }
        else
        {
            // The returned list is fixed-size; callers must not add to it.
            return Arrays.asList(ListMarker.CUSTOM);
        }
    }

    /**
     * @return The ListType Property string Value
     */
    public String getListTypeString()
    {
        return m_listType;
    }

    /**
     * @return True if this is an ordered list. false otherwise
     */
    public boolean isOrdered()
    {
        return m_isOrdered;
    }
}
