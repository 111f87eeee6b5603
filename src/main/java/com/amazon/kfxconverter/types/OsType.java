package com.amazon.kfxconverter.types;

/**
 * Operating systems, by the text looked for in the lowercased os.name.
 */
public enum OsType {
    /**
     * Values are lowercase to match against the lowercased os.name.
     */
    WIN("win"),
    MAC("mac"),
    LINUX("linux"),
    UNDEFINED("undefined");

    private final String mValue;

    OsType(final String value) {
        mValue = value;
    }

    public String getValue() {
        return mValue;
    }
}
