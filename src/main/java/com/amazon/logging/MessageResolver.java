package com.amazon.logging;

import com.amazon.conversion.errors.LogLevel;
import com.amazon.conversion.errors.MessageCode;
import com.amazon.conversion.errors.StringConstants.ActionStatus;
import com.amazon.messages.LocalizedMessages;
import com.amazon.text.style.TextStyle;
import com.amazon.validation3.ValidationMessage;

import lombok.NonNull;

/**
 * Consolidate the render message functions
 */
public class MessageResolver {
    public static String formatConversionMessage(@NonNull ConversionMessage message) {
        if (message == null) {
            throw new NullPointerException("message is marked non-null but is null");
        }
        // Always uses the shared Logger2's messages, whatever locale that instance was first
        // created with.
        return resolveMessage(MessageLoaderFactory.getInstance().getLocalizedMessages(), 
                message.getClassifierContext(), message.getLevel(), message.getCode());
    }

    public static String resolveMessage(@NonNull LocalizedMessages messageLoader, 
            ValidationMessage classifierContext, 
            @NonNull LogLevel conversionMessageLevel, MessageCode code) {
        if (messageLoader == null) {
            throw new NullPointerException("messageLoader is marked non-null but is null");
        }
        if (conversionMessageLevel == null) {
            throw new NullPointerException("conversionMessageLevel is marked non-null but is null");
        }

        // Without a classifier context, the plain action message for the code is used.
        if (classifierContext == null) {
            return messageLoader.getActionMessage(code);
        }

        ActionStatus msgType = classifierContext.getActionMessageType();
        // No status or NoAction gives an empty string, which callers such as the localizer treat
        // as having no text.
        if (msgType == null || ActionStatus.NoAction.equals(msgType)) {
            return "";
        }

        // The level name and locale together with the client type form the key of the keyed
        // message.
        String className = conversionMessageLevel.getLogLevelName();
        String language = messageLoader.getLocale();

        String messageText="";
        if (ActionStatus.Default.equals(msgType)) {
        	return messageLoader.getActionMessage(code);
        }
        else if (ActionStatus.FixInProgress.equals(msgType)) { 
        	return messageLoader.getKeyedMessage(classifierContext.getClientType(), language, className, ActionStatus.FixInProgress.toString());            
        } 
        else if (ActionStatus.WithAlternate.equals(msgType)) { 
         	String getMessage = messageLoader.getKeyedMessage(classifierContext.getClientType(), language, className, ActionStatus.WithAlternate.toString());
        	return (insertAlternateLink(getMessage, classifierContext.getErrorCodeKey(), messageLoader));
        }
        
        // Any other status yields "".
        return messageText;
    }

    /**
     * Replaces the text {AlternateWebsiteLink} in the message with the alternate website text.
     * 
     * @param msg to be modified
     * @param errCode key of the alternate website text
     * @param messageLoader Loads the text for the specified Alternate Website.
     * @return Message string with alternate web site link inserted
     */
    private static String insertAlternateLink(String msg, String errCode, LocalizedMessages messageLoader) {
        String ALT_LINK = "{AlternateWebsiteLink}";
        String htmlAlt;
        // Only the first occurrence of the link token is replaced.
        int pos = msg.indexOf(ALT_LINK);
        if (pos < 0) {
            return msg;
        }
        htmlAlt = messageLoader.getAlternateWebsite(errCode);
        StringBuilder sb = new StringBuilder();
        sb.append("");
        sb.append(msg.substring(0, pos));  
        sb.append(htmlAlt);
        sb.append(msg.substring(pos + ALT_LINK.length(), msg.length()));
        return sb.toString();
    }
    
    /**
     * Formats the main body of a ConversionMessage for output. Use the code to
     * find the unformatted text, use location to fill any location-based
     * placeholders, and anything in args to fill any remaining placeholders.
     * 
     * @param message
     *            The ConversionMessage to be formatted.
     * @return A String that represents the message.
     */
    public static String formatMessage(final ConversionMessage message) {
        return MessageResolver.formatCode(message.getCode(), message
                .getSourceLocation(), message.getArgs());
    }

    /**
     * Lookup a simple message using the default resource loader.
     * 
     * @param code
     * @param sourceLocation
     * @param args
     * @return message formatted from code, location, and args.
     */
    public static String formatCode(MessageCode code,
            TextStyle sourceLocation, String... args) {
        return MessageFormatter.fillLocationPlaceholders(MessageLoaderFactory.getInstance().getLocalizedMessages().getMessage(code),
                sourceLocation, args);
    }

    public static String getMessageText(MessageCode code) {
    	return MessageLoaderFactory.getInstance()
            .getLocalizedMessages().getActionMessage(code);
    }
}
