/*
 * Names three kinds of HTML processor: single, multiple and connected.
 */
package com.amazon.h.constants;

public enum ProcessorType {
    SINGLE_HTML_PROCESSOR,
    MULTIPLE_HTML_PROCESSOR,
    CONNECTED_HTML_PROCESSOR;
}
