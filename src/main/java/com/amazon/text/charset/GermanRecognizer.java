package com.amazon.text.charset;

/**
 * Recognizes German by its common words and letters.
 */
public class GermanRecognizer extends WordRecognizer
{
    public GermanRecognizer()
    {
        // ß and the umlauts make a word a hit even outside the list.
        super("de", "der die das und ist nicht ein eine zu den von mit sich des auf für im dem auch es ich sie", "äöüß");
    }
}
