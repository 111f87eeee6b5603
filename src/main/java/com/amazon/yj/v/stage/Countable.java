/*
 * Reports a count; producing it may fail with a CheckedLoggingException.
 */
package com.amazon.yj.v.stage;

import com.amazon.error.CheckedLoggingException;

public interface Countable
{
    int getCount() throws CheckedLoggingException;
}
