/*
 * Hyphenates a word by cutting syllables off its end one at a time, guided by CharClass.classify.
 * hyphenate first bounds the word's core by skipping leading and trailing runs of classes 3 and 4.
 * It then calls trimEnding repeatedly; each call moves the cut left past one syllable and may
 * record it on an intermediate word. When no further cut is possible, the recorded points are
 * copied to the returned word, minus some leading and low ones.
 */
package com.g.a.b.hyphenation;

import com.norronex.parser.CharClass;

public class PatternHyphenator implements HyphenationEngine {

    public String getHyphenSymbol() {
        return "-";
    }

    /**
     * Only ID 0, which is the catch-all ID in EngineRegistry.
     */
    public int[] getLanguages() {
        int[] languages = new int[1];
        languages[0] = 0;
        return languages;
    }

    public HyphenatedWord hyphenate(String word) {
        int minStartLength = 0;
        boolean foundStartWord = false;
        boolean foundEndWord = false;
        // minStartLength becomes the number of leading class-3 characters; foundStartWord records
        // whether there were any.
        int currentWordLength = skipClassForward(word.toLowerCase(), (byte) 3, minStartLength);
        if (minStartLength != currentWordLength) {
            foundStartWord = true;
            minStartLength = currentWordLength;
        }
        skipClassForward(word.toLowerCase(), (byte) 4, minStartLength);
        int maxEndLength = word.length();
        // Trailing class-3 characters are noted in foundEndWord and excluded, then trailing
        // class-4 ones, so currentWordLength is where cutting starts.
        currentWordLength = skipClassBackward(word.toLowerCase(), (byte) 3, maxEndLength);
        if (maxEndLength != currentWordLength) {
            foundEndWord = true;
            maxEndLength = currentWordLength;
        }
        currentWordLength = skipClassBackward(word.toLowerCase(), (byte) 4, maxEndLength);
        // syllables cut off before this level get no hyphenation point
        int minHyphenLevel = foundEndWord ? 2 : 1;
        // number of leading hyphenation points to skip
        int trimStart = foundStartWord ? 2 : 1;
        // The level must reach at least 3, or 4 when both leading and trailing class-3 runs exist
        // (2 + 2).
        int shortestWordLength = 3;
        if (minHyphenLevel + trimStart > shortestWordLength) {
            shortestWordLength = minHyphenLevel + trimStart;
        }
        int hyphenLevel = 1;
        HyphenatedWord hyphenation = new HyphenatedWord(word);
        HyphenatedWord intermediateHyphenatedWord = new HyphenatedWord(word);
        while (true) {
            // Points are recorded only from level minHyphenLevel on, so with trailing class-3
            // characters the first cut is not marked.
            int iteration = trimEnding(intermediateHyphenatedWord, currentWordLength,
                    minHyphenLevel <= hyphenLevel);
            // No further cut is possible: hyphenLevel − 1 cuts were made, so with a threshold of 3
            // a word with fewer than two cuts gets no points.
            if (currentWordLength == iteration) {
                if (hyphenLevel < shortestWordLength) {
                    return hyphenation;
                }
                // After this, trimStart is 1 when there is a leading class-3 run, so the first
                // point is skipped, and 0 otherwise.
                trimStart--;
                int wordPointer = 0;
                int maxWord = 0;
                int[] trimmableIndexes = intermediateHyphenatedWord.getHyphenationPoints();
                // Walks the ascending intermediate points; besides those skipped by trimStart,
                // only points at index 3 or more are copied.
                while (maxWord < intermediateHyphenatedWord.toString().length()) {
                    if (wordPointer < trimmableIndexes.length
                            && trimmableIndexes[wordPointer] == maxWord + 1) {
                        if (trimStart != 0) {
                            trimStart--;
                        } else if (maxWord >= 2) {
                            hyphenation.addHyphenationPoint(maxWord + 1);
                        }
                        wordPointer++;
                    }
                    maxWord++;
                }
                return hyphenation;
            }
            currentWordLength = iteration;
            hyphenLevel++;
        }
    }

