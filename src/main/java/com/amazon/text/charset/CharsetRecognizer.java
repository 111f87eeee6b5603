package com.amazon.text.charset;

import com.amazon.codes.LanguageDetector;
import com.amazon.codes.LanguageDetector.Match;

/**
 * Base of the recognizers that LanguageDetector runs: reads the detector's text and scores it
 * from 0 to 100 for one language.
 */
public abstract class CharsetRecognizer implements LanguageDetector.Recognizer2
{
    private final String language;

    protected CharsetRecognizer(String language)
    {
        this.language = language;
    }

    public String getLanguage()
    {
        return language;
    }

    public Match match(LanguageDetector context)
    {
        StringBuilder text = new StringBuilder();
        // Reads the detector's input to its end (-1), keeping each int as one char.
        for (int c = context.read(); c != -1; c = context.read())
        {
            text.append((char) c);
        }
        // Clamped, so a subclass score outside 0 to 100 never reaches the detector.
        return new Match(language, Math.max(0, Math.min(100, score(text.toString()))));
    }

    /**
     * The confidence, from 0 to 100, that the text is in this recognizer's language.
     */
    protected abstract int score(String text);

    /** The number of letters of the text, and of those the ones in the given script. */
    static int[] countLetters(String text, Character.UnicodeScript script)
    {
        // [0] counts all letters and [1] those in the script; both stay 0 for empty text.
        int[] counts = new int[2];
        for (int i = 0; i < text.length(); i++)
        {
            char c = text.charAt(i);
            // Works per UTF-16 char, so letters outside the BMP are neither counted nor matched.
            if (Character.isLetter(c))
            {
                counts[0]++;
                if (Character.UnicodeScript.of(c) == script)
                {
                    counts[1]++;
                }
            }
        }
        return counts;
    }

    /** The number of characters of the text that occur in chars. */
    static int countOf(String text, String chars)
    {
        int n = 0;
        for (int i = 0; i < text.length(); i++)
        {
            // Each occurrence counts: "été" against "é" gives 2.
            if (chars.indexOf(text.charAt(i)) >= 0)
            {
                n++;
            }
        }
        return n;
    }
}
