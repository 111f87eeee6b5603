package com.amazon.text.charset;

/**
 * Recognizes Romanian by its common words and letters.
 */
public class RomanianRecognizer extends WordRecognizer
{
    public RomanianRecognizer()
    {
        // Both comma-below ș and cedilla ş are listed, so either spelling counts.
        super("ro", "și în de la cu nu să se pe din este un o care mai ca pentru dar sau", "ășțş");
    }
}
