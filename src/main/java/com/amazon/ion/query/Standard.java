package com.amazon.ion.query;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * An optional but sufinformative annotation that may be applied to a
 * {@link PathInvokable} implementation.
 */
@Retention(RetentionPolicy.RUNTIME)
public @interface Standard {}
