/* Stand-in: JCommander under its short name; hands on to JCommander, which it teaches to read the
 * short-named @r in place of its own @Parameter. a(args) parses, f() prints the usage. */
package com.a.a;

import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import com.beust.jcommander.IParameterizedParser;
import com.beust.jcommander.JCommander;
import com.beust.jcommander.Parameter;
import com.beust.jcommander.Parameterized;
import com.beust.jcommander.WrappedParameter;

public class p extends JCommander {

    private static final IParameterizedParser SHORT_NAMES = bean -> {
        List<Parameterized> parameters = new ArrayList<>();
        for (Class<?> c = bean.getClass(); c != null && c != Object.class; c = c.getSuperclass()) {
            for (Field field : c.getDeclaredFields()) {
                r option = field.getAnnotation(r.class);
                if (option != null) {
                    parameters.add(new Parameterized(new WrappedParameter(parameter(option)), null, field, null));
                }
            }
        }
        return parameters;
    };

    public p(Object options) {
        setParameterizedParser(SHORT_NAMES);
        addObject(options);
    }

    public p(Object options, String... args) {
        this(options);
        a(args);
    }

    /** JCommander's @Parameter with the names, description and required flag of the @r. */
    private static Parameter parameter(r option) {
        return (Parameter) Proxy.newProxyInstance(Parameter.class.getClassLoader(), new Class<?>[] {Parameter.class},
                (proxy, method, args) -> {
                    switch (method.getName()) {
                        case "names": return option.a();
                        case "description": return option.b();
                        case "required": return option.d();
                        case "annotationType": return Parameter.class;
                        case "equals": return proxy == args[0];
                        case "hashCode": return System.identityHashCode(proxy);
                        case "toString": return "@Parameter" + Arrays.toString(option.a());
                        default: return method.getDefaultValue();
                    }
                });
    }

    public void a(String... args) {
        parse(args);
    }

    public void f() {
        usage();
    }
}
