/*
 * Static helpers for message lists and level filtering: mergeLists concatenates two lists into a
 * new one, and isLoggable decides whether a code passes a log-level threshold.
 */
package com.amazon.logging;

import com.amazon.conversion.errors.LogLevel;
import com.amazon.conversion.errors.MessageCode;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class MessageUtils {
    /**
     * These codes pass isLoggable below the threshold, but only when their declared level is
     * DEBUG.
     */
    private static Set<MessageCode> ALWAYS_LOGGED = Collections
            .unmodifiableSet(new HashSet<MessageCode>() {
                {
                    add(MessageCode.YJENCOGER_STACKTRACE);
                    add(MessageCode.YJDECOMPILER_STACKTRACE);
                    add(MessageCode.YJ_ADAPTER_STACKTRACE);
                }
            });

    public static List<ConversionMessage> mergeLists(
            List<ConversionMessage> list1, List<ConversionMessage> list2) {
        List<ConversionMessage> merged = new ArrayList<ConversionMessage>();
        // list1's messages come first, then list2's. Neither input is modified, and a null list
        // throws NullPointerException.
        merged.addAll(list1);
        merged.addAll(list2);
        return merged;
    }

    static boolean isLoggable(MessageCode code, LogLevel logLevel) {
        // A code passes when the threshold's number is at most its actual level's number; the
        // exception below checks the declared level instead.
        if (logLevel.getLevel() <= code.getActualMsgLevel().getLevel()) {
            return true;
        }
        if (code.getMsgLevel() == LogLevel.DEBUG
                && ALWAYS_LOGGED.contains(code)) {
            return true;
        }
        return false;
    }
}
