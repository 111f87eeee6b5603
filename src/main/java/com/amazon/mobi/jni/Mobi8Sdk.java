/*
 * Entry point to the native library. Loading the class loads the library once. openDocument hands
 * a new BookHandle and the path to native code. createMetadata prepares a DocumentSettings the
 * same way, and that object is the settings argument BookHandle.openContext expects.
 */
package com.amazon.mobi.jni;

import java.util.logging.Logger;

import com.amazon.p.toc.api.Document2;
import com.amazon.p.toc.api.StringSink;

public class Mobi8Sdk {
  
  private static final Logger LOG = Logger.getLogger(Mobi8Sdk.class.getName());

  static {
    if (System.getProperty("os.name").startsWith("Windows")) {
      System.loadLibrary("Mobi8SDKJNILibrary");
    } else {
      // use absolute path to library if a property is present
      String libname = System.getProperty("libmobi8sdkjni");
      // An empty property is treated as unset, so the default library name is then resolved
      // through java.library.path.
      if (libname != null && !libname.isEmpty()) {
        System.load(libname);

      } else {
        System.loadLibrary("Mobi8SDKJNI_64");
      }
    }
    
    LOG.info("Mobi8Sdk library loaded.");
  }

  public Mobi8Sdk() {
  }

  public Document2 openDocument(String path) throws ErrorException {
    BookHandle handle = new BookHandle();
    a(handle, path);
    return handle;
  }
  
  public StringSink createMetadata() throws ErrorException {
    DocumentSettings settings = new DocumentSettings();
    a(settings);
    return settings;
    
  }
  
  private native void a(BookHandle bookHandle, String name)
      throws ErrorException;
  
  private native void a(DocumentSettings settings) throws ErrorException;
}
