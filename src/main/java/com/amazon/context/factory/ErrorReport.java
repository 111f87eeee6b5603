/*
 * Collects ErrorEntry records in a lazily created, process-wide report that also tracks an enabled
 * flag and an error level. Entries are built from a message that the Logger2 supplied by
 * MessageLoaderFactory creates. The level starts at WITHOUT_ERRORS and can rise to
 * WITH_VALIDATED_ERRORS or WITH_ALL_ERRORS, but it never drops from WITH_ALL_ERRORS.
 */
package com.amazon.context.factory;

import com.amazon.conversion.errors.MessageCode;
import com.amazon.logging.ConversionMessage;
import com.amazon.logging.Logger2;
import com.amazon.logging.MessageLoaderFactory;
import com.amazon.text.style.TextStyle;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class ErrorReport {

	private static ErrorReport instance = null;
	private boolean errorsEnabled;
	private ErrorLevel level;
	private List <ErrorEntry> entries;
	private final Logger2 validator =  MessageLoaderFactory.getInstance();
	
	private enum ErrorLevel {
		WITH_ALL_ERRORS,
		WITH_VALIDATED_ERRORS,
		WITHOUT_ERRORS
	}
	
	private ErrorReport(boolean errorsEnabled) {
		this.errorsEnabled = errorsEnabled;
		level = ErrorLevel.WITHOUT_ERRORS;
		entries = new ArrayList<ErrorEntry>();
	}
	
	/**
	 * The argument counts only when no instance exists: getInstance(true) after
	 * getDefaultInstance() still returns a report with errorsEnabled false.
	 */
	public static ErrorReport getInstance(boolean errorsEnabled) {
		if (instance == null) {
			initInstance(errorsEnabled);
		}
		return instance;
	}
	
	private static synchronized void initInstance(boolean errorsEnabled) {
		if (instance == null) {
			instance = new ErrorReport(errorsEnabled);
		}
	}
	
	/**
	 * The next getInstance call builds a fresh report with no entries and level WITHOUT_ERRORS;
	 * references already handed out keep the old object.
	 */
	public static synchronized void reset() {
		instance = null;
	}
	
	public static ErrorReport getDefaultInstance() {
		return getInstance(false);
	}
	
	public boolean isEnabled() {
		return errorsEnabled;
	}
	
	public boolean hasValidatedErrors() {
		if (level.equals(ErrorLevel.WITH_VALIDATED_ERRORS)) { return true; }
		return false;
	}
	
	public boolean hasAllErrors() {
		if (level.equals(ErrorLevel.WITH_ALL_ERRORS)) { return true; }
		return false;
	}
	
	public List<ErrorEntry> getEntries() {
		// Callers get a read-only view, and entries added later through addError still show
		// through it.
		return Collections.unmodifiableList(entries);
	}
	
	public void setValidatedErrors(boolean validated) {
		// Passing false never changes the level, and a WITH_ALL_ERRORS level is never downgraded.
		if (validated && !hasAllErrors()) {
			this.level = ErrorLevel.WITH_VALIDATED_ERRORS;
		}
	}
	
	public void setAllErrors(boolean allErrors) {
		if (allErrors) {
			this.level = ErrorLevel.WITH_ALL_ERRORS;
			// Asking for all errors also turns reporting on, even for an instance created
			// disabled.
			this.errorsEnabled = true;
		}
	}
	
	public void addError(MessageCode code, TextStyle style, String... args) {
		// An entry is appended on every call, whatever isEnabled or the level says.
		ConversionMessage conversionMessage = validator.createMessage(code, style, args);
		ErrorEntry entry = new ErrorEntry(conversionMessage);
		entries.add(entry);
	}
}
