/*
 * Turns a call-like string such as window.dial('x') into a WindowCommand. parse takes the name
 * before the first '(' and the argument list up to the last ')', drops everything through a
 * "window." prefix, and hands the bracketed list to the inner ArgumentParser. ArgumentParser is a
 * character state machine that collects single-quoted arguments into its token Vector. The name
 * then picks which command subclass is built from those tokens, and getCommand returns it, or null
 * when the string is malformed or the name is not recognised. A single ArgumentParser is reused,
 * so each parse replaces the tokens of the previous one.
 */
package com.g.a.e.command;

import java.util.Vector;

public class CommandParser {

    /**
     * Splits a parenthesised list of single-quoted arguments into tokens; parse must run before
     * size or getToken, and each run clears the previous tokens.
     */
    private class ArgumentParser {
        private String input;
        /**
         * Raw Vector holding String tokens in argument order; getToken casts each element back to
         * String.
         */
        private Vector tokens = new Vector();

        private int size() {
            return tokens.size();
        }

        private String getToken(int i) {
            return (String)tokens.elementAt(i);
        }

        /**
         * Stores the token with its surrounding marks stripped and the result trimmed. For "'a',"
         * the first loop moves start to 1 and the second drops the comma and then the quote,
         * giving "a".
         */
        private void addToken(String token) {
            // Strip off quote marks and commas that may surround token.
            // These extra marks come from parsing the outer arg list.
            int start = 0;
            int end = token.length();

            while(start < token.length() && token.charAt(start) == QUOTE_CHAR)
                start++;
            while(end > 0 &&
                    (token.charAt(end-1) == COMMA_CHAR || token.charAt(end-1) == QUOTE_CHAR))
                end--;
            // A token made only of marks, such as "''", leaves end at or below start and is stored
            // as an empty string, so the positions of later arguments are kept.
            if(end > start)
                tokens.addElement(token.substring(start, end).trim());
            else
                tokens.addElement("");
        }

        private final char QUOTE_CHAR = '\'';
        private final char OPEN_PAREN = '(';
        private final char CLOSE_PAREN = ')';
        private final char SPACE_CHAR = ' ';
        private final char COMMA_CHAR = ',';

        /**
         * OUTSIDE holds before '(' and after the closing ')', IN_ARGS between arguments, IN_QUOTE
         * while a token is built, AFTER_QUOTE just after a quote, and AFTER_COMMA after a comma
         * that follows one.
         */
        private final int STATE_OUTSIDE = 0;
        private final int STATE_IN_ARGS = 1;
        private final int STATE_IN_QUOTE = 2;

        private final int STATE_AFTER_QUOTE = 3;
        private final int STATE_AFTER_COMMA = 4;

        private int state = STATE_OUTSIDE;
        /**
         * Each case may set nextState, and the loop copies it into state after every character; a
         * case that leaves it untouched keeps the previous state.
         */
        private int nextState = STATE_OUTSIDE;

