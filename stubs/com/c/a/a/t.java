/* Stand-in: Jackson's @JsonIgnoreProperties (jackson-annotations, under its short name; read by com.c.a.d.a.f): b = ignore unknown properties. */
package com.c.a.a;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.RUNTIME)
public @interface t {
    boolean b() default false;
}
