package annotations;

/**
 * Marks a plain getter or setter. Marker only: nothing reads it.
 */
public @interface Accessor {
}
