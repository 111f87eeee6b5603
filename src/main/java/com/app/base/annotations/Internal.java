package com.app.base.annotations;

/**
 * Marks a class meant for use inside the library only. Marker only: nothing reads it.
 */
public @interface Internal {
}
