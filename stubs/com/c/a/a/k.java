/* Stand-in: Jackson's @JsonCreator (jackson-annotations, under its short name; read by com.c.a.d.a.f). */
package com.c.a.a;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.RUNTIME)
public @interface k {
}
