package com.amazon.text.charset;

/**
 * Recognizes a language by its script: the share of the text's letters written in it.
 */
public class ScriptRecognizer extends CharsetRecognizer
{
    private final Character.UnicodeScript script;

    protected ScriptRecognizer(String language, Character.UnicodeScript script)
    {
        super(language);
        this.script = script;
    }

    protected int score(String text)
    {
        int[] counts = countLetters(text, script);
        // Non-letters are ignored. Thirty Greek letters out of 40 give 75; text with no letters
        // gives 0.
        return counts[0] == 0 ? 0 : 100 * counts[1] / counts[0];
    }
}
