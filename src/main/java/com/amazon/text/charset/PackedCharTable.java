package com.amazon.text.charset;

/**
 * Recognizes Turkish by its common words and letters.
 */
public class PackedCharTable extends WordRecognizer
{
    public PackedCharTable()
    {
        // Words holding ı, ğ or ş count as hits even outside the list.
        super("tr", "ve bir bu da de için ile çok ne gibi daha ama o ben sen olan değil var", "ığşİ");
    }
}
