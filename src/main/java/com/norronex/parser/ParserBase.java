/*
 * Declares what a concrete parser must supply: reading and handling tokens, emitting into a
 * TextState and StateStack, reporting position, line and column, reading and writing bytes, and
 * switching modes. The base itself holds only the lexer that forward delegates to.
 */
package com.norronex.parser;

import com.g.a.e.render.StateStack;
import com.g.a.e.render.TextState;
import java.io.IOException;

public abstract class ParserBase
{

    public static final int KIND_0 = 0;
    public static final int KIND_1 = 1;
    public static final int KIND_2 = 2;
    public static final int KIND_3 = 3;
    public static final int KIND_4 = 4;
    public static final int KIND_5 = 5;
    public static final int KIND_6 = 6;
    public static final int KIND_7 = 7;
    public static final int KIND_8 = 8;
    /**
     * Protected so subclasses set it and share it; the base never assigns it.
     */
    protected BookLexer lexer;

    public abstract boolean handleToken(int token, boolean flag, TextState curState);

    public abstract void emit(
            int first,
            int second,
            TextState stateIn,
            ShortStack linkCollector,
            StateStack stack
    );

    /**
     * Passes the count straight to the lexer, so lexer must be set before this is called.
     */
    public void forward(int count)
    {
        lexer.forward(count);
    }

    public abstract int getPosition();

    public abstract StyleStack getStack();

    public abstract int getLine();

    public abstract int getColumn();

    public abstract TextBuffer getBuffer();

    public abstract short readToken(boolean[] firstFlags, boolean[] secondFlags);

    public abstract TextState getCurrentType();

    /**
     * Like writeBytes, this is declared to throw IOException, so callers of either must handle it.
     */
    public abstract byte[] readBytes(TagStack stack, int count) throws IOException;

    public abstract void writeBytes(byte[] buf) throws IOException;

    public abstract void setFlag(boolean flag);

    public abstract void setMode(int mode);

    public abstract void setEnabled(boolean enabled);

    public abstract boolean isDone();

}
