/*
 * Error codes for semantic mapping; the converter logs a failed lookup by passing its message to
 * String.format, then throws the code inside MappingException.
 */
package com.amazon.semantic.error;

/**
 * Enum of all the errors codes.
 *
 */
public enum SemanticError {

	ERROR_IN_FILE_FATAL("Unable to process semantic ion"), NO_HTML_MAPPING(
			"No html mapping found for YJ element"), NO_YJ_MAPPING("No YJ mapping found for html element");

	private String m_errorInfo;

	private SemanticError(String errorInfo) {
		m_errorInfo = errorInfo;
	}

	public String getErrorInfo() {
		return m_errorInfo;
	}
}
