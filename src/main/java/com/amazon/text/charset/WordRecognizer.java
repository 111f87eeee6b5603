package com.amazon.text.charset;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

/**
 * Recognizes a Latin-script language by its common words and the letters only it uses: the share
 * of the words that are common words of the language, or that hold one of its letters, weighed
 * by the share of Latin letters in the text.
 */
public class WordRecognizer extends CharsetRecognizer
{
    private final Set<String> words;
    private final String letters;

    protected WordRecognizer(String language, String words, String letters)
    {
        super(language);
        // Split on single spaces, so the list must be separated by exactly one space per word.
        this.words = new HashSet<String>(Arrays.asList(words.split(" ")));
        this.letters = letters;
    }

    protected int score(String text)
    {
        int[] counts = countLetters(text, Character.UnicodeScript.LATIN);
        // No Latin letters gives 0, which also keeps counts[0] non-zero below.
        if (counts[1] == 0)
        {
            return 0;
        }
        int total = 0;
        int hits = 0;
        // Words are maximal runs of letters, lowercased regardless of the default locale.
        for (String word : text.toLowerCase(Locale.ROOT).split("[^\\p{L}]+"))
        {
            // A leading non-letter makes the first piece empty.
            if (word.isEmpty())
            {
                continue;
            }
            total++;
            if (words.contains(word) || (!letters.isEmpty() && countOf(word, letters) > 0))
            {
                hits++;
            }
        }
        // Common words make up about half of running text, so that share counts as certain.
        return Math.min(100, 200 * hits / total) * counts[1] / counts[0];
    }
}
