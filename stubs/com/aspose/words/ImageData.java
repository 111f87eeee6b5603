/* Stand-in for Aspose.Words: the image of a shape, the part of the package its relationship
 * names. */
package com.aspose.words;

import java.io.IOException;
import java.io.InputStream;

public class ImageData {

    private final ca doc;
    private final String id;

    ImageData(ca doc, String relationshipId) {
        this.doc = doc;
        this.id = relationshipId;
    }

    /** The image's bytes, or null. */
    public byte[] e() {
        return doc.parts.get(doc.target(id));
    }

    /** Replaces the image. */
    public void a(InputStream image) throws IOException {
        doc.parts.put(doc.target(id), image.readAllBytes());
    }
}
