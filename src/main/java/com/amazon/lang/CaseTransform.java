/*
 * Converts a string's case according to an integer type code fixed at construction, using
 * Locale.US in every branch so the result does not depend on the default locale.
 */
package com.amazon.lang;

import java.util.Locale;

/**
 * Applies the case conversion selected by a case type to a string.
 */
public class CaseTransform {
    int caseType;
    String text;

    public CaseTransform(int caseType, String stringToTransform) {
        super();
        this.caseType = caseType;
        this.text = stringToTransform;
    }

    public String convert() {
        // Type 3 capitalizes, type 4 upper-cases, the other known types lower-case
        switch (caseType) {
            case 1:
            case 2: {
                return text.toLowerCase(Locale.US);
            }
            case 3: {
                // Without this guard, substring(0, 1) on an empty string would throw
                // StringIndexOutOfBoundsException.
                if (text.length() == 0) {
                    return text;
                }
                // Example: type 3 turns "hELLO" into "H" + "ello" = "Hello".
                return new StringBuffer().append(
                        text.substring(0, 1).toUpperCase(Locale.US)).append(
                        text.substring(1).toLowerCase(Locale.US)).toString();
            }
            case 4: {
                return text.toUpperCase(Locale.US);
            }
            case 5:
            case 6:
            case 7: {
                return text.toLowerCase(Locale.US);
            }
        }
        // Type codes outside 1 to 7 return the text unchanged.
        return text;
    }
}