    /**
     * Returns the first index from position whose character is not of charClass, or the length;
     * returns position for null or empty text.
     */
    private int skipClassForward(String word, byte charClass, int position) {
        int index = position;
        if (word != null && word.length() > 0) {
            index = position;
            char[] chars = word.toCharArray();
            while (index < chars.length && CharClass.classify(chars[index]) == charClass) {
                index++;
            }
        }
        return index;
    }

    /**
     * Moves left while the character before index is of charClass, stopping at 0. Returns position
     * for null or empty text, or when position is 0.
     */
    private int skipClassBackward(String word, byte charClass, int position) {
        boolean condition = true;
        int index = position;
        if (word != null && word.length() > 0) {
            char[] chars = word.toCharArray();
            if (index > 0) {
                while (CharClass.classify(chars[index - 1]) == charClass) {
                    index--;
                    condition = index != 0;
                    if (!condition) {
                        break;
                    }
                }
            }
        }
        return index;
    }

    /**
     * Skips class 1 and then class 2 backward from start; with no class-2 character it returns
     * start unchanged, which ends hyphenate's loop. Otherwise the cut moves further left over
     * certain letter groups so they stay after it.
     */
    private int trimEnding(HyphenatedWord word, int start, boolean addHyphen) {
        int syllableEnd = skipClassBackward(word.toString().toLowerCase(), (byte) 1, start);
        int newStart = skipClassBackward(word.toString().toLowerCase(), (byte) 2, syllableEnd);
        if (syllableEnd == newStart) {
            return start;
        }
        boolean bool = false;
        start = newStart;
        if (start >= 2) {
            char prevChar = word.toString().toLowerCase().charAt(start - 2);
            char lastChar = word.toString().toLowerCase().charAt(start - 1);
            // The pairs bl, cl, fl, gl, pl, gn and br, cr, dr, fr, gr, pr, tr, vr move the cut
            // back two letters; any other l, n or r moves it back one.
            switch (lastChar) {
                case 'l':
                    switch (prevChar) {
                        case 'b':
                        case 'c':
                        case 'f':
                        case 'g':
                        case 'p':
                            start = start - 2;
                            break;
                        default:
                            start--;
                            break;
                    }
                    bool = true;
                    break;
                case 'n':
                    if (prevChar == 'g') {
                        start = start - 2;
                    } else {
                        start--;
                    }
                    bool = true;
                    break;
                case 'r':
                    switch (prevChar) {
                        case 'b':
                        case 'c':
                        case 'd':
                        case 'f':
                        case 'g':
                        case 'p':
                        case 't':
                        case 'v':
                            start = start - 2;
                            break;
                        default:
                            start--;
                            break;
                    }
                    bool = true;
                    break;
                default:
                    break;
            }
            // Then an h after c (or sc), p, s, t or w moves the cut before the whole group; after
            // any other letter it moves back one.
            if (start >= 2) {
                prevChar = word.toString().toLowerCase().charAt(start - 2);
                lastChar = word.toString().toLowerCase().charAt(start - 1);
                if (lastChar == 'h') {
                    switch (prevChar) {
                        case 'c':
                            if (start >= 3
                                    && word.toString().toLowerCase().charAt(start - 3) == 's') {
                                start = start - 3;
                            } else {
                                start = start - 2;
                            }
                            break;
                        case 'p':
                        case 's':
                        case 't':
                        case 'w':
                            start = start - 2;
                            break;
                        default:
                            start--;
                            break;
                    }
                    bool = true;
                }
            }
        }
        // When no letter rule applied, a class-1 character just before the cut moves it one
        // further left.
        if (!bool && start > 0) {
            char lastChar = word.toString().toLowerCase().charAt(start - 1);
            if (CharClass.classify(lastChar) == 1) {
                start--;
            }
        }
        // A cut at 0 is never recorded.
        if (start != 0 && addHyphen) {
            word.addHyphenationPoint(start);
        }
        return start;
    }
}
