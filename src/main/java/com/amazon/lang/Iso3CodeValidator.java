package com.amazon.lang;

import com.ibm.icu.lang.UScript;

/**
 * Checks script subtags against the ISO 15924 script codes that ICU knows.
 */
public final class Iso3CodeValidator {

    private Iso3CodeValidator() {
    }

    /**
     * Returns true if the string is a four-letter ISO 15924 script code, in any case.
     */
    public static boolean isValid(String code) {
        // The length check rejects full script names such as "Latin", which ICU also resolves.
        return code != null && code.length() == 4 && UScript.getCodeFromName(code) != UScript.INVALID_CODE;
    }
}
