package b.a.a.a;

import java.io.IOException;
import java.net.URL;
import java.nio.charset.Charset;

/**
 * Stand-in for the code-page detector library's detector type: tells the charset of a document,
 * or null when it cannot.
 */
public interface h {

    Charset a(URL document) throws IOException;
}
