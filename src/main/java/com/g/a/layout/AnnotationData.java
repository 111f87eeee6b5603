package com.g.a.layout;

/**
 * The plain values of one stored annotation, as MobiAnnotationFile hands them out and takes them
 * back; style 128 carries header data instead of an annotation.
 */
public class AnnotationData {
    public int left;
    public int top;
    public int right;
    public int bottom;
    public int colorCode;
    /**
     * Check for 128 before reading the other fields as an annotation's bounds, color and names.
     */
    public int style;
    public String name;
    public String altName;
    public byte[] data;
}
