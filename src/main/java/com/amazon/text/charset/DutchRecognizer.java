package com.amazon.text.charset;

/**
 * Recognizes Dutch by its common words.
 */
public class DutchRecognizer extends WordRecognizer
{
    public DutchRecognizer()
    {
        // ĳ is the single ligature character, not the two letters i and j.
        super("nl", "de het een en van is dat in te niet op met zijn voor die er aan ook als maar ik", "ĳ");
    }
}
