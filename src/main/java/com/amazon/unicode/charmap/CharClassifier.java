/*
 * Assigns a CharClass to a codepoint given as a hex string, using ICU for non-printing and
 * punctuation checks and a merged lookup table for the rest. Tables arrive through addCharMap, so
 * classify returns only Undefined for other printable characters until a table is added. A
 * separate list of ignored codepoints is consulted only by isIgnored.
 */
package com.amazon.unicode.charmap;

import com.ibm.icu.lang.UCharacter;

import java.util.ArrayList;
import java.util.Hashtable;

public class CharClassifier {
    private Hashtable<String, CharClass> charMap;
    private ArrayList<String> ignoredChars;
    /**
     * ICU general category values compared with UCharacter.getType; classify reports all three as
     * Punctuation.
     */
    private static final int PUNCTUATION_TYPE_1 = 12;
    private static final int PUNCTUATION_TYPE_2 = 13;
    private static final int PUNCTUATION_TYPE_3 = 14;

    public CharClassifier() {
        ignoredChars = new ArrayList<>();
        charMap = new Hashtable<>();
    }

    /**
     * Returns the live table when it has entries, so edits through the result reach this
     * classifier, but a fresh empty table otherwise.
     */
    public Hashtable<String, CharClass> getCharMap() {
        Hashtable<String, CharClass> map = new Hashtable<>();
        if (!charMap.isEmpty()) {
            map = charMap;
        }
        return map;
    }

    /**
     * ICU checks come before the table, so a table entry for a non-printing or punctuation
     * codepoint is never returned; a string that is not hex throws NumberFormatException.
     */
    public CharClass classify(String codePointHex) {
        // Note: we use decimal for ICU functions in this function
        int codePoint = Integer.parseInt(codePointHex.toUpperCase(), 16);
        int type = UCharacter.getType(codePoint);
        if ( ! UCharacter.isPrintable(codePoint) ) {
            return CharClass.NonPrintingCharacter;
        }
        else if (type == PUNCTUATION_TYPE_2
                || type == PUNCTUATION_TYPE_1
                || type == PUNCTUATION_TYPE_3)
            return CharClass.Punctuation;
        else if (charMap.containsKey(codePointHex.toUpperCase()))
            return charMap.get(codePointHex.toUpperCase());
        else
            return CharClass.Undefined;
    }

    /**
     * Result order follows Hashtable iteration and is not fixed.
     */
    public ArrayList<String> findByClass(CharClass charClass) {
        ArrayList<String> reslist = new ArrayList<>();
        for (String key : charMap.keySet()) {
            if (charMap.get(key) == charClass)
                reslist.add(key);
        }
        return reslist;
    }

    public void addCharMap(Hashtable<String, CharClass> newmap) {
        // Keys already present are replaced by the incoming map's classes; keys are matched as
        // given, while classify looks up uppercase keys.
        charMap.putAll(newmap);
    }

    public boolean isIgnored(String codePointHex) {
        // Exact, case-sensitive match, unlike classify, so "0a" and "0A" are different entries
        // here.
        return ignoredChars.contains(codePointHex);
    }

    public void addIgnored(String codePointHex) {
        ignoredChars.add(codePointHex);
    }
}
