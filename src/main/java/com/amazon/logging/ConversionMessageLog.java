package com.amazon.logging;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.Validate;

import com.amazon.validation2.DocFormatValidationRule;
import com.amazon.validation2.ValidationRule;

/**
 * Accumulate messages about a document conversion effort.
 * Holds a list of ConversionMessages and a list of ValidationRules which are
 * applied to each message that is added to the log.
 */
public class ConversionMessageLog {
    private final List<ConversionMessage> messages = new ArrayList<ConversionMessage>();
    /**
     * Static, so the rule list is shared by every log instance.
     */
    private static List<ValidationRule> listeners = new ArrayList<>();
    private String separator = "";

    static {
        listeners.add(new DocFormatValidationRule());
    }

    /**
     * @param separator the separator to set
     */
    public void setSeparator(String separator) {
        this.separator = separator;
    }

    /**
     * @return the separator
     */
    public String getSeparator() {
        return separator;
    }

	/**
	 * Remove the last message in the list
	 */
	public void removeLast() {
		if (messages.size() > 0) {
			messages.remove(messages.size() - 1);
		}
	}

    /**
     * Add a single message to the log.
     * @param documentFormat - the format this log is being populated for. Passed to the validation rules.
     * @param message
     *            the message to be added to the log, must not be {@code null}
     */
    public void add(final DocumentFormat documentFormat, final ConversionMessage message) {
        Validate.notNull(message, "Conversion message should not be null");
        // Rules see the message before it is stored, and an exception from a rule leaves the
        // message out of the log.
        notifyListeners(documentFormat, message);
        messages.add(message);
    }

    /**
     * Renders each message's prefix, the separator and its help link, one per line
     */
    public String render() {
        StringBuilder builder = new StringBuilder("");
        for (int i = 0; i < messages.size(); i++) {
            ConversionMessage mesg = messages.get(i);
            builder.append(MessageFormatter
                    .formatPrefix(mesg.getCode(), mesg.getLevel())
                    + separator + mesg.getHelpLink() + "\n");
        }
        return builder.toString();
    }

    /**
     * @return the messages
     */
    public List<ConversionMessage> getMessages() {
        // The live list is returned, so changes by callers bypass the validation rules.
        return messages;
    }

    /**
     * clears out the list of messages
     */
    public void clear() {
        messages.clear();
    }

    private void notifyListeners(DocumentFormat format, ConversionMessage message) {
        for (ValidationRule rule : listeners) {
            rule.apply(format, message);
        }
    }
}
