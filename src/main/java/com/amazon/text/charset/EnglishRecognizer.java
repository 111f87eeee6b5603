package com.amazon.text.charset;

/**
 * Recognizes English by its common words.
 */
public class EnglishRecognizer extends WordRecognizer
{
    public EnglishRecognizer()
    {
        // Only listed words count; the empty letter set adds no hits.
        super("en", "the of and to in is that it was for on with as he his be at by this had not are but from", "");
    }
}
