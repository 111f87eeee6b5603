/* Stand-in: Jackson's @JsonProperty (jackson-annotations, under its short name; read by com.c.a.d.a.f): a = the property name. */
package com.c.a.a;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.RUNTIME)
public @interface A {
    String a() default "";
}
