/* Stand-in for Aspose.Words: ResourceSavingArgs under its short name. */
package com.aspose.words;

import java.io.OutputStream;

public class hm {

    final String fileName;
    OutputStream stream;

    hm(String fileName) {
        this.fileName = fileName;
    }

    /** Sets the stream the resource is written to. */
    public void a(OutputStream resourceStream) {
        stream = resourceStream;
    }
}
