/*
 * Scores text as Traditional Chinese, halved where Simplified forms outnumber Traditional ones.
 */
package com.amazon.text.charset;

/**
 * Recognizes Traditional Chinese.
 */
public class ChineseCharTable extends ChineseRecognizer
{
    public ChineseCharTable()
    {
        super("zh-Hant", TRADITIONAL, SIMPLIFIED);
    }
}
