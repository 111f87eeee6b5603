/*
 * Turns a format type name into one of six format types and groups those types into three
 * families, so callers can branch on the family instead of on each type. For example,
 * getType("mobi8") gives MOBI8, whose family is MOBI.
 */
package com.amazon.digital.kcfpositionmapping.mapping;

public class FormatTypes {
    public enum FormatFamily {
        TOPAZ, MOBI, YJ;
    }

    public enum FormatType {
        TOPAZ(FormatFamily.TOPAZ),
        MOBI7(FormatFamily.MOBI),
        MOBI8(FormatFamily.MOBI),
        YJBINARY(FormatFamily.YJ),
        YJTEXT(FormatFamily.YJ),
        YJCANONICAL(FormatFamily.YJ);

        private FormatFamily family;

        FormatType(FormatFamily family) {
            this.family = family;
        }

        public FormatFamily getFamily() {
            return family;
        }

        /**
         * Upper-cases the value before valueOf, so any casing of a constant name matches; an
         * unknown name makes valueOf throw IllegalArgumentException, and a null value throws
         * NullPointerException.
         */
        public static FormatType getType(String value) {
            return FormatType.valueOf(value.toUpperCase());
        }
    }
}
