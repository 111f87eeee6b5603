/*
 * Turns the characters of a CharStream into tokens by hand: nextToken reads each token with la and
 * advance, and does not use the ATN-driven machinery of the ANTLR Lexer. advance keeps its own
 * line and column, which each token records at its start and which getLine and
 * getCharPositionInLine report. urlState carries state between calls, so that a url name, its
 * opening parenthesis and its body come out as three tokens in that order.
 */
package com.amazon.l.b.a.c;

import org.antlr.v4.runtime.CharStream;
import org.antlr.v4.runtime.CommonToken;
import org.antlr.v4.runtime.Lexer;
import org.antlr.v4.runtime.Token;
import org.antlr.v4.runtime.atn.ATN;
import org.antlr.v4.runtime.misc.Interval;

/**
 * Splits a page template layout file (the CSS-like syntax that {@link CssParser} reads) into
 * tokens. Whitespace is skipped; comments are kept as COMMENT tokens. The body of an unquoted
 * url(...) is one URL token. A character that starts no token is returned as OTHER.
 */
public class TemplateLexer extends Lexer {

    public static final int IDENT = 1, NUMBER = 2, STRING = 3, HASH = 4, COMMENT = 5, AT_KEYWORD = 6,
            LBRACE = 7, RBRACE = 8, LPAREN = 9, RPAREN = 10, COLON = 11, SEMI = 12, COMMA = 13, URL = 14,
            OTHER = 15;

    static final String[] TOKEN_NAMES = {"<INVALID>", "IDENT", "NUMBER", "STRING", "HASH", "COMMENT",
        "AT_KEYWORD", "'{'", "'}'", "'('", "')'", "':'", "';'", "','", "URL", "OTHER"};

    /**
     * Both counters change only in advance; column counts the characters read since the last
     * newline.
     */
    private int line = 1;
    private int column = 0;
    /** 1 after the name url, 2 after its opening parenthesis. */
    private int urlState = 0;

    public TemplateLexer(CharStream input) {
        super(input);
    }

    @Override
    public Token nextToken() {
        // Whitespace is consumed before start, startLine and startColumn are taken, so no token
        // includes it.
        while (Character.isWhitespace(la(1))) {
            advance();
        }
        int start = _input.index();
        int startLine = line;
        int startColumn = column;
        int c = la(1);
        int type;
        boolean url = urlState == 2;
        // urlState is set before the branches run, so the IDENT branch can still set it to 1. For
        // "url(a.png)" the IDENT sets 1, the '(' token sets 2, and the next call reads "a.png" as
        // URL; any other token resets it to 0.
        urlState = urlState == 1 && c == '(' ? 2 : 0;
        if (c == CharStream.EOF) {
            type = Token.EOF;
        } else if (url && c != '"' && c != '\'' && c != ')') {
            while (la(1) != ')' && la(1) != CharStream.EOF && !Character.isWhitespace(la(1))) {
                advance();
            }
            type = URL;
        } else if (c == '/' && la(2) == '*') {
            advance();
            advance();
            while (la(1) != CharStream.EOF && !(la(1) == '*' && la(2) == '/')) {
                advance();
            }
            // If the comment is unterminated, the input is at EOF here, where advance does
            // nothing, so the token runs to the end of the input.
            advance();
            advance();
            type = COMMENT;
        } else if (c == '"' || c == '\'') {
            advance();
            // A backslash makes the loop take the next character, even the quote. A newline or EOF
            // ends the string unterminated, and it becomes OTHER.
            while (la(1) != c && la(1) != CharStream.EOF && la(1) != '\n') {
                if (la(1) == '\\') {
                    advance();
                }
                advance();
            }
            type = la(1) == c ? STRING : OTHER;
            // Consumes the closing quote, or the newline of an unterminated string.
            advance();
        } else if (Character.isDigit(c) || ((c == '.' || c == '-' || c == '+') && (Character.isDigit(la(2))
                || (la(2) == '.' && Character.isDigit(la(3)))))) {
            // Accepts "12.5px", "50%" and "-.5em", where '-' is followed by '.' and then a digit.
            // After the digits and dots, name characters and '%' are read as the unit.
            advance();
            while (Character.isDigit(la(1)) || la(1) == '.') {
                advance();
            }
            while (isNameChar(la(1)) || la(1) == '%') {
                advance();
            }
            type = NUMBER;
        } else if (isNameStart(c) || (c == '-' && isNameStart(la(2)))) {
            readName();
            type = IDENT;
            // The name is compared without regard to case, so "URL(" also enters the url state.
            if (la(1) == '(' && "url".equalsIgnoreCase(_input.getText(Interval.of(start, _input.index() - 1)))) {
                urlState = 1;
            }
        } else if ((c == '@' || c == '#') && isNameChar(la(2))) {
            advance();
            readName();
            type = c == '@' ? AT_KEYWORD : HASH;
        } else {
            advance();
            type = c == '{' ? LBRACE : c == '}' ? RBRACE : c == '(' ? LPAREN : c == ')' ? RPAREN
                    : c == ':' ? COLON : c == ';' ? SEMI : c == ',' ? COMMA : OTHER;
        }
        CommonToken token = new CommonToken(_tokenFactorySourcePair, type, Token.DEFAULT_CHANNEL, start,
                type == Token.EOF ? start - 1 : _input.index() - 1);
        token.setLine(startLine);
        token.setCharPositionInLine(startColumn);
        return token;
    }

    private void readName() {
        while (isNameChar(la(1))) {
            advance();
        }
    }

    private static boolean isNameStart(int c) {
        return c == '_' || Character.isLetter(c);
    }

    private static boolean isNameChar(int c) {
        return c == '-' || Character.isDigit(c) || isNameStart(c);
    }

    private int la(int i) {
        return _input.LA(i);
    }

    private void advance() {
        // At EOF advance neither moves nor counts, which lets the loops above end on an
        // unterminated comment or string.
        if (la(1) == CharStream.EOF) {
            return;
        }
        if (la(1) == '\n') {
            line++;
            column = 0;
        } else {
            column++;
        }
        _input.consume();
    }

    @Override
    public int getLine() {
        return line;
    }

    @Override
    public int getCharPositionInLine() {
        return column;
    }

    @Override
    @Deprecated
    public String[] getTokenNames() {
        return TOKEN_NAMES;
    }

    @Override
    public String[] getRuleNames() {
        return new String[0];
    }

    @Override
    public String getGrammarFileName() {
        return "TemplateLexer";
    }

    @Override
    public ATN getATN() {
        return null;
    }
}
