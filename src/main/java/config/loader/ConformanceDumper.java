/*
 * Reads --app and --appgroup through a first AppEnvironment built with placeholder names, then
 * rebuilds the environment for that real pair and walks its config tree depth first to gather
 * every dotted key path holding a value. Sorted keys are written one per line as *.*.key = value;
 * with strings quoted and escaped, maps in braces with sorted keys, and lists in parentheses. Keys
 * named convertToBool are written as their boolean reading. dump returns the exit code instead of
 * exiting, so only main calls System.exit.
 */
package config.loader;

import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Vector;

/**
 * Dumps all resolved config entries for a single (app, appgroup) pair, sorted
 * alphabetically by key, one per line, in the conformance format:
 *
 *   *.*.key = "value";
 *
 * Keys that are or end in convertToBool are dumped as booleans.
 *
 * Usage: conformance-dump --root=&lt;path&gt; --app=&lt;app&gt; --appgroup=&lt;ag&gt; [...]
 */
public class ConformanceDumper {
    public static void main(String[] args) {
        if (args.length == 0) {
            System.err.println("Usage: conformance-dump --root=<path> --app=<app> ...");
            System.exit(1);
        }
        String brazilConfig = System.getenv("BRAZIL_CONFIG");
        if (brazilConfig != null) {
            System.setProperty("env.BRAZIL_CONFIG", brazilConfig);
        }
        PrintWriter out = new PrintWriter(System.out, true);
        int rc = dump(args, out);
        out.flush();
        System.exit(rc);
    }

    /** Returns 0 on success, 1 if --app/--appgroup were missing. Writes the
     *  dump to the supplied writer. */
    static int dump(String[] args, PrintWriter out) {
        String placeholder = "conformance-placeholder";

        // This first environment only serves to read --app and --appgroup out of the arguments,
        // since the real pair is not known yet.
        AppEnvironment.initialize(placeholder, placeholder, args);

        String appName = AppEnvironment.getString("app");
        String appGroup = AppEnvironment.getString("appgroup");

        if (appName == null) {
            System.err.println("error: --app is required");
            return 1;
        }
        if (appGroup == null) {
            System.err.println("error: --appgroup is required");
            return 1;
        }

        // Re-initialize with the real app and appgroup
        AppEnvironment.instance = null;
        AppEnvironment.initialize(appName, appGroup, args);

        // Keys come out of the tree in map order, so sorting here is what makes the output
        // alphabetical and repeatable between runs.
        List keys = listKeys();
        Collections.sort(keys);

        StringBuilder buf = new StringBuilder();
        for (Iterator it = keys.iterator(); it.hasNext(); ) {
            String key = (String) it.next();
            Object val = AppEnvironment.getObject(key);
            if (val == null) continue;

            buf.append("*.*.").append(key).append(" = ");

            // A failed or null boolean conversion writes the value <error> for that key rather
            // than aborting the whole dump.
            if (key.endsWith(".convertToBool") || key.equals("convertToBool")) {
                try {
                    Boolean brv = AppEnvironment.getBoolean(key);
                    if (brv != null) {
                        appendValue(brv.toString(), buf);
                    } else {
                        appendValue("<error>", buf);
                    }
                } catch (Exception e) {
                    appendValue("<error>", buf);
                }
            } else {
                appendValue(val, buf);
            }

            buf.append(";\n");
        }

        // Nothing reaches the writer until every key is formatted, so an exception thrown midway
        // leaves the output empty.
        out.print(buf.toString());
        return 0;
    }

    /** Walks the global config tree and returns all key-paths with a value (dot-separated). */
    static List<String> listKeys() {
        List<String> keys = new ArrayList<String>();
        BrazilConfig root = AppEnvironment.getInstance();
        collectKeys(root.store, "", keys);
        return keys;
    }

    /**
     * The root is entered with an empty prefix, so its own value is never listed; a child b under
     * a becomes the path a.b, and each node adds its own path before its children's.
     */
    private static void collectKeys(ConfigNode node, String prefix, List<String> result) {
        if (node.getValue() != null && !prefix.isEmpty()) {
            result.add(prefix);
        }
        for (Map.Entry entry : (Set<Map.Entry>) node.children.entrySet()) {
            String childPrefix = prefix.isEmpty() ? (String) entry.getKey() : prefix + "." + (String) entry.getKey();
            collectKeys((ConfigNode) entry.getValue(), childPrefix, result);
        }
    }

    static void appendValue(Object val, StringBuilder buf) {
        // Backslashes and double quotes are escaped, so the text a"b\c is written as "a\"b\\c".
        if (val instanceof String) {
            buf.append('"');
            String s = (String) val;
            for (int i = 0; i < s.length(); i++) {
                char ch = s.charAt(i);
                if (ch == '\\') {
                    buf.append("\\\\");
                } else if (ch == '"') {
                    buf.append("\\\"");
                } else {
                    buf.append(ch);
                }
            }
            buf.append('"');
        } else if (val instanceof Map) {
            // Map keys are cast to String and sorted, so every key must be a String; a nested map
            // prints as { k = "v"; }.
            Map map = (Map) val;
            List keys = new ArrayList(map.keySet());
            Collections.sort(keys);
            buf.append("{ ");
            for (Iterator it = keys.iterator(); it.hasNext(); ) {
                String k = (String) it.next();
                buf.append(k).append(" = ");
                appendValue(map.get(k), buf);
                buf.append("; ");
            }
            buf.append("}");
        } else if (val instanceof Vector) {
            Vector vec = (Vector) val;
            buf.append("(");
            for (int i = 0; i < vec.size(); i++) {
                if (i > 0) buf.append(", ");
                appendValue(vec.get(i), buf);
            }
            buf.append(")");
        } else if (val instanceof List) {
            List list = (List) val;
            buf.append("(");
            for (int i = 0; i < list.size(); i++) {
                if (i > 0) buf.append(", ");
                appendValue(list.get(i), buf);
            }
            buf.append(")");
        } else {
            // Any other value, such as Integer 5, is written through toString as the quoted string
            // "5".
            appendValue(val.toString(), buf);
        }
    }
}
