/*
 * Holds one conversion message's code, its text (formatted once, at construction) and the
 * TextStyle returned as its source location, exposing all three through getters.
 */
package com.amazon.context.factory;

import com.amazon.conversion.errors.MessageCode;
import com.amazon.logging.ConversionMessage;
import com.amazon.logging.MessageResolver;
import com.amazon.text.style.TextStyle;

public class ErrorEntry {

	private final MessageCode errorCode;
	private final String message;
	private final TextStyle category;
	
	public ErrorEntry(ConversionMessage conversionMessage) {
		this.errorCode = conversionMessage.getCode();
		// The text is fixed here, so later changes to the ConversionMessage do not alter
		// getMessage().
		this.message = MessageResolver.formatMessage(conversionMessage);
		this.category = conversionMessage.getSourceLocation();
		
	}
	public MessageCode getErrorCode() {
		return errorCode;
	}
	
	public String getMessage() {
		return message;
	}
	
	public TextStyle getCategory() {
		return category;
	}
}
