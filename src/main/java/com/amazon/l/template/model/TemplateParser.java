/*
 * Reads a template file, lexes and parses it as CSS, and walks the tree with a fresh
 * TemplateBuilder to return its templates. A file that cannot be read and a syntax error both
 * surface as UncheckedLoggingException.
 */
package com.amazon.l.template.model;

import java.io.IOException;
import java.util.List;

import org.antlr.v4.runtime.ANTLRFileStream;
import org.antlr.v4.runtime.CommonTokenStream;
import org.antlr.v4.runtime.tree.ParseTreeWalker;

import com.amazon.error.UncheckedLoggingException;
import com.amazon.l.b.a.b.Stylesheet;
import com.amazon.l.b.a.b.StylesheetParser;
import com.amazon.l.b.a.c.CssParser;
import com.amazon.l.b.a.c.TemplateLexer;
import com.amazon.conversion.errors.MessageCode;

public class TemplateParser implements StylesheetParser {

    @Override
    public List<Stylesheet> parse(String filename) throws UncheckedLoggingException {
        ANTLRFileStream input = null;
        
        try {
            input = new ANTLRFileStream(filename);
        } catch (IOException ex) {
            throw new UncheckedLoggingException(MessageCode.YJ_CUSTOM_PAGE_TEMPLATE_FILE_PARSING_ERROR, filename);
        }
        
        TemplateLexer lexer = new TemplateLexer(input);
        CommonTokenStream stream = new CommonTokenStream(lexer);
        
        // Create Antlr Parser based on CSS file Stream 
        CssParser parser = new CssParser(stream);
        // Removing the default listeners stops syntax errors being printed to the console; the
        // added listener throws on the first error instead, so no partial templates are returned.
        parser.removeErrorListeners();
        
        // Add Custom Error Listener
        parser.addErrorListener(new TemplateSyntaxErrorListener());
        
        TemplateBuilder builder = new TemplateBuilder();
        
        ParseTreeWalker walker = new ParseTreeWalker();
        // parser.stylesheet() parses the whole input before the walk starts, so syntax errors are
        // raised before any builder callback runs.
        walker.walk(builder, parser.stylesheet());
        
        return builder.getTemplates();
    }
}
