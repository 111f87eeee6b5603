/*
 * Stands for a stylesheet taken verbatim from an existing file: write copies the source path to
 * this resource's absolute path, the rule-editing entry point is refused, and hasRules always
 * reports true, so an HtmlResource holding it always links it and writes it.
 */
package com.amazon.epub.content;

import static com.amazon.conversion.errors.MessageCode.YJEPUBEDITINGSDK_CSS_FILE_WRITE_FAILURE;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

import com.amazon.l.d.b.Rule;
import com.amazon.q.a.exception.ProcessingException;

/** Class representing a CSS file in the YJEPUB folder structure */
public class CssResource extends CssFile {

  String source;

  public CssResource(String name, String mediaType, String baseDir, String source) {
    super(name, mediaType, baseDir);

    this.source = source;
  }

  @Override
  public void write() throws ProcessingException {
    // should copy the template resource;
    try {
      // Without copy options, Files.copy fails if the target already exists; that IOException
      // becomes a ProcessingException.
      Files.copy(Paths.get(source), Paths.get(this.getAbsolutePath()));
    } catch (IOException e) {
      throw new ProcessingException(YJEPUBEDITINGSDK_CSS_FILE_WRITE_FAILURE, e, getAbsolutePath());
    }
  }

  @Override
  public void addRule(Rule rule, Element source, boolean addToMediaQuery, Document document) {
    throw new RuntimeException("Cannot modify a template css resource");
  }

  @Override
  public boolean hasRules() {
    return true;
  }
}
