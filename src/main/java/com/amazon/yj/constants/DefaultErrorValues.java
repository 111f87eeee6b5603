/*
 * Two unmodifiable maps give fallback doubles for the same two MessageCodes: 100.0 in one map and
 * 0.0 in the other.
 */
package com.amazon.yj.constants;

import com.amazon.conversion.errors.MessageCode;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class DefaultErrorValues {

    /**
     * The double-brace block fills an anonymous HashMap subclass, and the unmodifiable wrapper
     * then makes put throw. A code that is not listed gets null from get.
     */
    public static final Map<MessageCode, Double> DEFAULT_ERROR_VALUES = Collections.unmodifiableMap(
        new HashMap<MessageCode, Double>() {
            {
                put(MessageCode.YJRCCOMMONUTILS_INVALID_PARENT_WIDTH, 100.0);
                put(MessageCode.YJ_STYLE_MERGER_INVALID_BASE_PIXEL, 100.0);
            }
        }
    );

    public static final Map<MessageCode, Double> ZERO_ERROR_VALUES = Collections.unmodifiableMap(
        new HashMap<MessageCode, Double>() {
            {
                put(MessageCode.YJRCCOMMONUTILS_INVALID_PARENT_WIDTH, 0.0);
                put(MessageCode.YJ_STYLE_MERGER_INVALID_BASE_PIXEL, 0.0);
            }
        }
    );

    /** The zero defaults under the name the style mergers use. */
    public static final Map<MessageCode, Double> DEFAULT_ZERO_ERROR_VALUES = ZERO_ERROR_VALUES;
}
