/*
 * Holds a word and its hyphenation points, the indexes where a hyphen may go. Points are kept
 * ascending and unique, so getHyphenationPoints returns them in order and getHyphenatedText can
 * cut the word from left to right.
 */
package com.g.a.b.hyphenation;

import com.app.core.log.Logger2;

import java.util.Vector;

public class HyphenatedWord {

    private final String word;

    private Vector points = new Vector();

    /**
     * A null word becomes the empty string, on which no point is accepted.
     */
    public HyphenatedWord(String word) {
        if (word != null) {
            this.word = word;
            Logger2.log(Logger2.LEVEL_DEBUG, "An hyphenation word with:'" + word + "' was created");
        } else {
            this.word = "";
            Logger2.log(Logger2.LEVEL_ERROR, "The word used to create hyphenation is NULL");
        }
    }

    /**
     * Only indexes 1 to length − 1 are accepted. The new point goes before the first larger one,
     * and duplicates or out-of-range indexes are logged and dropped.
     */
    public void addHyphenationPoint(int index) {
        int insertAt = 0;
        if (index > 0 && index < word.length()) {
            for (; insertAt < points.size(); insertAt++) {
                int num = ((Integer) points.elementAt(insertAt)).intValue();
                if (num == index) {
                    Logger2.log(Logger2.LEVEL_ERROR, "The hyphenation point " + index + " already exists for word '"
                            + word + "'");
                    return;
                }
                if (num > index) {
                    break;
                }
            }
            points.insertElementAt(new Integer(index), insertAt);
            Logger2.log(Logger2.LEVEL_DEBUG, "Hyphenation point " + index + " for word '" + word + "' was added");
            return;
        }
        Logger2.log(Logger2.LEVEL_ERROR, "The hyphenation point added " + index + " is out of range of the word '"
                + word + "'");
    }

    /**
     * Copies the points into a new array, in ascending order.
     */
    public int[] getHyphenationPoints() {
        int[] indexes = new int[points.size()];
        for (int i = 0; i < indexes.length; i++) {
            indexes[i] = ((Integer) points.elementAt(i)).intValue();
        }
        return indexes;
    }

    public String toString() {
        return word;
    }

    /**
     * Puts "-" at every point: "hyphen" with points {2, 4} gives "hy-ph-en".
     */
    public String getHyphenatedText() {
        StringBuffer sb = new StringBuffer();
        int index = 0;
        for (int i = 0; i < points.size(); i++) {
            sb.append(word.substring(index, ((Integer) points.elementAt(i)).intValue()) + "-");
            index = ((Integer) points.elementAt(i)).intValue();
        }
        sb.append(word.substring(index));
        Logger2.log(Logger2.LEVEL_DEBUG, "Hyphenated word is '" + sb.toString() + "'");
        return sb.toString();
    }
}
