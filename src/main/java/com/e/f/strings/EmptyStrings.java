package com.e.f.strings;

import com.app.base.collect.ConstantList;

/*
 * Holds a constant list of empty character sequences.
 */

@com.app.base.annotations.Internal
@com.app.base.annotations.Stable
public final class EmptyStrings{

    private static final ConstantList<CharSequence> emptyStrings = ConstantList.of(
            "", "", "", "", "", "", "", ""
    );

}
