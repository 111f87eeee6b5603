package com.amazon.kindlegen.output;

/**
 * What one task run gave: its code (the process exit code, or a status code set by the task), the
 * text it wrote, and the exception that stopped it, if any.
 */
public class TaskResult
{
    /**
     * Stays 0 until a task sets it.
     */
    private int code;
    private String output;
    private Throwable exception;

    public int getCode()
    {
        return code;
    }

    public void setCode(int code)
    {
        this.code = code;
    }

    /**
     * Same effect as setCode, since both write the one code field; the last call of either wins.
     */
    public void setReturnCode(int code)
    {
        this.code = code;
    }

    public String getOutput()
    {
        return output;
    }

    public void setOutput(String output)
    {
        this.output = output;
    }

    public Throwable getException()
    {
        return exception;
    }

    public void setException(Throwable exception)
    {
        this.exception = exception;
    }
}
