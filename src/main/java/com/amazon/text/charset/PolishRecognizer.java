package com.amazon.text.charset;

/**
 * Recognizes Polish by its common words and letters.
 */
public class PolishRecognizer extends WordRecognizer
{
    public PolishRecognizer()
    {
        // Words with any of these diacritics count as hits even if not listed.
        super("pl", "i w na nie z się do to że jest jak po co tak za od ale przez był jego", "ąęłńśźż");
    }
}
