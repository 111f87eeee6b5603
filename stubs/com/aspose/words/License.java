/* Stand-in for Aspose.Words' licence (commercial, served nowhere here): it refuses every licence,
 * so the project's licence check stays in force. */
package com.aspose.words;

import java.io.InputStream;

public class License {

    public void setLicense(InputStream licence) {
        throw new IllegalStateException("This stand-in of Aspose.Words accepts no licence");
    }
}
