package annotation;

/**
 * Marks a parameter, field or return value that is never null. Marker only: nothing reads it.
 */
public @interface NonNull {
}
