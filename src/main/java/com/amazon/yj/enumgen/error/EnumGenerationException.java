package com.amazon.yj.enumgen.error;

/**
 * The exception if something fails during enum generating
 */
public class EnumGenerationException extends Exception
{
    /**
     * constructor
     * 
     * @param msg the message
     */
    public EnumGenerationException(final String msg)
    {
        super(msg);
    }
}
