package config.loader;

import java.io.FileReader;
import java.io.IOException;
import java.io.Reader;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;

/**
 * Reads configuration files, a list of entries of the form
 *
 * <pre>
 *   # comment
 *   domain.realm.key = value;
 *   *.*.path = "$ROOT/bin/tool";
 *   *.*.list = (a, "b c", { k = v; });
 *   *.*.list+ = (d);
 * </pre>
 *
 * A value is a bare word, a quoted string (backslash escapes), a map {@code { k = v; ... }} or a
 * list {@code ( v, ... )}. Keys keep a trailing '+' (append); macros such as $ROOT are left for
 * the loader to expand. Scalars are read as Strings, maps as Maps and lists as Vectors.
 */
public class ConfigFileParser {
    /**
     * Characters that end a bare word. '.', '+', '*', '$' and '/' are not among them, so keys like
     * "*.*.list+" and values like $ROOT/bin/tool each read as one word.
     */
    private static final String DELIMITERS = ";,=(){}\"#";

    private final Reader in;
    private final String name;
    private int line = 1;
    /**
     * -2 marks "nothing buffered". It can't be -1, because Reader.read returns -1 at end of input
     * and that result must be kept too.
     */
    private int peeked = -2;

    private ConfigFileParser(Reader in, String name) {
        this.in = in;
        this.name = name;
    }

    /** Parses a file; returns its entries, or throws when it cannot be read or parsed. */
    public static List parse(String fileName) throws IOException {
        return readFile(fileName);
    }

    /** Reads the entries of a file as {@link KeyValue}s, in file order. */
    public static List readFile(String fileName) throws IOException {
        try (Reader reader = new FileReader(fileName)) {
            return read(reader, fileName);
        }
    }

    /** Reads the entries of a file as a map from full key to value. */
    public static Map readFileMap(String fileName) throws IOException {
        Map map = new HashMap();
        for (Object o : readFile(fileName)) {
            KeyValue kv = (KeyValue) o;
            map.put(kv.key, kv.value);
        }
        return map;
    }

    /** Reads the entries from a stream; {@code name} only labels errors. */
    public static List read(Reader in, String name) throws IOException {
        ConfigFileParser p = new ConfigFileParser(in, name);
        List<KeyValue> entries = new ArrayList<>();
        // Each entry is key, '=', value, ';'. The loop ends only at end of input once blanks and
        // comments are skipped.
        while (p.skipBlank() != -1) {
            String key = p.word();
            // The '+' is stripped only for this check; the entry keeps it so the loader can tell
            // an append.
            BrazilConfig.splitKey(key.endsWith("+") ? key.substring(0, key.length() - 1) : key);
            p.expect('=');
            Object value = p.value();
            p.expect(';');
            entries.add(new KeyValue(key, value));
        }
        return entries;
    }

    /** Parses one value written in the file syntax, such as "(a, b)" or "{ k = v; }". */
    public static Object parseValue(String text) throws IOException {
        ConfigFileParser p = new ConfigFileParser(new StringReader(text), "value");
        Object value = p.value();
        // Unlike read, a lone value takes no ';', and anything after it but blanks or comments is
        // an error.
        if (p.skipBlank() != -1) {
            throw p.error("unexpected text after value");
        }
        return value;
    }

    private Object value() throws IOException {
        int c = skipBlank();
        if (c == '"') {
            return quoted();
        }
        if (c == '(') {
            next();
            Vector list = new Vector();
            // A missing ',' ends the loop and expect(')') reports it. "()" gives an empty Vector,
            // and a trailing comma as in "(a, )" is accepted.
            while (skipBlank() != ')') {
                list.add(value());
                if (skipBlank() != ',') {
                    break;
                }
                next();
            }
            expect(')');
            return list;
        }
        if (c == '{') {
            next();
            Map map = new LinkedHashMap();
            while (skipBlank() != '}') {
                // Every map entry needs its ';', the last included, so "{ k = v }" fails. A
                // repeated key keeps its first position but takes the later value.
                String key = skipBlank() == '"' ? quoted() : word();
                expect('=');
                map.put(key, value());
                expect(';');
            }
            // Takes the '}' that skipBlank only looked at.
            next();
            return map;
        }
        return word();
    }

    private String quoted() throws IOException {
        // Takes the opening quote, which skipBlank left unread.
        next();
        StringBuilder b = new StringBuilder();
        for (int c = next(); c != '"'; c = next()) {
            if (c == -1) {
                throw error("unterminated string");
            }
            // Only \n and \t are translated; any other escaped character is kept as written, so \"
            // gives " and \\ gives \.
            if (c == '\\') {
                c = next();
                if (c == 'n') {
                    c = '\n';
                } else if (c == 't') {
                    c = '\t';
                } else if (c == -1) {
                    throw error("unterminated string");
                }
            }
            b.append((char) c);
        }
        return b.toString();
    }

    private String word() throws IOException {
        StringBuilder b = new StringBuilder();
        for (int c = peek(); c != -1 && !Character.isWhitespace(c) && DELIMITERS.indexOf(c) < 0; c = peek()) {
            b.append((char) next());
        }
        // An empty word means the next character is a delimiter where a word was due, or the input
        // has ended.
        if (b.length() == 0) {
            int c = peek();
            throw error(c == -1 ? "unexpected end of input" : "unexpected '" + (char) c + "'");
        }
        return b.toString();
    }

    private void expect(char ch) throws IOException {
        int c = skipBlank();
        if (c != ch) {
            throw error("expected '" + ch + "' but found " + (c == -1 ? "end of input" : "'" + (char) c + "'"));
        }
        next();
    }

    /** Skips whitespace and comments; returns the next character without taking it. */
    private int skipBlank() throws IOException {
        for (int c = peek(); ; c = peek()) {
            if (c == '#') {
                // Reads through the newline itself, so next() counts the line.
                while (c != '\n' && c != -1) {
                    c = next();
                }
            } else if (c != -1 && Character.isWhitespace(c)) {
                next();
            } else {
                return c;
            }
        }
    }

    private int peek() throws IOException {
        if (peeked == -2) {
            peeked = in.read();
        }
        return peeked;
    }

    private int next() throws IOException {
        int c = peek();
        peeked = -2;
        // line counts newlines already taken, so an error names the line the parser stands on.
        if (c == '\n') {
            line++;
        }
        return c;
    }

    private ConfigException error(String message) {
        return new ConfigException(name + ", line " + line + ": " + message);
    }
}
