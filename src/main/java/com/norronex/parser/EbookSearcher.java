/*
 * Searches a book's text between two positions by walking raw lexer tokens rather than parsed
 * entities. The constructor picks HTML or plain-text token tables from EbookHtmlParser.isHtml,
 * which probes the book only while the header's cached answer is unset. findStart and findEnd each
 * build a fresh StringSearcher and run search, which feeds it the text of each token with that
 * token's start and end positions. They return the match's start or end, or -1 when nothing
 * matches.
 */
package com.norronex.parser;

import com.fentalix.reader.cache.MobiBook;
import com.app.core.log.Logger2;

public class EbookSearcher {

    private BookLexer lexer;
    private boolean utf8;

    public EbookSearcher(MobiBook book) {

        if (!EbookHtmlParser.isHtml(book)) {
            lexer = new BookLexer(book);
            lexer.setTokens(ParserConstants.TEXT_TABLES);
        } else {
            lexer = new BookLexer(book);
            lexer.setTokens(ParserConstants.HTML_TABLES);
        }

        utf8 = book.header.isUtf8();
    }

    public int findStart(String regex, int start, int end) {
        StringSearcher searcher = new StringSearcher(regex, true, false);

        if (search(regex, start, end, searcher)) {
            return searcher.getStart();
        } else {
            return -1;
        }
    }

    public int findEnd(String regex, int start, int end) {
        StringSearcher searcher = new StringSearcher(regex, true, false);

        if (search(regex, start, end, searcher)) {
            return searcher.getEnd();
        } else {
            return -1;
        }
    }

    /**
     * Walks the entities from start to end and hands the text of each token to
     * the searcher.
     */
    private boolean search(String regex, int start, int end, StringSearcher searcher) {
        int result[] = new int[1];
        int info[] = new int[1];

        // A negative start is clamped to 0; a start already at or past end finds nothing.
        if (start < 0)
            start = 0;

        lexer.setPosition(start);
        if (lexer.getPosition() >= end)
            return false;

        boolean inMarker = false;
        short lastTag = 0;
        TextBuffer text = new TextBuffer();

        lexer.setState(lexer.getInitialState());

        int entityStart = lexer.getPosition();
        byte entity = lexer.next(result);
        // When the first token runs past end, end moves to where that token stops, so the loop
        // scans at least that token.
        if (lexer.getPosition() > end) {
            end = lexer.getPosition();
        }
        boolean dont_show = false;

        // Tokens are scanned while they start at or before end, so the last one may run past it.
        while (entityStart <= end) {
            switch (entity) {
            case 0:
                if (lexer.decodeToken(result[0], info)) {
                    switch (info[0]) {
                    case 0:
                    case 13:
                    case 14:
                    case 15:
                    case 18:
                        // Separator-like tokens stand in as one space in the searched text.
                        text = new TextBuffer(new char[] { ' ' });
                        break;

                    case 1:
                        // A tag end counts as a space only after a known tag (flag 32) that
                        // CharClass classifies as nonzero; otherwise text is left as it was.
                        if (CharTable.hasFlag32(lastTag)
                                && CharClass.classify(lastTag, inMarker, 0) != 0) {
                            text = new TextBuffer(new char[] { ' ' });
                        }
                        break;

                    // Tokens 4 and 5 open a tag; inMarker is true only after token 4, which the
                    // parser treats as the start of a closing tag.
                    case 4:
                        text.clear();
                        lastTag = 0;
                        inMarker = true;

                        break;
                    case 5:
                        inMarker = false;

                        lastTag = 0;
                        text.clear();
                        break;
                    case 9:
                        if (lastTag == 49) {
                            dont_show = false;
                            text = new TextBuffer();
                        }
                        break;

                    case 11:
                        lastTag = lexer.readCode();
                        // An opening tag 49 hides the following text until its closing tag, or a
                        // token 9 after it, sets dont_show back to false.
                        if (lastTag == 49)
                            dont_show = !inMarker;

                        break;

                    case 16:
                        if (lexer.readText(text, false) != 0) {
                            if (text.getLength() == 1 &&
                                    CharClass.classify(text.charAt(0)) == 4) {
                                text = new TextBuffer(new char[] { text.charAt(0) });
                            }
                            break;
                        }
                        Logger2.log(Logger2.LEVEL_WARN, "strange (EBookLexer.ID_TEXT_ENTITY)");
                        text = new TextBuffer();
                        break;

                    case 17:
                        // With one segment, the lexer's own buffer is searched directly; otherwise
                        // the segments are copied into text.
                        if (lexer.getSegmentCount() == 1) {
                            text = lexer.getSegment(0);
                            break;
                        }
                        text.clear();
                        text.reserve(lexer.getLength());
                        lexer.copyText(text);
                        break;

                    default:
                        Logger2.log(Logger2.LEVEL_ERROR, "search lex Error2");
                        text.clear();
                        break;
                    }
                    // Each piece is searched with its token's start and end positions, which the
                    // searcher reports through getStart and getEnd.
                    if (text != null && !dont_show
                            && searcher.search(text, entityStart, lexer.getPosition())) {
                        return true;
                    }
                }

                break;

            // Codes 1 and 3 are logged as errors and, like end of input (2), stop the search with
            // no match.
            case 1:
            case 3:
                Logger2.log(Logger2.LEVEL_ERROR, "EBLError");
                // falls through
            case 2:
                Logger2.log(Logger2.LEVEL_DEBUG, "HTMLSearch:GL_None");
                return false;

            default:
                break;
            }

            entityStart = lexer.getPosition();
            entity = lexer.next(result);

        }

        return false;
    }
}
