/*
 * Adds border="1" to a table when its own inline style, or that of th, td or tr elements met
 * before the walk leaves it, names a border property, and strips zero-height declarations from row
 * styles. getWidth runs one visitor over the document. Its single tableHasBorder flag is cleared
 * when a table is entered, raised by styled table, th, td and tr elements, and read when that
 * table is left.
 */
package com.amazon.conversion.processing;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.regex.Matcher;

import com.amazon.docx.postprocess.ConversionConstants;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Node;
import org.jsoup.select.NodeTraversor;
import org.jsoup.select.NodeVisitor;

public class TableBorderFixer extends PostProcessTask {
    private static final String tableTag = "table";
    private static final List<String> borderStyleProperties = Collections.unmodifiableList(Arrays.asList("border", "border-style", "border-left-style", "border-right-style", "border-top-style", "border-bottom-style"));
    private static final String headerCellTag = "th";
    private static final String dataCellTag = "td";
    private static final String borderAttribute = "border";
    private static final String borderValue = "1";

    public TableBorderFixer(Document document, String language, String writingMode, String styleMapPath, String imageResolution) {
        super(document, language, writingMode, styleMapPath, imageResolution);
    }

    @Override
    public void getWidth() {

        NodeTraversor.traverse(new NodeVisitor() {

            //table has a border
            boolean tableHasBorder = false;

            @Override
            public void head(Node node, int depth) {

                String nodeName = node.nodeName();

                // Reset for each table; nested tables are not tracked separately
                if (nodeName.equals(tableTag)) {
                    // Cleared before the style check so that a table with no style attribute still
                    // starts from false.
                    tableHasBorder = false;
                }

                if (!node.hasAttr("style")) {
                    return;
                }

                String styleStr = node.attr("style");

                // The case labels compile because the tag names are compile-time constants, and
                // other elements, such as a styled div or span inside a cell, never affect the
                // flag.
                switch (nodeName) {
                    case tableTag:
                    case headerCellTag:
                    case dataCellTag:
                        tableHasBorder = (tableHasBorder || hasBorderStyle(styleStr));
                        break;
                    case "tr":
                        // Strip zero-height declarations from table rows
                        Matcher zeroHeightMatcher = ConversionConstants.zeroHeightPattern.matcher(styleStr);
                        if (zeroHeightMatcher.find()){
                            // The border check below still reads the original styleStr, from
                            // before this replacement.
                            node.attr("style", zeroHeightMatcher.replaceAll(" "));
                        }

                        tableHasBorder |= hasBorderStyle(styleStr);
                }
            }

            @Override
            public void tail(Node node, int depth) {
                if (node.nodeName().equals(tableTag)) {
                    if (tableHasBorder) {
                        // Set the border attribute when any border style is set within the table
                        node.attr(borderAttribute, borderValue);
                    }
                }
            }
        }, document);
    }

    /**
     * Plain substring test on the property name followed by a colon: "border-top-style: dashed"
     * matches, but "border-top: 1px" does not, nor does "border :" with a space before the colon.
     * The value itself is not read.
     */
    protected boolean hasBorderStyle(String styleStr) {
        for (String styleProperty : borderStyleProperties) {
            // Match the property name followed by ":"
            if (styleStr.contains(styleProperty + ":")) return true;
        }

        return false;
    }

}
