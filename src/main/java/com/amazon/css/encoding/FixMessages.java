/*
 * Defines the possible outcomes of a font color check and a font family check, each pairing a
 * Severity with a readable message. Severity carries a numeric code that rises with seriousness
 * (INFO 0, WARN 1, ERROR 2). Both status enums expose the same getMessage and getErrorStatus pair.
 * FIXED_LAYOUT_BOOK and FIX_NEEDED appear in both with the same severities.
 */
package com.amazon.css.encoding;

public interface FixMessages {
    /**
     * Because the codes rise with seriousness, comparing getErrorCode values orders outcomes from
     * INFO up to ERROR.
     */
    static enum Severity {
        INFO(0), WARN(1), ERROR(2);
        private final int code;
        private Severity(int code) {
            this.code = code;
        }
        /**
         * Returns the number set in the constructor, not the ordinal, though here the two
         * coincide.
         */
        public int getErrorCode() {
            return this.code;
        }
    }

    /**
     * INFO entries mean no fix is needed or the issues can be fixed. ERROR entries mean the color
     * fix cannot proceed. WARN marks fixed-layout books, which are skipped.
     */
    static enum FontColorStatus {
        NO_BLACK_FONT_USED(Severity.INFO, "No black font used. Hence, not fixing anything!!!"),
        CONFLICTING_FONT_COLOR_USED(Severity.ERROR, "Unable to perform font color fix since font style with black color is conflicting with "
                + "some other font color style"),
        MULTIPLE_FONT_COLOR_USED(Severity.ERROR, "Unable to perform font color fix since one of the tags is applied with more than one font color style"),
        RGB_COLOR_USED_IN_FONT_TAG(Severity.ERROR, "rgb color style is used in font tag"),
        BLACK_FONT_USED_ONLY_WITH_BACKGROUND(Severity.INFO, "Black fonts are used when it has some background in it. No fix needed"),
        BLACK_FONT_USED_WITH_AND_WITHOUT_BACKGROUND(Severity.ERROR, "Black fonts are used with and without background"),
        FIXED_LAYOUT_BOOK(Severity.WARN, "Children/Comic's book (fix-layout) found, font color fix wont be done!"),
        FIX_NEEDED(Severity.INFO, "Font Color issues are found and they can be fixed");
        private final String message;
        private Severity errorStatus;

        private FontColorStatus(Severity errorStatus, String message) {
            this.errorStatus = errorStatus;
            this.message = message;
        }

        public String getMessage() {
            return this.message;
        }

        public Severity getErrorStatus() {
            return this.errorStatus;
        }
    }

    /**
     * Same severity split: CONTENT_ALREADY_GOOD and FIX_NEEDED are INFO, FIXED_LAYOUT_BOOK is
     * WARN, and every other constant is ERROR.
     */
    static enum FontFamilyStatus {
        CONTENT_ALREADY_GOOD(Severity.INFO, "The Content is already good. No need to perform font family fix"),
        ROOT_HTML_WITH_FONT_FAMILY(Severity.ERROR, "Unable to perform font family fix since one of the root <html> tags is applied"
                + " with font-family style."),
        MULTIPLE_FONT_FAMILY_USED(Severity.ERROR, "Multiple font family styles are applied to some tags. Hence, font family fix can not be done."),
        BODY_FONT_CONFLICTING(Severity.ERROR, "Unable to perform font family fix since one of the fonts applied to body tag is conflicting with the"
                + " main flow font family"),
        UNABLE_TO_REMOVE_ALL_FONTS(Severity.ERROR, "Unable to perform font family fix since some fonts can not be removed safely"),
        CONFLICTING_FONT_FAMILY_USED(Severity.ERROR, "Unable to perform font family fix since it can potentially alter the font styles of the original content"),
        MAJORITY_FONT_NOT_FOUND(Severity.ERROR, "Unable to find main flow font family in the content. Hence, font family fix can not be done"),
        MONOSPACE_FONT_USED(Severity.ERROR, "Unable to perform font family fix since main flow font family is of monospace type"),
        FIXED_LAYOUT_BOOK(Severity.WARN, "Children/Comic's book (fix-layout) found, no mainflow check here!"),
        FIX_NEEDED(Severity.INFO, "Font Family issues are found and they can be fixed");
        private final String message;
        private Severity errorStatus;

        private FontFamilyStatus(Severity errorStatus, String message) {
            this.errorStatus = errorStatus;
            this.message = message;
        }

        public String getMessage() {
            return this.message;
        }

        public Severity getErrorStatus() {
            return this.errorStatus;
        }
    }
}
