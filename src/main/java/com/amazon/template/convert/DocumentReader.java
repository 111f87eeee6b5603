package com.amazon.template.convert;

import java.io.File;
import java.io.IOException;

import org.apache.commons.io.FileUtils;

public class DocumentReader {

  public static org.h.a.d_2 readDocument(File file, String characterSet)
      throws IOException, org.h.a.a.d_2 {
    String html = FileUtils.readFileToString(file, characterSet);
    return (org.h.a.d_2) org.h.a.f.b(html);
  }
}
