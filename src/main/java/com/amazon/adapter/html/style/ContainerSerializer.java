package com.amazon.adapter.html.style;

import com.amazon.yj.list.numbering.RomanParser;

/**
 * Checks the labels a book's page list gives its pages.
 */
public class ContainerSerializer {

    /**
     * True for a roman page number such as "xiv", the label printed books use besides arabic
     * numbers.
     */
    public static boolean isValidPageLabel(String label) {
        // A result of zero or below means the label is not a roman number.
        return RomanParser.parseRoman(label) > 0;
    }
}
