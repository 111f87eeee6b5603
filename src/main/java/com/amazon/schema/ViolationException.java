package com.amazon.schema;

import java.util.List;

/**
 * An exception that reports a list of specific schema violations.<br/>
 */
public class ViolationException 
    extends SchemaException
{    
    private final List<TypeMismatch> violations;
    
    /** 
     * Creates an exception with the given error <code>message</code> and list of specific violations.
     */
    public ViolationException(String message, List<TypeMismatch> violations) {
        // The message and the violations are joined with no separator between them, so the message
        // should end with its own separator.
        super(buildMessage(message, violations));
        // The list is copied so that later changes to the caller's list do not change the stored
        // violations; the copy cannot be modified.
        this.violations = Values.unmodifiableListCopy(violations);
      }
    
    /** 
     * Builds the base message for this exception.
     */
    private static String buildMessage(String message, List<TypeMismatch> violations) {
        return message + Values.joinWithSeparator(violations, "; ");
    }
    
    /**
     * The list of violations that this exception reports.
     */
    public List<TypeMismatch> getViolations( )
    {
        return this.violations;
    }   
}
