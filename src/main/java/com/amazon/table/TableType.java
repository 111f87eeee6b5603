/*
 * Names the two kinds of table along with their string forms.
 */
package com.amazon.table;

public enum TableType
{
    DATA_TABLE("data_table"),
    LAYOUT_TABLE("layout_table"),
    ;

    private String typeString;

    TableType(String typeString)
    {
        this.typeString = typeString;
    }

    public String getTypeString()
    {
        return typeString;
    }

    /**
     * Performs a linear, case-sensitive exact match on the string form; any other input, including
     * null, returns null.
     */
    public static TableType getTableTypeFromString(String typeString)
    {
        for(TableType type: TableType.values())
        {
            if(type.typeString.equals(typeString))
            {
                return type;
            }
        }
        return null;
    }
}
