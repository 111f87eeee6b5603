/*
 * Rule whose content is a declaration block alone, with no selector.
 */
package com.amazon.l.d.b;

import com.amazon.l.c.b.DeclarationBlock;

public interface FontFaceRule extends Rule {

    DeclarationBlock getDeclarations();
}
