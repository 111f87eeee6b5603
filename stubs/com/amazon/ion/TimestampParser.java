/* Stand-in for the Ion library's timestamp text parser (see Timestamp). */
package com.amazon.ion;

import java.util.Date;

public final class TimestampParser {
    private TimestampParser() {
    }

    /** The instant of an Ion timestamp text; IllegalArgumentException if it is none. */
    public static Date parse(String text) {
        return Timestamp.valueOf(text).dateValue();
    }
}
