package com.amazon.coral.metrics.format;

/**
 * Values in the binaryUnit unit are converted to defaultUnit before writing, and the unit label is
 * rewritten to match.
 */
public class UnitFormatter {
    private static final javax.b.c.j<javax.b.b.k> binaryUnit = javax.b.c.h.o(javax.b.c.h.g);
    private static final javax.b.c.j<javax.b.b.k> defaultUnit = javax.b.c.h.m(javax.b.c.h.g);
    private static final javax.b.a.f unitConverter = binaryUnit.b(defaultUnit);

    public StringBuilder format(final StringBuilder json, final double value, final javax.b.c.j<?> unit, final ValueWriter valueWriter) {
        formatValue(json, value, unit, valueWriter);
        return appendUnit(json, unit);
    }

    public StringBuilder formatValue(final StringBuilder json, final double value, final javax.b.c.j<?> unit,
                                     final ValueWriter valueWriter) {
        double val = value;
        // Only the value is converted here; appendUnit must use the same test so the label agrees
        // with the number.
        if (binaryUnit.equals(unit)) {
            val = unitConverter.a(value);
        }
        valueWriter.write(json, val);
        return json;
    }

    public StringBuilder appendUnit(final StringBuilder json, final javax.b.c.j<?> unit) {
        javax.b.c.j<?> _unit = unit;
        if (binaryUnit.equals(_unit)) {
            _unit = defaultUnit;
        }
        // A null unit and the javax.b.c.j.a unit both write no suffix and no space.
        if (_unit != null && !javax.b.c.j.a.equals(_unit)) {
            json.append(' ');
            // These common units get short fixed labels; any other unit falls back to its
            // toString().
            if (_unit.equals(javax.b.c.h.n(javax.b.c.h.g))) {
                json.append("us");
            } else if (_unit.equals(javax.b.c.f.m)) {
                json.append("B");
            } else if (_unit.equals(javax.b.c.h.h(javax.b.c.f.m))) {
                json.append("kB");
            } else if (_unit.equals(javax.b.c.h.g(javax.b.c.f.m))) {
                json.append("MB");
            } else if (_unit.equals(javax.b.c.h.e(javax.b.c.f.m))) {
                json.append("TB");
            } else {
                json.append(_unit.toString());
            }
        }
        return json;
    }
}
