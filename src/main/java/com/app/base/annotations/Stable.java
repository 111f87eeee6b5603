package com.app.base.annotations;

/**
 * Marks a class whose interface does not change. Marker only: nothing reads it.
 */
public @interface Stable {
}
