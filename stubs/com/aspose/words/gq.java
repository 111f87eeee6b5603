/* Stand-in for Aspose.Words: HtmlSaveOptions under its short name. The writer of this stand-in
 * honours the image resolution (k), and the callbacks for fonts (gO) and resources (gQ); the
 * other settings are kept for callers that read them back. */
package com.aspose.words;

public class gq {

    int metafileFormat;
    boolean prettyFormat;
    int headersFooters;
    int exportListLabels;
    boolean roundTripInfo = true;
    int imageResolution = 96;
    int cssStyleSheetType;
    boolean exportFontResources;
    boolean exportPageSetup;
    gO fontSaving;
    gQ resourceSaving;

    public void a(int value) {
        metafileFormat = value;
    }

    public void z(boolean value) {
        prettyFormat = value;
    }

    public void b(int value) {
        headersFooters = value;
    }

    public void g(int value) {
        exportListLabels = value;
    }

    public void p(boolean value) {
        roundTripInfo = value;
    }

    public void k(int dpi) {
        imageResolution = dpi;
    }

    public void f(int value) {
        cssStyleSheetType = value;
    }

    public void g(boolean value) {
        exportPageSetup = value;
    }

    public void c(boolean value) {
        exportFontResources = value;
    }

    public void a(gO callback) {
        fontSaving = callback;
    }

    public void a(gQ callback) {
        resourceSaving = callback;
    }
}
