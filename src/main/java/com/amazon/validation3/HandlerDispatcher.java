/*
 * Holds one process-wide handler chosen by configure and routes conversion messages to it.
 * dispatch only attaches a rule to the message, while canDisplay also uses the attached grade to
 * decide whether the message is shown.
 */
package com.amazon.validation3;

import com.amazon.conversion.errors.StringConstants.BrailleGrade;
import com.amazon.conversion.errors.StringConstants.PublisherType;
import com.amazon.conversion.errors.StringConstants.ReflowType;
import com.amazon.logging.ConversionMessage;

public class HandlerDispatcher
{
    /**
     * Shared by all callers and replaced on each configure; it stays null until configured, or
     * when the factory returns none, and then every message counts as displayable.
     */
    private static ReportHandler handler = null;

    public static boolean canDisplay(ConversionMessage e)
    {
        if (handler == null)
            return true;

        handler.handle(e);
        // without a classifier context the result is true;
        // grade 1 or 2 gives false, any other grade gives true
        ValidationMessage classifierContext = e.getClassifierContext();
        if (classifierContext == null)
            return true;

        BrailleGrade grade = classifierContext.getGrade();
        if (BrailleGrade.Grade1.equals(grade) || BrailleGrade.Grade2.equals(grade))
            return false;
        return true;
    }

    public static void dispatch(ConversionMessage error)
    {
        if (handler != null)
            handler.handle(error);
    }
    
    public static void configure(ReflowType reflowType, PublisherType publisherType)
    {
        // A null or None reflow type makes the factory return null, which switches handling off.
        handler = new HandlerFactory().createHandler(reflowType, publisherType);   
    }
}
