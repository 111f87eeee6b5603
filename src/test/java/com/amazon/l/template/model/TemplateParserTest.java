/*
 * TemplateParser reads a CSS-like layout file into one Stylesheet per @page-template block, and
 * parse() writes the text to a temp file first because the parser takes a path. The tests check
 * three things: the condition kind and name on each block's root, the compacted text of its style
 * block and page-element declarations, and the exceptions thrown for bad syntax and for two
 * conditions in one block.
 */
package com.amazon.l.template.model;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.amazon.error.UncheckedLoggingException;
import com.amazon.l.b.a.b.NamedElement;
import com.amazon.l.b.a.b.NamedRule;
import com.amazon.l.b.a.b.Stylesheet;
import com.amazon.l.css.PageTemplateConditionType;

class TemplateParserTest {
    @TempDir
    Path dir;

    private List<Stylesheet> parse(String text) throws IOException {
        Path file = dir.resolve("layout.css");
        Files.write(file, text.getBytes(StandardCharsets.UTF_8));
        return new TemplateParser().parse(file.toString());
    }

    @Test
    void readsRangeAndAnchorTemplatesWithTheirStyles() throws IOException {
        // The @import and the comment must yield no Stylesheet; only the two @page-template blocks
        // count.
        List<Stylesheet> templates = parse("@import \"base.css\";\n/* two templates */\n"
                + "@page-template {\n  range-id chapter2;\n  style { column-count: 2; margin: 1em 2em }\n"
                + "  page-element header { background-image: url(images/bg.png); width: calc(100% - 2em, 3px); }\n}\n"
                + "@page-template { anchor-id fig1; }\n");

        assertEquals(2, templates.size());
        Stylesheet range = templates.get(0);
        // range-id gives a range-based root named by the id; the anchor-id block below gives an
        // anchor-based one.
        assertEquals(PageTemplateConditionType.CONDITION_RANGE_BASED_PAGE_TEMPLATE, range.getRoot().getType());
        assertEquals("chapter2", ((NamedElement) range.getRoot()).getName());
        // Spaces around colons and semicolons are dropped and every declaration ends in a
        // semicolon: "column-count: 2; margin: 1em 2em" becomes "column-count:2;margin:1em 2em;",
        // with spaces between values kept.
        assertEquals("column-count:2;margin:1em 2em;", range.getExpression().getText());
        assertEquals("header", range.getDeclarations().get(0).getName());
        assertEquals("background-image:url(images/bg.png);width:calc(100% - 2em,3px);",
                range.getDeclarations().get(0).getValue().getText());

        Stylesheet anchor = templates.get(1);
        assertEquals(PageTemplateConditionType.CONDITION_ANCHOR_BASED_PAGE_TEMPLATE, anchor.getRoot().getType());
        assertEquals("fig1", ((NamedRule) anchor.getRoot()).getName());
        // A block without a style section has a null expression, not an empty one.
        assertNull(anchor.getExpression());
    }

    @Test
    void failsOnSyntaxErrorsAndSecondConditions() {
        // A missing id is a syntax error, raised as UncheckedLoggingException; a block naming both
        // conditions is rejected with IllegalArgumentException instead.
        assertThrows(UncheckedLoggingException.class, () -> parse("@page-template { range-id ; }"));
        assertThrows(IllegalArgumentException.class,
                () -> parse("@page-template { range-id a; anchor-id b; }"));
    }
}
