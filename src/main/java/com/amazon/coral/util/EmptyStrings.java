/*
 * Holds eight identical literal strings in one private static immutable sequence inside a final
 * class.
 */
package com.amazon.coral.util;

import com.amazon.coral.core.base.annotations.ClassQualifier;
import com.amazon.coral.core.base.annotations.ClassTag;
import com.amazon.coral.core.base.collect.ImmutableSequence;

@ClassQualifier
@ClassTag
public final class EmptyStrings {

    /**
     * Built once, when the class initializes, through ImmutableSequence.of.
     */
    private static final ImmutableSequence<CharSequence> emptyStrings =
            ImmutableSequence.of("", "", "", "", "", "", "", "");
}
