package com.amazon.text.charset;

/**
 * Recognizes Swedish by its common words.
 */
public class SwedishRecognizer extends WordRecognizer
{
    public SwedishRecognizer()
    {
        // Only listed words count; å, ä and ö alone make no hit.
        super("sv", "och att det som en på är av för med till den inte har de jag om ett var sig men", "");
    }
}
