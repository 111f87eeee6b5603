package com.amazon.text.charset;

/**
 * Recognizes Japanese: text in Han and kana that holds kana at all.
 */
public class JapaneseRecognizer extends CharsetRecognizer
{
    public JapaneseRecognizer()
    {
        super("ja");
    }

    protected int score(String text)
    {
        int[] han = countLetters(text, Character.UnicodeScript.HAN);
        int kana = countLetters(text, Character.UnicodeScript.HIRAGANA)[1]
                + countLetters(text, Character.UnicodeScript.KATAKANA)[1];
        // Kana are letters, so han[0] is non-zero here. Six Han, four kana and two Latin letters
        // give 100 * 10 / 12 = 83.
        return kana == 0 ? 0 : 100 * (han[1] + kana) / han[0];
    }
}
