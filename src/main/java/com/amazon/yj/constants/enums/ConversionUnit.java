package com.amazon.yj.constants.enums;

/*
 * Enum for two unit conversion types.
 * One for converting a relative unit to fixed units(e.g. like pt to px)
 * One for converting a fixed unit to relative units(like px to pt).
 */
public enum ConversionUnit {

    /**
     * The value returned is the target unit's DPI. Going to fixed units, 12 pt times 160 over 96
     * gives 20 px.
     */
    CONVERSION_TO_FIXED_UNITS(160.0), //converting from pt to px. pt's DPI is 96 and px's is 160
    CONVERSION_TO_RELATIVE_UNITS(96.0); //converting from px to pt. pt's DPI is 96 and px's is 160

    private double m_dpi;

    private ConversionUnit(double dpi) {
        m_dpi = dpi;
    }

    public double getDpi() {
        return m_dpi;
    }
}
