package com.amazon.text.charset;

/**
 * Recognizes Russian by its Cyrillic script.
 */
public class RussianRecognizer extends ScriptRecognizer
{
    public RussianRecognizer()
    {
        // Any text in Cyrillic script scores here, whatever its language.
        super("ru", Character.UnicodeScript.CYRILLIC);
    }
}
