/* Stand-in: JCommander's @Parameter under its short name: a = the option's names, b = its
 * description, d = whether it is required. Read by com.a.a.p. */
package com.a.a;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface r {
    String[] a() default {};

    String b() default "";

    boolean d() default false;
}
