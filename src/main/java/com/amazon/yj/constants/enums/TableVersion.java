package com.amazon.yj.constants.enums;

public enum TableVersion {
        
    /**
     * The second argument sets shouldRunContentEnhancer; only V6, V7, V8 and V11 have it set to
     * true.
     */
    LARGE_LAYOUT_TABLE("LargeLayoutTable", false),
    
    // Table V1 Conversion
    TABLE_V1("TableV1",false),
    
    // Table V2 Conversion
    TABLE_V2("TableV2",false),

    // Table V3 Conversion
    TABLE_V3("TableV3",false),

    // Table V4 Conversion
    TABLE_V4("TableV4",false),

    // Table V5 Conversion
    TABLE_V5("TableV5",false),

    // Table V6 Conversion
    TABLE_V6("TableV6",true),

    // Table V7 Conversion
    TABLE_V7("TableV7",true),

    // Table V8 Conversion
    TABLE_V8("TableV8",true),

    // Table V11 Conversion
    TABLE_V11("TableV11",true),

    // Smart Table Viewer V1 Conversion
    TABLE_VIEWER_V1("TableViewerV1",false),

    // Smart Table Viewer V2 Conversion
    TABLE_VIEWER_V2("TableViewerV2",false),

    // Empty Table
    EMPTY_TABLE("EmptyTable",false);
    
    private final String m_value;
    private final boolean m_shouldRunContentEnhancer;

    // Constructor
    private TableVersion(String value,boolean shouldRunContentEnhancer) {
        m_value = value;
        m_shouldRunContentEnhancer = shouldRunContentEnhancer;
    }

    // Getter method to retrieve value
    public String getValue() {
        return m_value;
    }
    
    /**
     * A fixed flag per version; it does not depend on the table being converted.
     */
    public boolean shouldRunContentEnhancer(){
        return m_shouldRunContentEnhancer;
    }
}
