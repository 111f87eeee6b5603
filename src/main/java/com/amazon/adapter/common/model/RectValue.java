/*
 * Parses a CSS rect(top, right, bottom, left) string into four side strings and tests whether all
 * four sides are equal. The fields stay null until a parse succeeds, and a failed parse leaves any
 * earlier values in place.
 */
package com.amazon.adapter.common.model;

import java.util.Locale;

import org.apache.commons.lang3.StringUtils;

public class RectValue {
    private String left;
    private String right;
    private String bottom;
    private String top = null;

    public RectValue() {
        this.left = this.right = this.bottom = null;
    }

    public boolean parseRect(String rectValue) {
        final String Rect = "rect(";
        /* rect( <top>, <right>, <bottom>, <left> ). */

        if (StringUtils.isBlank(rectValue)) {
            return false;
        }

        // Trimming and lower-casing first lets input such as "  RECT(1px 2px 3px 4px) " match the
        // lowercase prefix.
        rectValue = rectValue.trim().toLowerCase(Locale.ENGLISH);
        if ((rectValue.length() <= Rect.length()) || !rectValue.startsWith(Rect) || !rectValue.endsWith(")")) {
            return false;
        }

        rectValue = rectValue.substring(Rect.length(), rectValue.length() - 1);
        // Any run of commas and whitespace counts as one separator. For example, "rect(1px,
        // 2px,3px 4px)" yields 1px, 2px, 3px and 4px, while three or five parts return false
        // without touching the fields.
        String[] rectStrs = rectValue.split("(,|\\s)+");
        if (rectStrs.length != 4) {
            return false;
        }

        this.top = rectStrs[0];
        this.right = rectStrs[1];
        this.bottom = rectStrs[2];
        this.left = rectStrs[3];
        return true;
    }
    /**
     * Compares the raw strings ignoring case, so "0" and "0px" count as different. Returns false
     * until a parse has set all four sides.
     */
    public boolean isUniform() {
        if (this.top == null || this.right == null || this.left == null || this.bottom == null) {
            return false;
        }
        return this.top.equalsIgnoreCase(this.bottom) &&
                this.left.equalsIgnoreCase(this.right) &&
                this.top.equalsIgnoreCase(this.left);

    }

    @annotations.Accessor
    public String getLeft() {
        return left;
    }

    @annotations.Accessor
    public String getRight() {
        return right;
    }

    @annotations.Accessor
    public String getBottom() {
        return bottom;
    }

    @annotations.Accessor
    public String getTop() {
        return top;
    }
}
