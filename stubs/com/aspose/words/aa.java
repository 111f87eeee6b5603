/* Stand-in for Aspose.Words: BuiltInDocumentProperties under its short name, read from the
 * package's docProps/core.xml and docProps/app.xml. */
package com.aspose.words;

import org.w3c.dom.Document;
import org.w3c.dom.NodeList;

public class aa {

    private final Document core;
    private final Document app;

    aa(Document core, Document app) {
        this.core = core;
        this.app = app;
    }

    private static String text(Document xml, String name) {
        if (xml == null) {
            return null;
        }
        NodeList found = xml.getElementsByTagNameNS("*", name);
        return found.getLength() == 0 ? null : found.item(0).getTextContent();
    }

    /** The title. */
    public String E() {
        return text(core, "title");
    }

    /** The keywords. */
    public String a() {
        return text(core, "keywords");
    }

    /** The application that wrote the document. */
    public String w() {
        return text(app, "Application");
    }

    /** The application's version, major in the high 16 bits and minor in the low ones. */
    public int I() {
        String version = text(app, "AppVersion");
        if (version == null) {
            return 0;
        }
        String[] parts = version.split("\\.");
        return Integer.parseInt(parts[0]) << 16 | (parts.length > 1 ? Integer.parseInt(parts[1]) & 0xFFFF : 0);
    }

    /** The page count the application recorded, 1 if none. */
    public int x() {
        String pages = text(app, "Pages");
        return pages == null ? 1 : Integer.parseInt(pages.trim());
    }
}
