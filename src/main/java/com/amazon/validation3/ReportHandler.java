/*
 * One-method callback taking a ConversionMessage, so a lambda can implement it.
 */
package com.amazon.validation3;

import com.amazon.logging.ConversionMessage;

public interface ReportHandler {
    public void handle(ConversionMessage msg);
}
