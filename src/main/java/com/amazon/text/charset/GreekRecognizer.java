package com.amazon.text.charset;

/**
 * Recognizes Greek by its script.
 */
public class GreekRecognizer extends ScriptRecognizer
{
    public GreekRecognizer()
    {
        // Any text written in Greek script scores here, whatever its language.
        super("el", Character.UnicodeScript.GREEK);
    }
}
