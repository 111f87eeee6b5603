package com.amazon.text.charset;

/**
 * Recognizes Korean by its Hangul script.
 */
public class KoreanRecognizer extends ScriptRecognizer
{
    public KoreanRecognizer()
    {
        // Scores the share of letters in Hangul, so Han characters in the text lower it.
        super("ko", Character.UnicodeScript.HANGUL);
    }
}
