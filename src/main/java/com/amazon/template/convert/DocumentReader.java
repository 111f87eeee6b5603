/*
 * Reads a whole file as text in the given character set and parses it as JSON. A top-level value
 * that is not an object fails the cast to JSONObject.
 */
package com.amazon.template.convert;

import java.io.File;
import java.io.IOException;

import org.apache.commons.io.FileUtils;
import org.json.simple.JSONObject;
import org.json.simple.JSONValue;
import org.json.simple.parser.ParseException;

public class DocumentReader {

  public static JSONObject readDocument(File file, String characterSet)
      throws IOException, ParseException {
    String html = FileUtils.readFileToString(file, characterSet);
    return (JSONObject) JSONValue.parseWithException(html);
  }
}
