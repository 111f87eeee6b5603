package com.amazon.coral.core.base.annotations;

/** Marks a class whose form is stable. */
public @interface ClassTag {
}
