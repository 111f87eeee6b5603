package annotations;

/**
 * Marks a parameter that the method checks for null before use. Marker only: nothing reads it.
 */
public @interface ContentStyleSerializer {
}
