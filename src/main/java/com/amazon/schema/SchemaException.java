package com.amazon.schema;

import com.amazon.ion.IonValue;

/**
 * A base class for errors in schema definitions.
 */
public class SchemaException
    extends RuntimeException
{    
    /** The label associated with the offending schema. */
    private final String  label;
    
    public String getLabel( )
    {
        return this.label;
    }
    
    /** The value that caused the exception. */
    private final IonValue value;
    
    public IonValue getValue( )
    {
        return this.value;
    }
    
    /** The location of the offending value in the schema file. */
    private final Path2 location;
    
    public Path2 getLocation( )
    {
        return this.location;
    }
    
    /**
     * Creates an exception that reports neither the offending value nor its label.
     */
    public SchemaException( ) { this(null, (String) null, (Path2) null); }
    
    /** 
     * Creates an exception reporting the given error <code>message</code>.<br/>
     * The exception does not report an offending value or its label.
     */
    public SchemaException(String message) { this(message, (String) null, (Path2) null); }
    
    /** 
     * Creates an exception reporting the offending <code>value</code>.
     */
    public SchemaException(IonValue value) { this(null, value, (Path2) null); }
    
    /** 
     * Creates an exception with the given error <code>message</code> and the offending <code>label</code>.<br/>
     * The exception does not report an offending value.
     */
    public SchemaException(String message, String label) { this(message, label, (Path2) null); }
    
    /** 
     * Creates an exception with the given error <code>message</code> and offending <code>value</code>.
     */
    public SchemaException(String message, IonValue value) { this(message, value, (Path2) null); }
    
    /** 
     * Creates an exception with the given error <code>message</code> and the <code>context</code> that locates the offending value.
     */
    public SchemaException(String message, VersionedName context) { this(message, (String) null, context); }

    /** 
     * Creates an exception with the offending <code>value</code> and the <code>context</code> that locates it.
     */
    public SchemaException(IonValue value, VersionedName context) { this(null, value, context); }

    /** 
     * Creates an exception with the given error <code>message</code>, offending <code>label</code> and the <code>context</code> that locates the offending value.
     */
    public SchemaException(String message, String label, VersionedName context) {
        // The context is converted to a path once, and the same path is used for both the message
        // and the location.
        super(buildMessage(message,label, context));
        this.label    = label;
        this.value    = null;
        this.location = Path2.of(context);
    }


    /** 
     * Creates an exception with the given error <code>message</code>, offending <code>value</code> and the <code>context</code> that locates it.
     */
    public SchemaException(String message, IonValue value, VersionedName context) {
        // When a value is given, its text form becomes the label.
        super(buildMessage(message, value, context));
        if (value != null) {
            this.label = value.toString();
        }
        else {
            this.label = null;
        }
        this.value = value;
        this.location = Path2.of(context);
    }

    /**
     * Creates an exception with the given error <code>message</code> and <code>location</code> of the offending value.<br/>
     * The exception does not report an offending value.
     */
    public SchemaException(String message, Path2 location) { this(message, (String) null, location); }

    /**
     * Creates an exception with the given offending <code>value</code> and <code>location</code>.
     */
    public SchemaException(IonValue value, Path2 location) { this(null, value, location); }

    /**
     * Creates an exception with the given error <code>message</code>, offending <code>label</code> and <code>location</code> of the offending value.
     */
    public SchemaException(String message, String label, Path2 location) {
        super(buildMessage(message,label,location));
        this.label    = label;
        this.value    = null;
        this.location = location;
    }


    /**
     * Creates an exception with the given error <code>message</code>, offending <code>value</code> and <code>location</code> of the offending value.
     */
    public SchemaException(String message, IonValue value, Path2 location) {
        super(buildMessage(message, value, location));
        if (value != null) {
            this.label = value.toString();
        }
        else {
            this.label = null;
        }
        this.value = value;
        this.location = location;
    }

    /**
     * Builds the base message for this exception.
     */
    private static String buildMessage(String message, Object where, VersionedName context) {
        // Converts the context and then uses the path-based formatting below.
        return buildMessage(message, where, Path2.of(context));
    }


    private static String buildMessage(String message, Object where, Path2 location) {
        // The root path adds no information, so it is left out of the message.
        if (location == Path2.ROOT) {
            location = null;
        }
        String result = message;
        // With no message, the text starts with "Error", for example "Error in x in definition p".
        if (result == null) {
            result = "Error";
        }
        if (where != null) {
            result += " in " + where;
        }
        if (location != null) {
            result += " in definition " + location.toString();
        }
        return result;
    }

}
