/*
 * Turns the first ANTLR syntax error into an UncheckedLoggingException carrying the source name,
 * line, column and parser message, which stops the parse.
 */
package com.amazon.l.template.model;

import org.antlr.v4.runtime.BaseErrorListener;
import org.antlr.v4.runtime.RecognitionException;
import org.antlr.v4.runtime.Recognizer;

import com.amazon.error.UncheckedLoggingException;
import com.amazon.conversion.errors.MessageCode;

public class TemplateSyntaxErrorListener extends BaseErrorListener {

    @Override
    public void syntaxError(Recognizer<?, ?> recognizer, Object offendingSymbol, int line, int charPositionInLine,
            String msg, RecognitionException e) {
        final String stylePath = recognizer.getInputStream().getSourceName();
        throw new UncheckedLoggingException(MessageCode.YJ_CUSTOM_PAGE_TEMPLATE_LAYOUT_CSS_PARSER_ERROR, stylePath, String.valueOf(line), String.valueOf(charPositionInLine), msg);
    }

}
