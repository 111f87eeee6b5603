package com.amazon.text.charset;

/**
 * Recognizes one written form of Chinese: the share of Han letters, halved where the text holds
 * kana (Japanese) or more characters of the other form than of this one.
 */
public class ChineseRecognizer extends CharsetRecognizer
{
    static final String SIMPLIFIED = "这个们说时国会来为对过还发经见东车长门间问书学没关开头动话让认么样点现实电听";
    static final String TRADITIONAL = "這個們說時國會來為對過還發經見東車長門間問書學沒關開頭動話讓認麼樣點現實電聽";

    private final String own;
    private final String other;

    protected ChineseRecognizer(String language, String own, String other)
    {
        super(language);
        this.own = own;
        this.other = other;
    }

    protected int score(String text)
    {
        int[] han = countLetters(text, Character.UnicodeScript.HAN);
        if (han[0] == 0)
        {
            return 0;
        }
        // The share of letters that are Han; for example, 80 Han among 100 letters give 80.
        int score = 100 * han[1] / han[0];
        // Any kana halves the score, so Japanese text scores lower here.
        if (countLetters(text, Character.UnicodeScript.HIRAGANA)[1] + countLetters(text, Character.UnicodeScript.KATAKANA)[1] > 0)
        {
            score /= 2;
        }
        // Ties, such as text with none of either set, keep the score.
        if (countOf(text, other) > countOf(text, own))
        {
            score /= 2;
        }
        return score;
    }
}
