package com.amazon.text.charset;

/**
 * Recognizes Italian by its common words and letters.
 */
public class ItalianRecognizer extends WordRecognizer
{
    public ItalianRecognizer()
    {
        // è counts as a listed word; words holding ì or ò count too.
        super("it", "il lo la gli le di del della e è che un una per non con si sono in al nel anche ma", "ìò");
    }
}
