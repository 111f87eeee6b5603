/* Stand-in: Jackson's @JsonTypeInfo under its short name (read by com.c.a.d.a.f): a = how the type
 * is named, b = where the name stands, c = the property that holds it. */
package com.c.a.a;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface J {
    b_2 a();

    a_2 b() default a_2.PROPERTY;

    String c() default "@type";

    enum b_2 { NAME }

    enum a_2 { PROPERTY }
}
