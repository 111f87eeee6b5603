/*
 * Rule that pairs a selector spec with its declaration block.
 */
package com.amazon.l.d.b;

import com.amazon.l.c.b.DeclarationBlock;
import com.amazon.css.spec.CssValueSpec;

public interface StyleRule extends Rule {

    CssValueSpec getSelector();

    DeclarationBlock getDeclarations();
}
