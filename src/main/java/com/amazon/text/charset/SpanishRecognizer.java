package com.amazon.text.charset;

/**
 * Recognizes Spanish by its common words and letters.
 */
public class SpanishRecognizer extends WordRecognizer
{
    public SpanishRecognizer()
    {
        // Words holding ñ count as hits even if not in the list.
        super("es", "el la los las de del y en que es por un una con para se no lo su al como pero más", "ñ¿¡");
    }
}