        /**
         * Input must be non-empty, because the first character is read before any length check.
         * For "('a','b')": '(' enters IN_ARGS, the quote starts "'", and 'a' plus the closing
         * quote make "'a'". The comma gives "'a'," and AFTER_COMMA, and the next quote flushes "a"
         * and starts a new token. Finally ')' after "'b'" flushes "b" and returns to OUTSIDE.
         */
        public void parse(String input) {
            String currToken;

            this.input = input;
            tokens.removeAllElements();
            currToken = new String();
            int i = 0;
            state = STATE_OUTSIDE;
            // Ends at the first return to OUTSIDE or at the end of input; a token still being
            // built when the input runs out is never passed to addToken.
            do {
                char currChar;

                switch(state) {

                    case STATE_OUTSIDE:
                        if(input.charAt(i) == OPEN_PAREN)
                            nextState = STATE_IN_ARGS;
                        break;

                    case STATE_IN_ARGS:
                        currChar = input.charAt(i);
                        // See what's next.  Expect QUOTE_CHAR or close paren
                        if(currChar == QUOTE_CHAR) {
                            currToken = new String();
                            currToken += currChar;
                            nextState = STATE_IN_QUOTE;
                        } else if(currChar == CLOSE_PAREN)
                            nextState = STATE_OUTSIDE;
                        break;

                    case STATE_IN_QUOTE:
                        // Note: this is where mixed quotes or embedded commas
                        // are correctly ignored.
                        // Expect a quote to end the quote, otherwise build the
                        // token a character at a time.
                        currChar = input.charAt(i);
                        if(currChar == QUOTE_CHAR) {
                            currToken += currChar;
                            // A quote either ends the token or, when other text follows it,
                            // becomes part of the token; AFTER_QUOTE decides which.
                            nextState = STATE_AFTER_QUOTE;
                        } else
                            currToken += currChar;
                        break;

                    case STATE_AFTER_QUOTE:
                        // Now we need to check for valid delimiters and the
                        // fact that a quote can be the last character.
                        currChar = input.charAt(i);
                        if (currChar == CLOSE_PAREN) {
                            // The closing paren ends the last argument.
                            addToken(currToken.trim());
                            nextState = STATE_OUTSIDE;
                        } else if (currChar == COMMA_CHAR) {
                            // The comma is kept because the next character may show it was not a
                            // separator; addToken removes it if the token is flushed.
                            currToken += currChar;
                            nextState = STATE_AFTER_COMMA;
                        } else if (currChar != ' ') { // ignore extraneous spaces
                            currToken += currChar;  // no comma, concatenate.
                            nextState = STATE_IN_QUOTE;
                        }
                        break;

                    case STATE_AFTER_COMMA:
                        currChar = input.charAt(i);
                        // Only a quote after the comma confirms a new argument: the pending token
                        // is flushed and a new one is started with that quote.
                        if (currChar == QUOTE_CHAR ) {
                            addToken(currToken.trim());
                            currToken = new String();
                            currToken += currChar;
                            nextState = STATE_IN_QUOTE;
                        } else if (currChar != ' ') {
                            // Any other non-space character means the quote and comma belonged
                            // inside the value, so the token keeps growing; spaces here are
                            // skipped and not kept.
                            currToken += currChar;
                            nextState = STATE_IN_QUOTE;
                        }
                        break;
                }
                state = nextState;
                i++;

            } while(state != STATE_OUTSIDE && i < input.length());
        }

    }

    /**
     * Shared by every parse call; its tokens belong to the most recent command string.
     */
    private ArgumentParser arguments = new ArgumentParser();
    /**
     * Reset to null at the start of each parse and set only when a name matches.
     */
    private WindowCommand command = null;

    public CommandParser() { }

    /**
     * Parses at construction; read the result with getCommand.
     */
    public CommandParser(String command) {
        parse(command);
    }

    public void parse(String command) {

        int openParen = command.indexOf('(');
        int closeParen = command.lastIndexOf(')');
        String functionName;
        // Cleared first, so a failed parse never leaves the previous command visible.
        this.command = null;

        // There should be at least one char for name, void arg list, and
        // two parens for a minimally useful command string.
        if(openParen <= 0 || closeParen <= openParen)
            return;

        functionName = command.substring(0, openParen).trim();
        String WINDOW = "window.";
        // The prefix is found case-insensitively anywhere in the name, and everything through it
        // is dropped: "top.Window.dial" becomes "dial". The remainder keeps its case, and the
        // comparisons below are case-sensitive.
        int pos = functionName.toLowerCase().indexOf(WINDOW);
        if (pos >= 0) {
            functionName = functionName.substring(pos + WINDOW.length(), functionName.length());
        }

        // Passes the list with both parens, so the state machine leaves OUTSIDE on '(' and returns
        // to it on the closing ')'.
        arguments.parse(command.substring(openParen, closeParen + 1));

        // Missing arguments come back from getArgument as empty strings, so a command is built
        // even with too few arguments; a name that matches no branch leaves command null.
        if (functionName.equals(WindowCommand.INDEX_SEARCH)) {
            this.command = new IndexSearch(getArgument(0), getArgument(1));
        }

        else if (functionName.equals(WindowCommand.FILTERED_INDEX_SEARCH)) {
            this.command = new FilteredIndexSearch(getArgument(0), getArgument(1), getArgument(2), getArgument(3));
        }

        else if (functionName.equals(WindowCommand.COND_INDEX_SEARCH)) {
            // The four arguments are taken in the order name, filter, target, value.
            this.command = new ConditionalIndexSearch(getArgument(0), getArgument(1), getArgument(2), getArgument(3));
        }

        else if (functionName.equals(WindowCommand.DIAL)) {
            this.command = new DialAction(getArgument(0));
        }

        else if (functionName.equals(WindowCommand.HISTORY_BACK)) {
            this.command = new HistoryBackAction();
        }

    }

    /**
     * Returns the i-th token, or "" when fewer tokens were found.
     */
    private String getArgument(int i) {
        String value = "";

        if (i < arguments.size()) {
            value = arguments.getToken(i);
        }

        return value;
    }

    /**
     * Null when the last parse failed or named an unknown command.
     */
    public WindowCommand getCommand() {
        return this.command;
    }
}
