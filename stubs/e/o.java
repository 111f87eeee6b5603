/* Stand-in: Lombok's @NonNull under its short name: a marker that nothing reads. */
package e;

/**
 * No null check comes of it, unlike Lombok's, which adds one throwing NullPointerException.
 */
public @interface o {
}
