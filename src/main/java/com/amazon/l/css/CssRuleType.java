/*
 * Maps each CSS rule kind handled here to a fixed integer identifier.
 */
package com.amazon.l.css;

public enum CssRuleType {

    STYLE_RULE(0x01), FONT_FACE_RULE(0x05);

    private int ruleId;

    CssRuleType(int ruleId) {
        this.ruleId = ruleId;
    }

    public int getRuleId() {
        return this.ruleId;
    }
}
