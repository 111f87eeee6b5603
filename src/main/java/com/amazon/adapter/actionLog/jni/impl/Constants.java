/*
 * String constants for the action log; ActionLogSDK loads the native library by this name.
 */
package com.amazon.adapter.actionLog.jni.impl;

public final class Constants {

    private Constants() {}

    public final static String HDV_PDF_ACTION_LOG_FILE_NAME = "actionLog.json";

    public final static String HDV_PDF_JNI_LIB_NAME = "FixupJNI";
}
