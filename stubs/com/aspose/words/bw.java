/* Stand-in for Aspose.Words: ConvertUtil under its short name. */
package com.aspose.words;

public final class bw {

    private bw() {
    }

    /** EMUs (the unit of a shape's raw size) in points. */
    public static double a(double emu) {
        return emu / 12700;
    }
}
