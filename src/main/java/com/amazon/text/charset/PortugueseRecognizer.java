package com.amazon.text.charset;

/**
 * Recognizes Portuguese by its common words and letters.
 */
public class PortugueseRecognizer extends WordRecognizer
{
    public PortugueseRecognizer()
    {
        // Only ã and õ mark a hit outside the listed words.
        super("pt", "o a os as de do da dos das e em que é um uma com para não se por no na mais ao", "ãõ");
    }
}
