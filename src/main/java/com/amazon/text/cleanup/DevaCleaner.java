/*
 * Devanagari cleaner: it loads its rule list once per class from a data file, sorts code points
 * into the character groups the shared complex-script logic asks about, and adds text-level regex
 * fixes. Each cluster is first checked for script mismatches through checkCluster and then passed
 * to the superclass. normalize hands each cluster, together with this cleaner, to the renderer.
 */
package com.amazon.text.cleanup;

import com.amazon.error.CheckedLoggingException;
import com.amazon.output.render.ElementList;
import com.amazon.output.render.Renderer;
import com.amazon.text.validation.GarbageList;

import java.io.File;
import java.util.ArrayList;

/**
 * Devanagari specific cleanup implementation.
 *
 *
 */
public class DevaCleaner extends ComplexScriptCleanup {

    /**
     * Relative path, used as is unless the environment root variable is set.
     */
    protected static final String RULES_PATH = "data/garbagecleanup/DevaCleanup.data";
    protected static final ElementList RULES;
    static {
    	String rulesPath = "";
        // Runs once when the class initializes, so every instance shares one list; a missing or
        // corrupted file leaves it empty or partial, because loadRules catches those errors.
        if (System.getenv().get(DevaCleaner.ENV_ROOT_KEY) != null) {
        	rulesPath = System.getenv().get(DevaCleaner.ENV_ROOT_KEY) + File.separator
                    + DevaCleaner.RULES_PATH;
        } else {
            rulesPath = DevaCleaner.RULES_PATH;
        }
        RULES = loadRules(rulesPath);
    }

    @Override
    public ElementList getRules() {
        return RULES;
    }

    @Override
    public boolean isModifier(int c) {
        if ((c >= '\u0900' && c <= '\u0903') || (c >= '\u0953' && c <= '\u0955')) {
            return true;
        }
        return false;
    }

    @Override
    public boolean isNukta(int c) {
        if (c == '\u093c') {
            return true;
        }
        return false;
    }

    @Override
    public boolean isVirama(int c) {
        if (c == '\u094d') {
            return true;
        }
        return false;
    }

    @Override
    public boolean isIndependentVowel(int c) {
        if ((c >= '\u0904' && c <= '\u0914') || (c >= '\u0972' && c <= '\u0977') || c == '\u0960' || c == '\u0961') {
            return true;
        }
        return false;
    }

    /**
     * Dandas, digits, abbreviation signs, Om, stress signs, avagraha and space.
     */

    @Override
    public boolean isNonJoiner(int c) {
        if ((c >= 0x964 && c <= 0x971) || (c >= 0x950 && c <= 0x952) || c == 0x93d || c == 0x20) {
            return true;
        }
        return false;
    }

    @Override
    public void processCluster(StringBuilder word, StringBuilder language, ArrayList<String> scripts, GarbageList garbageList, int offset, String originalString)
            throws CheckedLoggingException {

        // The script check runs before the superclass sees the cluster; for one text it scans only
        // until a mismatch has been recorded.
        checkCluster(originalString, word, scripts, garbageList, offset);
        super.processCluster(word, language, scripts, garbageList, offset, originalString);
    }

    @Override
    public void normalize(StringBuilder input, StringBuilder output) throws CheckedLoggingException {
        Renderer.render(input, output, this);
    }

    /**
     * Text cleanup: collapses repeated or malformed virama/ra sequences and
     * misplaced matras around them.
     *
     */
    @Override
    public String cleanText(String input) {
        // Collapses two or more back-to-back copies of a virama+ra pair, then of a ra+virama pair,
        // to one copy: U+094D U+0930 U+094D U+0930 becomes U+094D U+0930.
        input = input.replaceAll("(\u094d\u0930)\\1{1,}", "$1").replaceAll("(\u0930\u094d)\\1{1,}", "$1");
        input = input.replaceAll("\u0930\u094d\u0907", "\u0908").replaceAll("\u0930\u094d\u0908", "\u0908");
        // Each replaceAll works on the result of the one before, so order matters. A doubled
        // virama before ra and a vowel sign is cut to one virama, and the vowel sign is dropped or
        // swapped, as with U+094B becoming U+0947. Example: U+094D U+094D U+0930 U+093E becomes
        // U+094D U+0930.
        return input.replaceAll("\u094d\u094d\u0930\u093e", "\u094d\u0930").replaceAll("\u094d\u094d\u0930\u094b", "\u094d\u0930\u0947")
                .replaceAll("\u094d\u094d\u0930\u094c", "\u094d\u0930\u0948").replaceAll("\u094d\u094d\u0930\u094a", "\u094d\u0930\u0946")
                .replaceAll("\u094d\u094d\u0930\u0949", "\u094d\u0930\u0945")
                .replaceAll("\u094d([\u0902,\u0901,\u0900]\u094d\u0930)\u093e", "$1").replaceAll("\u094d([\u0902,\u0901,\u0900]\u094d\u0930)\u094b", "$1\u0947")
                .replaceAll("\u094d([\u0902,\u0901,\u0900]\u094d\u0930)\u094c", "$1\u0948").replaceAll("\u094d([\u0902,\u0901,\u0900]\u094d\u0930)\u094a", "$1\u0946")
                .replaceAll("\u094d([\u0902,\u0901,\u0900]\u094d\u0930)\u0949", "$1\u0945")
                .replaceAll("\u094d([\u0941,\u0942,\u0943,\u0944,\u0945,\u0947,\u0948,\u0946,\u093f,\u0940,\u0955]\u094d\u0930)\u093e", "$1");

    }

    @Override
    public boolean isConsonant(int c) {
        if ((c >= 0x915 && c <= 0x939) || (c >= 0x978 && c <= 0x97f) || (c >= 0x958 && c <= 0x95f)) {
            return true;
        }
        return false;
    }

    @Override
    public boolean isDependentVowel(int c) {
        if ((c >= 0x93a && c <= 0x93b) || (c >= 0x93e && c <= 0x94c) || (c >= 0x955 && c <= 0x957) || c == 0x94e || c == 0x94f || c == 0x962 || c == 0x963) {
            return true;
        }
        return false;
    }

}
