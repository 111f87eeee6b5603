package com.amazon.yj.constants.enums;

/**
 * Enum class for writing mode
 *
 */
public enum WritingMode {

    /**
     * Constant names use the spelling HORIZANTAL; any reference must use it as written.
     */
    LAYOUT_HORIZANTAL_TB("horizontal_tb"), // Horizontal Top to Bottom
    LAYOUT_VERTICAL_LR("vertical_lr"), // Vertical Left to Right
    LAYOUT_VERTICAL_RL("vertical_rl"); // Vertical Right to Left

    private String m_value;

    private WritingMode(String value) {
        m_value = value;
    }

    public String getValueAsString() {
        return m_value;
    }

    /**
     * The switch covers every constant, so the null default is reached only if a constant is added
     * without a case.
     */
    public String getCSSPropertyString() {
        switch(this) {
            case LAYOUT_HORIZANTAL_TB:
                return "horizontal-tb";
            case LAYOUT_VERTICAL_RL:
                return "vertical-rl";
            case LAYOUT_VERTICAL_LR:
                return "vertical-lr";
            default:
                return null;
        }
    }
}
