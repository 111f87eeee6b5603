/*
 * Input Mobi formats, each carrying the dump-type string that toString returns and
 * getEMobiFileTypeFromStr parses back.
 */
package com.amazon.mobi.config;

/**
 * Input Mobi file type
 */
public enum MobiFileType {

    MobiTypeMobi7("dump_mobi7"),
    MobiTypeKF8("dump_mobi8");

    private final String m_mobiDumpFileTypeStr;

    MobiFileType(String typeStr) {
        m_mobiDumpFileTypeStr = typeStr;
    }

    @Override
    public String toString() {
        return m_mobiDumpFileTypeStr;
    }

    /**
     * Matches against the toString values, not the constant names: "dump_mobi8" gives MobiTypeKF8,
     * while "MobiTypeKF8" or null gives null.
     */
    public static MobiFileType getEMobiFileTypeFromStr(final String typeStr) {
        if (MobiTypeMobi7.toString().equals(typeStr)) {
            return MobiTypeMobi7;
        } else if (MobiTypeKF8.toString().equals(typeStr)) {
            return MobiTypeKF8;
        } else {
            return null;
        }
    }
}
