package com.amazon.text.charset;

/**
 * Recognizes Hungarian by its common words and letters.
 */
public class HungarianRecognizer extends WordRecognizer
{
    public HungarianRecognizer()
    {
        // Words with ő or ű count as hits even outside the list.
        super("hu", "a az és hogy nem egy is van meg de csak már volt mint el ki ez azt még", "őű");
    }
}
