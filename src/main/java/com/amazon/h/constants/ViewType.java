/*
 * Names two view types: guided view and content-defined.
 */
package com.amazon.h.constants;

public enum ViewType {
    GUIDED_VIEW,
    CONTENT_DEFINED;
}
