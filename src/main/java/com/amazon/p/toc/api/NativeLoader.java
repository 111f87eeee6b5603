package com.amazon.p.toc.api;

import com.amazon.mobi.jni.ErrorException;

public class NativeLoader {

  private static LoggerFactory2 loggerFactory;

  static {
    // On Windows the library is found by name on the library path; elsewhere the fixed file name
    // is resolved to an absolute path and passed to System.load.
    if (System.getProperty("os.name").startsWith("Windows")) {
      System.loadLibrary("Mobi8SDKJNILibrary");
    } else {
      System.load(new java.io.File("mobi8sdkjni.so").getAbsolutePath());
    }
  }

  public static void setLoggerFactory(LoggerFactory2 factory) {
    loggerFactory = factory;
    // Passes the factory to native code as well; a null factory disables getLogger.
    b(loggerFactory);
  }

  public static Logger2 getLogger(String name) throws ErrorException {
    Logger2 result = null;
    if (loggerFactory != null) {
      result = loggerFactory.getLogger(name);
    }
    return result;
  }

  private static native void b(LoggerFactory2 logger);
}
