package com.amazon.yj.i.dump;

import com.amazon.B.d.e.elements.Container2;
import com.amazon.B.d.e.elements.TextHolder;
import com.amazon.document.model.enums.ContentKind;
import com.amazon.document.model.enums.ElementType2;
import com.amazon.yj.dump.style.StyleBlockWriter;
import com.amazon.yj.dump.style.StyleEventWriter;

import org.apache.commons.lang3.StringUtils;

public class DumpText {

    private final static String quoteOpen = "\"";
    private final static String quoteClose = "\"";

    public static String indent(final int indentLevels) {
        return StringUtils.repeat(" ", indentLevels * 4);
    }

    public static String text(final String content) {
        return content;
    }

    public static String newline() {
        return "\n";
    }


    public static String charToString(char c) {

        return "" + c;
    }

    /**
     * Helper function to build a prefix line.
     *
     * @param line
     * @param indentLevels
     * @return
     */
    public static String indentedLine(final String line, final int indentLevels) {
        String temp = "";
        temp += indent(indentLevels);
        temp += text(line);
        temp += newline();
        return temp;
    }

    /**
     * Split string based on \n and add quotes and tabs to each line so we can rearrange it.
     *
     * @param json
     * @param tab
     * @return quoted lines organised in tab indentation levels.
     */
    public static String quoteLines(final String json, final int tab) {

        final StringBuilder quotedLines = new StringBuilder();
        final String[] lines = json.split("\n");

        for (final String line : lines) {
            quotedLines.append(StringUtils.repeat("\t", tab));
            quotedLines.append(quoteOpen);
            quotedLines.append(line);
            quotedLines.append(quoteClose);
        }

        return quotedLines.toString();
    }

    /**
     * Writes any logical elements into style and content blocks.
     *
     * @param prefix indentation level.
     */
    public static String dumpElement(final Container2 container, final int prefix, final DumpOptions dumpOptions) {
        final StringBuilder dump = new StringBuilder();

        if (dumpOptions.getDumpStyles()) {
            dump.append(StyleBlockWriter.formatStyle(container.getStyleSheet(), prefix, dumpOptions));
        }

        // Dump content if necessary

        if ((container.getElementType() == ElementType2.TEXT || container.getElementType() == ElementType2.LIST_ITEM)
            && container.getContentKind() == ContentKind.CONTENT && dumpOptions.isDumpText()) {
            dump.append(StyleEventWriter.formatStyleEvents((TextHolder) container, prefix, dumpOptions));
        }
        return dump.toString();
    }
}
