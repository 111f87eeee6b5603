/*
 * Turns a file path into an absolute form. An existing file gets its canonical path; otherwise the
 * path is URL-decoded and, if the decoded file exists, its absolute path is used. In every other
 * case, including failures, the URI path of the original input is returned.
 */
package com.amazon.publishing.epub.util;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;

public class PathUtils
{
  public static String normalizePath(String filePath)
  {
    File file = new File(filePath);
    String path;
    if (file.exists()) {
      try
      {
        path = file.getCanonicalPath();
      }
      catch (IOException exception)
      {
        // Falls back to the URI path when canonicalization fails with IOException.
        path = file.toURI().getPath();
      }
    } else {
      // The path may be URL-encoded
      try
      {
        // "My%20Book.epub" decodes to "My Book.epub". URLDecoder also turns "+" into a space.
        String encodedPath = URLDecoder.decode(filePath, StandardCharsets.UTF_8.name());
        
        File decodedFile = new File(encodedPath);
        if (decodedFile.exists()) {
          path = decodedFile.getAbsolutePath();
        } else {
          path = file.toURI().getPath();
        }
      }
      catch (UnsupportedEncodingException|IllegalArgumentException exception)
      {
        path = file.toURI().getPath();
      }
    }
    return path;
  }
}
