package com.amazon.text.charset;

/**
 * Recognizes Hebrew by its script.
 */
public class HebrewRecognizer extends ScriptRecognizer
{
    public HebrewRecognizer()
    {
        // Any text written in Hebrew script scores here, whatever its language.
        super("he", Character.UnicodeScript.HEBREW);
    }
}
