/*
 * A ChineseRecognizer set up for zh-Hans, SIMPLIFIED passed before TRADITIONAL.
 */
package com.amazon.text.charset;

/**
 * Recognizes Simplified Chinese.
 */
public class ZhTextRules extends ChineseRecognizer
{
    public ZhTextRules()
    {
        super("zh-Hans", SIMPLIFIED, TRADITIONAL);
    }
}
