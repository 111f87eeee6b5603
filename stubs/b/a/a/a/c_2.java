/*
 * When no byte-order mark is found this stub returns null, unlike the code-page detector library,
 * whose detectors return its unknown-charset instance.
 */
package b.a.a.a;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;

/**
 * Stand-in for the code-page detector library's byte-order-mark detector: the charset named by
 * the document's byte-order mark (UTF-8, UTF-16 BE/LE, UTF-32 BE/LE), or null.
 */
public class c_2 implements h {

    @Override
    public Charset a(URL document) throws IOException {
        byte[] head = new byte[4];
        int n;
        try (InputStream in = document.openStream()) {
            n = in.readNBytes(head, 0, 4);
        }
        int b0 = n > 0 ? head[0] & 0xff : -1;
        int b1 = n > 1 ? head[1] & 0xff : -1;
        int b2 = n > 2 ? head[2] & 0xff : -1;
        int b3 = n > 3 ? head[3] & 0xff : -1;
        if (b0 == 0 && b1 == 0 && b2 == 0xfe && b3 == 0xff) {
            return Charset.forName("UTF-32BE");
        }
        if (b0 == 0xff && b1 == 0xfe && b2 == 0 && b3 == 0) {
            return Charset.forName("UTF-32LE");
        }
        if (b0 == 0xef && b1 == 0xbb && b2 == 0xbf) {
            return StandardCharsets.UTF_8;
        }
        if (b0 == 0xfe && b1 == 0xff) {
            return StandardCharsets.UTF_16BE;
        }
        if (b0 == 0xff && b1 == 0xfe) {
            return StandardCharsets.UTF_16LE;
        }
        return null;
    }
}
