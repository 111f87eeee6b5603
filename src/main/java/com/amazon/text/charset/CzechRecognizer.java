package com.amazon.text.charset;

/**
 * Recognizes Czech by its common words and letters.
 */
public class CzechRecognizer extends WordRecognizer
{
    public CzechRecognizer()
    {
        // A word counts as a hit if it is listed or holds ř, ě or ů.
        super("cs", "a v se na je že s z to do jako by ale jsem jsou pro za není tak jeho", "řěů");
    }
}
