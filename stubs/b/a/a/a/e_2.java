package b.a.a.a;

import java.io.IOException;
import java.net.URL;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the code-page detector library's proxy: asks its detectors in the order they were
 * added and answers with the first charset found, or null.
 */
public final class e_2 implements h {

    private final List<h> detectors = new ArrayList<h>();

    private e_2() {
    }

    public static e_2 a() {
        return new e_2();
    }

    public void a(h detector) {
        detectors.add(detector);
    }

    @Override
    public Charset a(URL document) throws IOException {
        for (h detector : detectors) {
            Charset charset = detector.a(document);
            if (charset != null) {
                return charset;
            }
        }
        return null;
    }
}
