/*
 * Contract for collecting navigation points and rendering them as NCX XML.
 */
package com.amazon.ncx;

public interface NcxBuilder
{
    public void addPoint(String text, String contentFile, int playOrder);
    public boolean hasPoints();
    public String toXml();
}
