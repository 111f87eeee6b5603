package com.amazon.archive.text;

import com.norronex.parser.CharProps;

/**
 * The code page conversions of the book text (1252, 65001 for UTF-8, 65002 for UTF-16), which
 * CharProps holds.
 */
public class CharsetCodec extends CharProps {
}
