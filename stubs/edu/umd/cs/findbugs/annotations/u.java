/* Stand-in: SpotBugs' @SuppressFBWarnings under its short name (a = the bug patterns): a marker for the checker. */
package edu.umd.cs.findbugs.annotations;

public @interface u {
    String[] a() default {};
}
