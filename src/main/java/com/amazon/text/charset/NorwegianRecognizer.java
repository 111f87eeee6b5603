package com.amazon.text.charset;

/**
 * Recognizes Norwegian by its common words.
 */
public class NorwegianRecognizer extends WordRecognizer
{
    public NorwegianRecognizer()
    {
        // Much of this list overlaps the Danish one, so both can score alike on the same text.
        super("no", "og av ikke jeg det er til på med han meg seg hadde hva etter også noen være ble mye", "");
    }
}
