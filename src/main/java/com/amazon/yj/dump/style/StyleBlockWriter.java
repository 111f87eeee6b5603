/*
 * Builds a STYLE block for a view source: an optional BACKGROUND-IMAGE-PRESENT marker, then the
 * descriptor's properties without a PROPERTIES label. The STYLE header is added only when that
 * body has non-blank text, so a null style gives an empty string.
 */
package com.amazon.yj.dump.style;

import com.amazon.document.model.enums.PropertyKey;
import com.amazon.content.resource.Resource;
import com.amazon.book.document.model.view.ViewSource;
import com.amazon.document.model.value.PropertyMap;
import com.amazon.yj.dump.page.TagConstants;
import com.amazon.yj.i.dump.DumpOptions;
import com.amazon.yj.i.dump.DumpText;

import org.apache.commons.lang3.StringUtils;

public class StyleBlockWriter {
    private static StringBuilder appendBackgroundImage(Resource resource, int level) {
        StringBuilder sb = new StringBuilder();
        // A null reference produces nothing, so the marker is written only when the property
        // points at a resource.
        if (resource != null) {
            sb.append(DumpText.indentedLine(TagConstants.BACKGROUND_IMAGE_PRESENT_TAG, level));
        }
        return sb;
    }

    private static StringBuilder buildStyleBody(ViewSource style, int level, DumpOptions errorHandler) {
        StringBuilder sb = new StringBuilder();
        if (style == null) {
            return sb;
        }

        PropertyMap key = style.getDescriptor();
        if (key.hasProperty(PropertyKey.BACKGROUND_IMAGE)) {
            // The cast assumes the BACKGROUND_IMAGE reference is a Resource.
            sb.append(appendBackgroundImage((Resource) key.getProperty(PropertyKey.BACKGROUND_IMAGE).getReference(), level));
        }

        sb.append(StyleWriter.formatProperties(key, level, errorHandler, false));

        return sb;
    }

    public static String formatStyle(ViewSource style, int level, DumpOptions errorHandler) {
        String styleString = "";
        // The body is built one level deeper so it nests under the STYLE line written at level.
        StringBuilder sb = buildStyleBody(style, level + 1, errorHandler);

        if (!StringUtils.isBlank(sb.toString())) {
            styleString += DumpText.indentedLine("STYLE", level);
            styleString += sb;
        }

        return styleString;
    }
}
