/*
 * Lists the image output formats, each holding a lowercase format string; getExtension adds a
 * leading dot, so PNG gives ".png".
 */
package com.amazon.rasterizer;

public enum ImageFormat2
{
    PNG("png"),
    SVG("svg"),
    JPG("jpg"),
    /**
     * JPG and JPEG are separate constants with distinct strings.
     */
    JPEG("jpeg"),
    PDF("pdf");

    private static final String DOT = ".";
    private String m_formatString;

    ImageFormat2(String formatString)
    {
        m_formatString = formatString;
    }

    public String getFormatString()
    {
        return m_formatString;
    }

    public String getExtension()
    {
        return DOT + m_formatString;
    }
}
