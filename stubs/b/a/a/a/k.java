package b.a.a.a;

import com.ibm.icu.text.CharsetDetector;
import com.ibm.icu.text.CharsetMatch;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.Charset;

/**
 * Stand-in for the code-page detector library's statistical detector; hands on to ICU's charset
 * detector and answers its best match, or null.
 */
public final class k implements h {

    private static final k INSTANCE = new k();

    private k() {
    }

    public static k a() {
        return INSTANCE;
    }

    @Override
    public Charset a(URL document) throws IOException {
        byte[] data;
        try (InputStream in = document.openStream()) {
            data = in.readAllBytes();
        }
        CharsetMatch match = new CharsetDetector().setText(data).detect();
        if (match == null || !Charset.isSupported(match.getName())) {
            return null;
        }
        return Charset.forName(match.getName());
    }
}
