/*
 * Lists the kinds of element to raster, each paired with a lowercase string that getFormatString
 * returns.
 */
package com.amazon.rasterizer;

public enum RasterElementType
{
    NODE("node"),
    SVG("svg"),
    TRUNCATED_TABLE("truncated_table"),
    NODE_PDF("node_pdf");

    private String m_formatString;

    RasterElementType(String formatString)
    {
        m_formatString = formatString;
    }

    public String getFormatString()
    {
        return m_formatString;
    }

}
