/* Stand-in: Jackson's @JsonSubTypes under its short name (read by com.c.a.d.a.f): a = the subtypes,
 * each with a = its class and b = its type name. */
package com.c.a.a;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface H {
    a_2[] a();

    @Retention(RetentionPolicy.RUNTIME)
    @interface a_2 {
        Class<?> a();

        String b() default "";
    }
}
