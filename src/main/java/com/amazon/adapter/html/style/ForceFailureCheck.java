package com.amazon.adapter.html.style;

import java.util.List;

import com.amazon.error.CheckedLoggingException;
import com.amazon.logging.ConversionMessage;
import com.amazon.conversion.errors.LogLevel;
import com.amazon.conversion.errors.MessageCode;

/**
 * A utility class for evaluating force book failure against various signals
 *
 */
public class ForceFailureCheck {
	/**
	 * Determines if various pairs of Fixed Layout conversion run modes and environments should force book failure
	 * 
	 * @param isForceFailure
	 * @param isFixedLayoutOnly
	 * @param isExportOnly
	 */
    public static boolean evaluateCondition(final boolean isForceFailure, final boolean isFixedLayoutOnly, final boolean isExportOnly)
    {
        // Failure is forced on request, or whenever a run is both fixed-layout-only and
        // export-only.
        return isForceFailure || (isFixedLayoutOnly && isExportOnly);
    }

	/**
	 * Enforces force failure unless an error message is present among the conversion messages
	 * 
	 * @param isForceFailure
	 * @param messages
	 * @throws CheckedLoggingException
	 */
	 public static void enforceForceFailure(final Boolean isForceFailure, final List<ConversionMessage> messages, final Boolean isFirstLaunch)
	            throws CheckedLoggingException
	    {
		if (!isForceFailure) {
			return;
		}

		// Do not enforce force failure if a 'fatal failure' is present during conversion
		for (final ConversionMessage message : messages) {
			// Any error-level message already present suppresses the forced failure.
			if (message.getCode().getMsgLevel().getLevel() == LogLevel.ERROR.getLevel()) {
				return;
			}
		}

		// Force a failure by throwing a checked logging exception 
		if(isFirstLaunch) {
			throw new CheckedLoggingException(MessageCode.YJ_ADAPTER_FL_BOOK_FORCE_FAILURE_POST_CONVERSION);
		}
	}

	
}
