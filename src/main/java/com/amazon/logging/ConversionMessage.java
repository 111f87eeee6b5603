package com.amazon.logging;

import com.amazon.conversion.errors.LogLevel;
import com.amazon.conversion.errors.MessageCode;
import com.amazon.error.CheckedLoggingException;
import com.amazon.error.UncheckedLoggingException;
import com.amazon.publisher.messaging.ShortPosition;
import com.amazon.text.style.TextStyle;
import com.amazon.validation3.ValidationMessage;

import lombok.Generated;

/**
 * This class represents a single message produced during processing,
 * identified by its {@link #code}.
 */
public class ConversionMessage {

    protected static final Integer DEFAULT_CAPACITY = 16;
    /**
     * The message code for this message
     */
    private final MessageCode code;
    /**
     * The arguments for the message
     */
    private String[] args;
    /**
     * An optional help link
     */
    private String helpLink;
    /**
     * An optional secondary reference
     */
    private String secondaryReference;
    /**
     * Position in the parsed document that this message represents. May
     * be null
     */
    private ShortPosition position;
    /**
     * The location in the source that this message refers to. Possibly null.
     */
    private TextStyle sourceLocation;
    /**
     * An optional exception associated with the message.
     */
    private Exception cause;
    /**
     * Whether this message is suppressed. Null until set.
     */
    private Boolean suppressed;

    /**
     * Whether this message is forced.
     */
    private boolean forced = false;

    /**
     * Optional context that, when set, supplies the level of the message.
     */
    private ValidationMessage classifierContext;

    public ConversionMessage(final MessageCode code, final String helpLink,
            final TextStyle sourceLocation, String... args) {
        this(code);
        setArgs(args);
        withHelpLink(helpLink);
        withSourceLocation(sourceLocation);
    }

    public ConversionMessage(CheckedLoggingException e) {
        this(e.getLevel());
        withCause(e);
    }

    public ConversionMessage(UncheckedLoggingException e) {
        this(e.getLevel());
        withCause(e);
    }

    /**
     * @param code - the message code of this message
     */
    public ConversionMessage(final MessageCode code) {
        this.code = code;
    }

    public ConversionMessage setSuppressed(Boolean sup) {
        this.suppressed = sup;
        return this;
    }

    public ConversionMessage setForced(boolean force) {
        this.forced = force;
        return this;
    }

    public ConversionMessage setArgs(String... args) {
        this.args = args;
        return this;
    }

    public ConversionMessage withHelpLink(String helpLink) {
        this.helpLink = helpLink;
        return this;
    }

    public ConversionMessage withCause(Exception e) {
        if (e == null) {
            return this;
        }
        cause = e;
        TextStyle cat = null;
        if (e instanceof CheckedLoggingException) {
            cat = ((CheckedLoggingException) e).getCategory();
        } else if (e instanceof UncheckedLoggingException) {
            cat = ((UncheckedLoggingException) e).getCategory();
        }
        if (cat != null && sourceLocation == null) {
            this.withSourceLocation(cat);
        }
        return this;
    }

    public ConversionMessage withSourceLocation(TextStyle containingElement) {
        this.sourceLocation = containingElement;
        return this;
    }    

    /**
     * Get an array containing the args of the message.
     * 
     * @return An array containing the args of the message, a zero length array
     *         is returned if there are no args.
     */
    public String[] getArgs() {
        if (args != null) {
            return args.clone();
        }
        return new String[0];
    }

    /**
     * Get the loglevel associated with the message.
     * 
     * @return The loglevel associated with the message.
     */
    public LogLevel getLevel() {
        if (classifierContext == null) {
        return code.getMsgLevel();
        }
        return classifierContext.severity();
    }
    
    public String getType() {
        return code.getType();
    }

    public String getStringCode() {
        return code.getStringCode();
    }

    public long getNumericCode() {
        return code.getNumericCode();
    }

    /**
     * @return the suppressed
     */
    public Boolean getSuppressed() {
        return suppressed;
    }

    /**
     * @return the forced
     * @see #forced
     */
    public boolean isForced() {
        return forced;
    }

    public MessageCode getCode() {
        return code;
    }

    public void setPosition(ShortPosition position) {
        this.position = position;
    }

    public ShortPosition getPosition() {
        return position;
    }

    public Exception getCause() {
        return cause;
    }

    @Generated
    public String getHelpLink() {
        return helpLink;
    }

    @Generated
    public void setHelpLink(String helpLink) {
        this.helpLink = helpLink;
    }

    @Generated
    public String getSecondaryReference() {
        return secondaryReference;
    }

    @Generated
    public void setSecondaryReference(String secondaryReference) {
        this.secondaryReference = secondaryReference;
    }

    @Generated
    public TextStyle getSourceLocation() {
        return sourceLocation;
    }

    @Generated
    public void setSourceLocation(TextStyle sourceLocation) {
        this.sourceLocation = sourceLocation;
    }

    @Generated
    public ValidationMessage getClassifierContext() {
        return classifierContext;
    }

    @Generated
    public void setClassifierContext(ValidationMessage classifierContext) {
        this.classifierContext = classifierContext;
    }
}
