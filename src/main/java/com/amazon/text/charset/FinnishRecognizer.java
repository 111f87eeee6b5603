package com.amazon.text.charset;

/**
 * Recognizes Finnish by its common words.
 */
public class FinnishRecognizer extends WordRecognizer
{
    public FinnishRecognizer()
    {
        // Only these words count; no letter alone makes a word a hit.
        super("fi", "ja on ei se että oli hän mutta kun niin kuin ovat myös tai joka sen minä olen mitä", "");
    }
}
