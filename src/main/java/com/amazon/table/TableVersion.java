/*
 * Names the version tags a table can receive, each carrying a fixed display string that getValue
 * returns.
 */
package com.amazon.table;

public enum TableVersion {
    TABLE_V1("TableV1"),
    TABLE_V2("TableV2"),
    TABLE_V3("TableV3"),
    TABLE_V4("TableV4"),
    TABLE_V5("TableV5"),
    TABLE_V6("TableV6"),
    TABLE_V7("TableV7"),
    TABLE_V8("TableV8"),
    TABLE_V9("TableV9"),
    TABLE_V10("TableV10"),
    TABLE_VIEWER_V1("TableViewerV1"),
    TABLE_VIEWER_V2("TableViewerV2"),
    EMPTY_TABLE("EmptyTable");

    /**
     * Set once in the constructor from the constant's argument.
     */
    private final String m_value;

    TableVersion(String value) {
        m_value = value;
    }

    public String getValue() {
        return m_value;
    }
}
