package com.amazon.text.charset;

/**
 * Recognizes Arabic by its script.
 */
public class ArabicRecognizer extends ScriptRecognizer
{
    public ArabicRecognizer()
    {
        // Any text written in Arabic script scores here, whatever its language.
        super("ar", Character.UnicodeScript.ARABIC);
    }
}
