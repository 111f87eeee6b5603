/*
 * Contract for one step, run in list order by ConversionPipeline.
 */
package com.amazon.yj.m.conversion;

import com.amazon.error.CheckedLoggingException;

public interface ConversionStep
{
    /*
     * runs this fixer
     */
    void execute() throws CheckedLoggingException;
}
