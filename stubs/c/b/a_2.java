/* Stand-in: a jargs-style command-line parser (no registry serves it). Options are registered
 * with a(spec); b(args) parses "-s value", "--long value" and "--long=value", collecting each
 * option's values; c(spec) gives them and b() the arguments that are no options. */
package c.b;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;

public class a_2 {

    private final Map<String, c_2> specs = new HashMap<>();
    private final Map<c_2, Vector<Object>> values = new HashMap<>();
    private String[] remaining = new String[0];

    public c_2 a(c_2 spec) {
        if (spec.a() != null) {
            specs.put("-" + spec.a(), spec);
        }
        if (spec.b() != null) {
            specs.put("--" + spec.b(), spec);
        }
        return spec;
    }

    public void b(String[] args) throws d_2 {
        values.clear();
        List<String> rest = new ArrayList<>();
        for (int i = 0; i < args.length; i++) {
            String arg = args[i];
            if (arg.equals("--")) {
                for (i++; i < args.length; i++) {
                    rest.add(args[i]);
                }
                break;
            }
            if (!arg.startsWith("-") || arg.equals("-")) {
                rest.add(arg);
                continue;
            }
            int eq = arg.startsWith("--") ? arg.indexOf('=') : -1;
            String name = eq < 0 ? arg : arg.substring(0, eq);
            // A clustered flag such as "-ab" is looked up whole and fails as unknown here, whereas
            // jargs reads it as "-a" and "-b".
            c_2 spec = specs.get(name);
            if (spec == null) {
                throw new d_2("Unknown option '" + name + "'");
            }
            Object value = Boolean.TRUE;
            if (spec.wantsValue) {
                String text = eq >= 0 ? arg.substring(eq + 1) : i + 1 < args.length ? args[++i] : null;
                if (text == null) {
                    throw new d_2("Option '" + name + "' needs a value");
                }
                value = spec.c(text);
            }
            values.computeIfAbsent(spec, s -> new Vector<>()).add(value);
        }
        remaining = rest.toArray(new String[0]);
    }

    public Vector<Object> c(c_2 spec) {
        return values.getOrDefault(spec, new Vector<>());
    }

    public String[] b() {
        return remaining;
    }

    /** An option: a() its short form, b() its long form; c(text) turns its text into its value. */
    public abstract static class c_2 {
        private final String shortForm;
        private final String longForm;
        private final boolean wantsValue;

        protected c_2(String shortForm, String longForm, boolean wantsValue) {
            this.shortForm = shortForm;
            this.longForm = longForm;
            this.wantsValue = wantsValue;
        }

        public String a() {
            return shortForm;
        }

        public String b() {
            return longForm;
        }

        protected abstract Object c(String text) throws d_2;
    }

    /** A command line that the parser rejects. */
    public static class d_2 extends Exception {
        public d_2(String message) {
            super(message);
        }
    }
}
