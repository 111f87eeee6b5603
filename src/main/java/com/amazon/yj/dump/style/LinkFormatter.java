/*
 * Renders an anchor as one indented LINK-TO line for EXTERNAL_LINK positions and as an empty
 * string for any other.
 */
package com.amazon.yj.dump.style;

import com.amazon.document.model.anchor.Anchor;
import com.amazon.document.model.anchor.UriLink;
import com.amazon.yj.i.dump.DumpOptions;
import com.amazon.yj.i.dump.DumpText;

public class LinkFormatter {

    /**
     * Returns an empty string for every position except EXTERNAL_LINK.
     */
    public static String format(Anchor link, int level, DumpOptions errorHandler) {
        String result = "";
        switch (link.getPosition()) {
            case EXTERNAL_LINK:
                // The cast assumes every EXTERNAL_LINK anchor is a UriLink; any other class throws
                // ClassCastException.
                String uri = ((UriLink) link).getUri();

                String externalLine = "LINK-TO:" + uri;
                result = DumpText.indentedLine(externalLine, level);
                break;
            default:
                break;
        }
        return result;
    }
}
