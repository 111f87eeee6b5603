package com.amazon.kfxconverter.client;

/**
 * Clients a conversion can be made for, by the name given on the command line.
 */
public enum ClientType {
    PREVIEW("preview");

    private final String mValue;

    ClientType(final String value) {
        mValue = value;
    }

    public String getValue() {
        return mValue;
    }

    /**
     * Case-insensitive match on the name; an unknown name or null gives null.
     */
    public static ClientType getClientType(String name) {
        for (ClientType clientType : values()) {
            // equalsIgnoreCase returns false for null, so a null name falls through to null;
            // "PREVIEW" matches too.
            if (clientType.mValue.equalsIgnoreCase(name)) {
                return clientType;
            }
        }
        return null;
    }
}
