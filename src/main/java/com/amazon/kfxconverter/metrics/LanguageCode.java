/*
 * Supported languages, each pairing its two-letter value with the numeric string that
 * ConversionReport stores in the file metrics.
 */
package com.amazon.kfxconverter.metrics;

public enum LanguageCode {
    EN("en", "1"),
    DE("de", "2"),
    FR("fr", "3"),
    IT("it", "4"),
    ES("es", "5"),
    ZH("zh", "6"),
    JA("ja", "7"),
    PT("pt", "8"),
    RU("ru", "9"),
    NL("nl", "10");

    private final String mValue;
    private final String mCode;

    LanguageCode(final String value, final String code) {
        mValue = value;
        mCode = code;
    }

    public String getValue() {
        return mValue;
    }

    public String getCode() {
        return mCode;
    }

    /**
     * Exact, case-sensitive match on the two-letter value: "de" gives DE, while "DE" or "de-DE"
     * give null.
     */
    public static LanguageCode getLocaleFromString(String locale) {
        for (LanguageCode language : LanguageCode.values()) {
            if (language.getValue().equals(locale)) {
                return language;
            }
        }

        return null;
    }
}
