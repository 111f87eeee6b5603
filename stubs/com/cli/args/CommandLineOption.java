/* Stand-in: marks an options field that ArgumentParser sets from the command line. The option's
 * name is given as name (or, under its other spelling, as value). No registry serves this parser. */
package com.cli.args;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface CommandLineOption {
    String name() default "";

    String value() default "";

    String description() default "";
}
