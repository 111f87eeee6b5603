package com.amazon.coral.core.base.annotations;

/** Marks a class as internal to the library. */
public @interface ClassQualifier {
}
