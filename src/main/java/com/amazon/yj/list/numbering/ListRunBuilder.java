/*
 * Splits a sequence of trimmed marker texts into runs that share one marker type and whose values
 * follow on from each other. build walks the items in order, picks a type for each with
 * detectType, and then either extends the current run or opens a new one. The runs, currentRun and
 * lastValue fields are shared across those calls. detectType must run before the item is added, so
 * that lastValue still holds the previous item's value. A second build call appends to the same
 * runs list, because this state is never reset.
 */
package com.amazon.yj.list.numbering;

import java.util.ArrayList;
import java.util.List;

public class ListRunBuilder
{
    private List<ListRun> runs = new ArrayList<>();
    private ListRun currentRun = null;
    private int lastValue = -1;
    private final List<String> items;

    public ListRunBuilder(List<String> items)
    {
        this.items = items;
    }

    public List<ListRun> build()
    {
        if (items.size() == 0)
        {
            return runs;
        }

        // The first item always opens a run, so currentRun is non-null whenever extendOrStartRun
        // runs.
        startRun(items.get(0), detectType(0), 0);

        for (int i = 1; i < items.size(); i++)
        {
            extendOrStartRun(items.get(i), detectType(i), i);
        }

        return runs;
    }

    private ListMarker detectType(int index)
    {
        String current = items.get(index);

        // get all possibilities for current, and reuse it once more
        List<ListMarker> matchingCurrents = ListMarker.getMatchingListTypes(current);

        {
            // Continuing the current run takes priority; only when that fails is the next item
            // consulted to settle an ambiguous marker.
            ListMarker marker = matchFromCurrent(current, matchingCurrents);
            if (marker != null)
            {
                return marker;
            }
        }

        {
            ListMarker marker = matchFromNext(current, matchingCurrents, index + 1);
            if (marker != null)
            {
                return marker;
            }
        }

        // A single-item list keeps its type only when the match is unambiguous: "3." stays
        // NUMERIC, but "i." matches both LOWER_ALPHA and LOWER_ROMAN and becomes CUSTOM.
        if (items.size() == 1 && matchingCurrents.size() == 1)
        {
            return matchingCurrents.get(0);
        }

        return ListMarker.CUSTOM;
    }

    private ListMarker matchFromNext(String current, List<ListMarker> matchingCurrents, int index)
    {
        if (index == items.size())
        {
            return null;
        }

        String next = items.get(index);
        List<ListMarker> matchingNEW_NEXTs = ListMarker.getMatchingListTypes(next);

        // A next item that matches no marker cannot help choose a type.
        if (matchingNEW_NEXTs.size() == 1 && matchingNEW_NEXTs.get(0) == ListMarker.CUSTOM)
        {
            return null;
        }

        // Candidates are tried in enum order. For "i." followed by "ii.", LOWER_ALPHA is tried
        // first and fails because 9 and 243 are not consecutive; LOWER_ROMAN then wins with 1 and
        // 2.
        for (ListMarker marker : matchingCurrents)
        {
            if (matchingNEW_NEXTs.contains(marker))
            {
                if (isConsecutive(parseValue(current, marker), parseValue(next, marker), marker))
                {
                    return marker;
                }
            }
        }

        return null;
    }

    private ListMarker matchFromCurrent(String current, List<ListMarker> matchingCurrents)
    {
        if (currentRun != null && currentRun.getType() != ListMarker.CUSTOM)
        {
            if (matchingCurrents.contains(currentRun.getType()))
            {
                ListMarker type = currentRun.getType();
                int value = parseValue(current, type);
                if (isConsecutive(lastValue, value, type))
                {
                    return type;
                }
            }
        }
        return null;
    }

    private boolean isConsecutive(int value1, int value2, ListMarker type)
    {
        if (!type.isOrdered())
        {
            return value1 == value2;
        }

        return value1 + 1 == value2;
    }

    private void extendOrStartRun(String text, ListMarker current, int index)
    {
        // Unordered and CUSTOM items extend the run whenever the type matches; ordered items also
        // need a value one above lastValue. For example, "1." "2." "5." "6." gives two NUMERIC
        // runs, with starting values 1 and 5.
        if (current != currentRun.getType()
                || (current.isOrdered() && !isConsecutive(lastValue, parseValue(text, current), current)))
        {
            startRun(text, current, index);
        }
        else
        {
            currentRun.setEnd(index);
            lastValue = parseValue(text, current);
        }
    }

    private void startRun(String text, ListMarker type, int index)
    {
        lastValue = parseValue(text, type);
        currentRun = new ListRun(index, index, type, lastValue);
        runs.add(currentRun);
    }

    public int parseValue(String current, ListMarker currentType)
    {
        if (currentType == ListMarker.CUSTOM)
        {
            return -1;
        }
        else if (currentType == ListMarker.CIRCLE || currentType == ListMarker.DISC || currentType == ListMarker.SQUARE)
        {
            // Bullet types use the numeric value of the first character, so repeated identical
            // bullets compare equal. DISC_2 is not listed here and falls through to -1.
            return Character.getNumericValue(current.charAt(0));
        }
        else if (currentType == ListMarker.NUMERIC)
        {
            // Every ordered pattern ends in a period, which is stripped before parsing; a digit
            // string beyond the int range makes parseInt throw.
            return Integer.parseInt(current.substring(0, current.length() - 1));
        }
        else if (currentType == ListMarker.LOWER_ALPHA || currentType == ListMarker.UPPER_ALPHA)
        {
            return AlphaParser.parseAlpha(current.substring(0, current.length() - 1));
        }
        else if (currentType == ListMarker.LOWER_ROMAN || currentType == ListMarker.UPPER_ROMAN)
        {
            return RomanParser.parseRoman(current.substring(0, current.length() - 1));
        }

        return -1;
    }
}
