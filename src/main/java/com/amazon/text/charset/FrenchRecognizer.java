package com.amazon.text.charset;

/**
 * Recognizes French by its common words and letters.
 */
public class FrenchRecognizer extends WordRecognizer
{
    public FrenchRecognizer()
    {
        // Any word holding one of these accented letters counts as a hit.
        super("fr", "le la les de des du et est un une que qui dans pour pas il elle au aux ce sur avec se ne", "èêàùçœâîû");
    }
}
