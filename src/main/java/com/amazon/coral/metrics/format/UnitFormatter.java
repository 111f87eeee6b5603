/*
 * Writes a numeric value and an optional unit suffix into a StringBuilder. Nanosecond values are
 * converted to milliseconds in both the number and the suffix, so nanoseconds are never shown.
 * format is formatValue followed by appendUnit; callers using the two separately must pass the
 * same unit, or the number and the suffix will disagree.
 */
package com.amazon.coral.metrics.format;

public class UnitFormatter {
    private static final javax.measure.unit.Unit<javax.measure.quantity.Duration> binaryUnit = javax.measure.unit.SI.NANO(javax.measure.unit.SI.SECOND);
    private static final javax.measure.unit.Unit<javax.measure.quantity.Duration> defaultUnit = javax.measure.unit.SI.MILLI(javax.measure.unit.SI.SECOND);
    /**
     * Built once and shared, mapping nanoseconds to milliseconds: 2,500,000 ns becomes 2.5.
     */
    private static final javax.measure.converter.UnitConverter unitConverter = binaryUnit.getConverterTo(defaultUnit);

    public StringBuilder format(final StringBuilder json, final double value, final javax.measure.unit.Unit<?> unit, final ValueWriter valueWriter) {
        formatValue(json, value, unit, valueWriter);
        return appendUnit(json, unit);
    }

    public StringBuilder formatValue(final StringBuilder json, final double value, final javax.measure.unit.Unit<?> unit,
                                     final ValueWriter valueWriter) {
        double val = value;
        // Only exact nanoseconds are converted; every other unit, including null, writes the value
        // unchanged.
        if (binaryUnit.equals(unit)) {
            val = unitConverter.convert(value);
        }
        valueWriter.write(json, val);
        return json;
    }

    public StringBuilder appendUnit(final StringBuilder json, final javax.measure.unit.Unit<?> unit) {
        javax.measure.unit.Unit<?> _unit = unit;
        // Mirrors the conversion in formatValue so the suffix matches the converted number.
        if (binaryUnit.equals(_unit)) {
            _unit = defaultUnit;
        }
        // A null unit and the javax.measure.unit.Unit.ONE unit both write no suffix and no space.
        if (_unit != null && !javax.measure.unit.Unit.ONE.equals(_unit)) {
            // The space separates the number from the suffix and is written only when a suffix
            // follows.
            json.append(' ');
            // Microseconds are written as us, and bytes with kilo, mega or tera prefixes get short
            // fixed suffixes.
            if (_unit.equals(javax.measure.unit.SI.MICRO(javax.measure.unit.SI.SECOND))) {
                json.append("us");
            } else if (_unit.equals(javax.measure.unit.NonSI.BYTE)) {
                json.append("B");
            } else if (_unit.equals(javax.measure.unit.SI.KILO(javax.measure.unit.NonSI.BYTE))) {
                json.append("kB");
            } else if (_unit.equals(javax.measure.unit.SI.MEGA(javax.measure.unit.NonSI.BYTE))) {
                json.append("MB");
            } else if (_unit.equals(javax.measure.unit.SI.TERA(javax.measure.unit.NonSI.BYTE))) {
                json.append("TB");
            } else {
                // Any other unit, including giga-bytes, falls back to the unit's own toString.
                json.append(_unit.toString());
            }
        }
        return json;
    }
}
