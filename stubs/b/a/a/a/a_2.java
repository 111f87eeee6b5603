package b.a.a.a;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;

/**
 * Stand-in for the code-page detector library's ASCII detector: US-ASCII when every byte of the
 * document is below 0x80, else null.
 */
public final class a_2 implements h {

    private static final a_2 INSTANCE = new a_2();

    private a_2() {
    }

    public static a_2 a() {
        return INSTANCE;
    }

    @Override
    public Charset a(URL document) throws IOException {
        try (InputStream in = document.openStream()) {
            int b;
            while ((b = in.read()) != -1) {
                if (b >= 0x80) {
                    return null;
                }
            }
        }
        return StandardCharsets.US_ASCII;
    }
}
