/*
 * Strips width and height declarations whose value is zero points from the inline style of div
 * elements, counting each one removed. The traversal's head calls the static
 * countAndRemoveZeroValues for every node and adds one metric per removed declaration. The static
 * method also works on a single node by itself.
 */
package com.amazon.conversion.processing;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Node;
import org.jsoup.select.NodeTraversor;
import org.jsoup.select.NodeVisitor;

import com.amazon.util.inline.Metric.MetricType;

public class ZeroValueStyleRemover extends PostProcessTask {
    private static final Logger log = LogManager.getLogger(ZeroValueStyleRemover.class);

    private static final String DIV_TAG = "div";
    private static final String STYLE_ATTR = "style";
    private static final String WIDTH_ATTR = "width";
    private static final String HEIGHT_ATTR = "height";

    private static final Set<String> ZERO_VALUE_PROPERTIES = Collections.unmodifiableSet(new HashSet<String>() {
        {
            add(WIDTH_ATTR);
            add(HEIGHT_ATTR);
        }
    });

    public ZeroValueStyleRemover(Document document, String type, String language, String label, String filebase) {
        super(document, type, language, label, filebase);
    }

    /**
     * Checks if the input node is a div with width or height property set to zero value.
     * If it is, then it removes that property from the style attribute.
     */
    @Override
    public void getWidth(){
        NodeTraversor.traverse(new NodeVisitor() {
            @Override
            public void head(Node node, int depth) {
                int count = countAndRemoveZeroValues(node);
                while(count > 0) {
                    count--;
                    metrics.addMetric("zeroValueStylePresent",
                            null,
                            1,
                            null,
                            MetricType.COUNT_METRIC);                    
                }
            }

            @Override
            public void tail(Node node, int depth) {
                // do nothing during tail traversal
            }
        }, document);
    }

    /**
     * @param node current node being checked
     * @return count of number of zero value properties removed
     */
    public static int countAndRemoveZeroValues(Node node) {
        int count = 0;
        
        if (!node.nodeName().equalsIgnoreCase(DIV_TAG)) {
            // do nothing for non-div tags
            return count;
        }

        if (!node.hasAttr(STYLE_ATTR)) {
            return count;
        }

        String style = node.attr(STYLE_ATTR);

        for(String zeroValueProperty : ZERO_VALUE_PROPERTIES) {
            // The pattern needs a literal 0 after the colon and optional spaces, then pt. So
            // "width: 0 pt;" matches, while "width:10pt", "width:0.5pt" and "width:0px" do not. A
            // trailing semicolon is removed along with the declaration.
            Matcher m1 = Pattern.compile(zeroValueProperty + "\\s*:\\s*0\\s*pt;?").matcher(style);
            // find runs once per property, so at most one declaration of each property is removed
            // per call.
            if (m1.find()) {
                // A match must start the style or follow whitespace or a semicolon, which stops
                // max-width or line-height from matching on their tail.
                boolean isValid = (m1.start() == 0);
                if (!isValid) {
                    char prev = style.charAt(m1.start() - 1);
                    isValid = Character.isWhitespace(prev) || prev == ';';
                }
                if (isValid) {
                    // For example, "height:0pt;width: 0pt; color:red" loses both declarations in
                    // either iteration order, leaving " color:red", and the method returns 2.
                    style = style.substring(0, m1.start())
                            + style.substring(m1.end());
                    log.info("Removed the following invalid style declaration : " + m1.toString());
                    count +=1;
                    node.attr(STYLE_ATTR, style);
                }
            }
        }

        return count;
    }

}
