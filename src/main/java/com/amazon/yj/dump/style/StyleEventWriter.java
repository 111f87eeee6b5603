/*
 * Turns a holder's view states into a STYLE-EVENT block with one Interval entry per state, each
 * holding its style block from StyleBlockWriter; the dump-ids option adds the page source's
 * properties and keep-empty adds any external link line. The header is written only when the
 * entries yield non-blank text.
 */
package com.amazon.yj.dump.style;

import com.amazon.B.d.e.elements.TextHolder;
import com.amazon.book.document.model.view.ViewSource;
import com.amazon.book.document.model.view.ViewState;
import com.amazon.yj.i.dump.DumpOptions;
import com.amazon.yj.i.dump.DumpText;

import java.util.List;

import org.apache.commons.lang3.StringUtils;

public class StyleEventWriter {
    private static String formatInterval(int start, int end, ViewSource style, int level, DumpOptions errorHandler) {
        StringBuilder sb = new StringBuilder();
        String styleBlock = StyleBlockWriter.formatStyle(style, level, errorHandler);

        // The Interval line, for example "Interval: 3-7" for start 3 and end 7, is written only
        // with a non-blank style block or with dump ids on.
        if (!StringUtils.isBlank(styleBlock) || errorHandler.getDumpIds()) {
            String line = "Interval: " + start + "-" + end;
            sb.append(DumpText.indentedLine(line, level));
            sb.append(styleBlock);
        }
        return sb.toString();
    }

    public static String formatIntervals(List<ViewState> intervals, int level, DumpOptions errorHandler) {
        StringBuilder sb = new StringBuilder();
        for (ViewState interval : intervals) {
            // Start is taken from getPageCount and end from getPageIndex.
            sb.append(formatInterval(interval.getPageCount(), interval.getPageIndex(), interval.getSource(), level, errorHandler));
            if (errorHandler.getDumpIds()) {
                sb.append(StyleWriter.formatProperties(interval.getPageSource(), level, errorHandler, false));
            }
            // The link line does not depend on the Interval line, so with dump ids off and a blank
            // style it can appear alone.
            if (errorHandler.getKeepEmpty()) {
                sb.append(LinkFormatter.format(interval.getAnchor(), level, errorHandler));
            }
        }
        return sb.toString();
    }

    public static String formatStyleEvents(TextHolder sce, int level, DumpOptions errorHandler) {
        String result = "";
        String intervalBlock = formatIntervals(sce.getViewStates(), level + 1, errorHandler);

        if (!StringUtils.isBlank(intervalBlock)) {
            result += DumpText.indentedLine("STYLE-EVENT", level);
            result += intervalBlock;
        }
        return result;
    }
}
