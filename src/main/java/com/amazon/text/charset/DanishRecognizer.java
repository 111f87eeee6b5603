package com.amazon.text.charset;

/**
 * Recognizes Danish by its common words.
 */
public class DanishRecognizer extends WordRecognizer
{
    public DanishRecognizer()
    {
        // No letters are given, so only listed words count as hits.
        super("da", "og af ikke jeg det er til på med han mig sig havde hvad efter også nogle være blev meget", "");
    }
}
