/*
 * Stack of TextState; peekFromTop(0) is the top, 1 the element beneath.
 */
package com.g.a.e.render;

import java.util.Stack;

public class StateStack extends Stack {
    
    public TextState peekFromTop(int i) {
        int pos = this.size() - 1 - i;
        return (TextState) this.elementAt(pos);
    }
}
