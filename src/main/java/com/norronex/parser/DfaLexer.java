/*
 * Runs a table-driven automaton over a char array, moving a shared Cursor forward one character at
 * a time until a transition fails, the requested length is used up, or the cursor has nothing
 * left. load takes the starting table from a TableSet and select switches tables. reset clears
 * state and lastAccept before each token. followTransitions then leaves an accept value in
 * lastAccept, which getAccept can map to an entry.
 */
package com.norronex.parser;

import com.app.core.log.Logger2;

public class DfaLexer {

    /**
     * Parallel arrays indexed by table number; select keeps transitions, stride and charClasses in
     * step with them.
     */
    private byte[][] tables;
    private int[] strides;
    private byte[][] classTables;
    private byte[] transitions;
    private int stride;
    private byte[] charClasses;
    private int state;
    private int lastAccept;
    private ParserConstants.StateEntry[] accepts;
    private int startIndex = 0;
    private int tableIndex;

    public void load(ParserConstants.TableSet tableSet) {
        this.tables = tableSet.tables;
        this.strides = tableSet.strides;
        this.classTables = tableSet.classTables;
        this.tableIndex = tableSet.start;
        this.startIndex = tableSet.start;
        this.transitions = tables[tableIndex];
        this.stride = strides[tableIndex];
        this.charClasses = classTables[tableIndex];
        this.accepts = tableSet.entries;
    }

    public void select(int index) {
        if (tableIndex != index) {
            tableIndex = index;
            transitions = tables[tableIndex];
            stride = strides[tableIndex];
            charClasses = classTables[tableIndex];
        }
    }

    public int getStart() {
        return startIndex;
    }

    public int getTableIndex() {
        return tableIndex;
    }

    public void reset() {
        state = 0;
        lastAccept = -1;
    }

    public int getLastAccept() {
        return lastAccept;
    }

    public boolean followTransitions(char[] chars, int length, Cursor cursor) {
        byte lastValidState = (byte) state;
        boolean found = true;
        int index = 0;
        char ch;
        byte transitionIndex;
        boolean whitespace;

        Logger2.logIf(Logger2.LEVEL_WARN, (length < 0), "strange (follow_transitions_ex)");

        while (length > 0) {
            ch = chars[cursor.pos];

            whitespace = CharProps.isSpace(ch);
            // Zero-width non-joiner is treated like a space
            if (ch == '\u200c') {
                whitespace = true;
            }

            // Spaces and all other non-ASCII characters share one class each
            if (whitespace) {
                ch = 129;
            } else if (ch >= 128) {
                ch = 128;
            }

            transitionIndex = charClasses[ch];
            // The flat table has stride columns per state, so state 3 with stride 10 and class 4
            // reads entry 34.
            state = transitions[state * stride + transitionIndex];

            if (state < 0) {
                found = false;
                break;
            }

            lastValidState = (byte) state;

            cursor.left--;
            cursor.pos++;
            index++;

            // An exhausted cursor forces length to zero, so the loop ends even if the caller asked
            // for more characters.
            if (cursor.left == 0) {
                length = 0;
            } else {
                length--;
            }
        }

        // With length left and a negative state other than -1, the failing character is consumed
        // and the state is encoded as -2 - state, so state -5 gives 3.
        if (length != 0 && state != -1) {
            cursor.pos++;
            length--;
            index++;
            lastAccept = -2 - state;
        } else {
            // Otherwise the last column of the last valid state's row holds that state's accept
            // value.
            lastAccept = transitions[lastValidState * stride + stride - 1];
        }

        // True means the token has ended: a transition failed or the cursor ran out.
        return !found || cursor.left == 0;
    }

    public ParserConstants.StateEntry getAccept(int index) {
        return accepts[index];
    }

    public static class Cursor {

        public int pos;
        public int left;
    }
}
