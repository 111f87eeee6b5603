/*
 * Loads error-code messages from every classpath resource found at one path into a single
 * Properties table, then looks a message up by integer code. Read failures are logged as warnings
 * rather than thrown, so the table may stay empty and lookups fall back to a fixed text.
 */
package com.amazon.N.fileutil;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.Enumeration;
import java.util.Properties;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class ErrorMessageReader {
  private static final Logger log = LogManager.getLogger(ErrorMessageReader.class);
  private static final ErrorMessageFormatter formatter = new ErrorMessageFormatter("ErrorMessageReader");
  private static final String missingMessage = "Couldn't find error message in property file for code ";
  protected final Properties properties = new Properties();

  public ErrorMessageReader(String filePath) {
    try {
      // Each matching resource is loaded into the same table in turn, so a key repeated in a later
      // resource replaces the earlier value.
      Enumeration<URL> systemResourcesEnum = ClassLoader.getSystemClassLoader().getResources(filePath);
      while (systemResourcesEnum.hasMoreElements()) {
        URL url = systemResourcesEnum.nextElement();
        InputStream inputStream = url.openStream();
        try {
          properties.load(inputStream);
        } catch (IOException ioe) {
        	log.warn(formatter.format(0, null, "Couldn't read the error messages from property file " + filePath), ioe);
        } finally {
          inputStream.close();
        }
      }
    } catch (IOException ioe) {
    	log.warn(formatter.format(0, null, "Couldn't read the error messages from property files"), ioe);
    }
  }

  public String getMessage(int errorCode) {
    // Keys are decimal strings: code 5481 looks up "5481". An absent key yields the fixed text
    // followed by the code.
    String message = properties.getProperty(Integer.toString(errorCode));
    return (null == message ? missingMessage + errorCode : message);
  }
}
