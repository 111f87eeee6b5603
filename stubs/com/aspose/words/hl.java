/* Stand-in for Aspose.Words: ImageSaveOptions under its short name (101 is PNG); c(dpi) sets the
 * resolution. */
package com.aspose.words;

public class hl {

    final int saveFormat;
    float resolution = 96;

    public hl(int saveFormat) {
        this.saveFormat = saveFormat;
    }

    public void c(float dpi) {
        resolution = dpi;
    }
}
