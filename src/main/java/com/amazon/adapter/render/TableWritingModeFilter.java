/*
 * Style callback that keeps a count of enclosing tables while styled nodes are walked, and strips
 * the -webkit-writing-mode property from nodes inside any table. beforeChildren and afterChildren
 * raise and lower the count around a table's children. The caller must call them in matched pairs
 * for tableDepth to be right when apply runs. A vertical-lr value is removed at any depth and is
 * also reported as an unsupported style, with the node's source location.
 */
package com.amazon.adapter.render;

import java.util.Collections;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.apache.commons.lang.StringUtils;

import com.amazon.adapter.html.style.HtmlStyles;
import com.amazon.adapter.html.style.StyledNode;
import com.amazon.anchor.Anchor;
import com.amazon.context.factory.SourceMap;
import com.amazon.conversion.errors.MessageCode;
import com.amazon.error.CheckedLoggingException;
import com.amazon.error.LogUtil;
import com.amazon.logging.ConversionMessage;
import com.amazon.logging.Logger2;
import com.amazon.logging.MessageLoaderFactory;

/**
 * Removes the writing mode properties for the nested tables
 *
 * If it's a vertical-lr remove it and log an error
 *
 */

public class TableWritingModeFilter implements StyleProcessor {

    /**
     * Number of open tables around the current node; it is shared across calls and is never reset
     * by this class.
     */
    private int tableDepth;

    private final Logger2 logger;

    /**
     * The single property name handed to removeStyles in both removal branches of apply.
     */
    private static final Set<String> WRITING_MODE_PROPERTIES = Collections.unmodifiableSet(new HashSet<String>() {
        {
            add("-webkit-writing-mode");
        }
    });

    /**
     * Constructor for this callback class
     */
    public TableWritingModeFilter() {
        logger = MessageLoaderFactory.getInstance();
    }

    @Override
    public void beforeChildren(StyledNode sn) throws CheckedLoggingException {
        Map<String, String> styleMap = sn.getStyleMap();
        String displayStr = styleMap.get("display");
        // A node counts as a table by its tag name or by display: table. afterChildren uses the
        // same test so that every increment is undone.
        if (sn.getTagName().equals("table") || displayStr
                    != null && displayStr.equals("table")) {
            tableDepth++;
        }

    }

    @Override
    public void afterChildren(StyledNode sn) throws CheckedLoggingException {
        Map<String, String> styleMap = sn.getStyleMap();
        String displayStr = styleMap.get("display");
        if (sn.getTagName().equals("table") || displayStr
                    != null && displayStr.equals("table")) {
            tableDepth--;
        }

    }

    @Override
    public void apply(StyledNode sn) throws CheckedLoggingException {

        String writingMode = sn.getStyleMap().get("-webkit-writing-mode");

        if (writingMode == null) {
            return;
        }

        // Inside a table the property is dropped whatever its value.
        if (tableDepth > 0) {
            logger.debug(MessageCode.YJ_ADAPTER_INFO_DEBUG,
                    "Removing the writing mode properties for the input node with" + " src id "
                            + HtmlStyles.getSourceId(sn));
            sn.removeStyles(WRITING_MODE_PROPERTIES);
            sn.applyToElement();
        }

        // Tests the value read before removal, so vertical-lr is still reported after the table
        // branch has already removed it.
        if (writingMode.equals("vertical-lr")) {
            // remove it and write an error log
            sn.removeStyles(WRITING_MODE_PROPERTIES);
            sn.applyToElement();
            String tag = sn.getTagName();
            // Starts from three empty strings, and slot 1 stays empty. For example, a div with
            // vertical-lr gives div, an empty string, and -webkit-writing-mode=vertical-lr.
            String[] args = Collections.nCopies(3, "").toArray(new String[3]);
            if (!StringUtils.isBlank(tag)) {
                args[0] = tag;
            }
            args[2] = "-webkit-writing-mode" + "=" + writingMode;

            Anchor anchor = SourceMap.getInstance().createSource(sn);

            LogUtil.log(new ConversionMessage(MessageCode.YJ_ADAPTER_ERROR_UNSUPPORTED_TAG_OR_STYLE)
                        .withSourceLocation(anchor.resolve()).setArgs(args));
        }

    }

}
