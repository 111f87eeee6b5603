/*
 * Post-processes converted HTML files on disk. One path strips a leading byte order mark:
 * replaceWithoutBom asks stripBom for a copy that starts after the mark, and stripBom gets a
 * positioned stream from detectAndSkipBom. That method runs the read bytes through checkFor4BOM
 * and its three-, two- and one-byte fall-backs, and the copy is then renamed over the source. The
 * other path, applySemanticMapping, exports an Aspose document to HTML in memory and copies its
 * class attributes onto the converted file only when both trees match node for node. It then turns
 * semantic classes into epub:type attributes, adds a template meta tag and an optional stylesheet
 * link, and rewrites the file.
 */
package com.amazon.docx.postprocess;

import com.amazon.dom.traversal.NodeTraversor2;
import com.amazon.template.convert.Semantics;
import com.aspose.words.ca;
import com.aspose.words.gQ;
import com.aspose.words.gq;
import com.aspose.words.hm;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedWriter;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.PushbackInputStream;
import java.util.UUID;

import org.apache.commons.io.FilenameUtils;
import org.apache.commons.lang.StringUtils;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.nodes.Node;
import org.jsoup.nodes.TextNode;
import org.jsoup.select.Elements;
import org.jsoup.select.NodeVisitor;

public class EpubHtmlProcessor {
  private static final Logger logger = LogManager.getLogger(EpubHtmlProcessor.class);

  // replace the given file with its BOM-stripped copy
  public static void replaceWithoutBom(File f) throws IOException {
    // A null result means no BOM was found, so the file is left as it is and no rename happens.
    File debommedFile = stripBom(f);
    if (debommedFile != null) {
      boolean renamed = debommedFile.renameTo(f);
      // A failed rename is only logged: no exception is thrown and the BOM-free copy stays next to
      // the source under its temp name.
      if (!renamed) {
        logger.error("File not renamed successfully after debom");
      }
    }
  }

  // returns a new file with BOM stripped
  public static File stripBom(File source) throws IOException {
    String path;

    PushbackInputStream substream = null;

    // The stream stays open here; the later copy reads from it and closes it.
    try {
      // Returns a stream positioned past the BOM, with any bytes read after it pushed back; null
      // when there was nothing to skip.
      substream = detectAndSkipBom(source);
    } catch (IOException ioe) {
      logger.error("Error happens during de-BOM.", ioe);
      throw ioe;
    }

    if (substream == null) {
      return null;
    }

    String sourcePath = source.getAbsolutePath();
    String extension = FilenameUtils.getExtension(sourcePath);
    // Only the extension at the end of the path is replaced.
    // For example, /x/a.docx becomes /x/a..tmp.
    path = sourcePath.substring(0, sourcePath.length() - extension.length()) + ConversionConstants.tempSuffix;
    File destination = new File(path);

    BufferedOutputStream destStream = null;
    BufferedInputStream sourceStream = null;
    try (FileOutputStream output = new FileOutputStream(destination)) {
      destStream = new BufferedOutputStream(output);
      sourceStream = new BufferedInputStream(substream);
      byte[] buff = new byte[ConversionConstants.bufferSize];
      int read;
      // read returns -1 at end of stream, which ends the loop; each pass copies at most bufferSize
      // (2048) bytes.
      while ((read = sourceStream.read(buff)) > 0) {
        destStream.write(buff, 0, read);
      }
    } catch (IOException ioe) {
      logger.error("Error happens during file writing.", ioe);
      throw ioe;
    } finally {
      try {
        if (sourceStream != null) {
          sourceStream.close();
        }
        if (destStream != null) {
          destStream.close();
        }
        substream.close();
      } catch (IOException ioe) {
        logger.error("Error happens during file close.", ioe);
      }
    }
    return destination;
  }

  public static PushbackInputStream detectAndSkipBom(File file) throws IOException {

    int read;
    // Four bytes is the longest mark checked, so one read is enough to decide.
    byte[] bom = new byte[4];
    // Despite the comment, this flag is set only when all four read bytes are left to skip, or when
    // reading fails.
    boolean closeStream = false; // true when there is no BOM to skip
    PushbackInputStream pushbackStream = null;
    try {
      // Pushback capacity equals the buffer length, so any bytes read beyond the BOM, up to all
      // four, can be unread.
      pushbackStream = new PushbackInputStream(new FileInputStream(file), bom.length);
      read = pushbackStream.read(bom, 0, bom.length);
      // The checks return how many of the read bytes come after the mark and must be put back;
      // with a UTF-8 mark and four bytes read this is 4 - 3 = 1, and the unread call pushes back
      // bom[3] only.
      int numberBytesToSkipOrReturn = checkFor4BOM(bom, read);
      if (numberBytesToSkipOrReturn != bom.length) {
        pushbackStream.unread(bom, (read - numberBytesToSkipOrReturn), numberBytesToSkipOrReturn);
      } else {
        // All four bytes would go back unchanged, meaning no mark matched, so the stream is closed
        // and the caller gets null.
        closeStream = true;
      }
    } catch (IOException ioEx) {
      closeStream = true;
      throw new IOException("Reading the bom failed", ioEx);
    } finally {
      if (closeStream && pushbackStream != null) {
        try {
          pushbackStream.close();
        } catch (IOException e) {
          logger.error("Error closing stream", e);
        }
      }
    }
    // Dropping the closed stream is what makes stripBom see null and skip the copy.
    if (closeStream) {
    	pushbackStream = null;
    }
    return pushbackStream;
  }

  /**
   * The four-byte forms are tested before the two-byte ones because FF FE 00 00 starts with FF FE;
   * in the other order it would be taken as a two-byte mark and its two zero bytes pushed back.
   */
  private static int checkFor4BOM(byte[] bomBuffer, int numBytesRead) {
    // Each int constant is cast to byte because Java bytes are signed: (byte) 254 is -2, the same
    // bits as an FE byte read from the file.
    if (bomBuffer[0] == (byte) ConversionConstants.zeroByte && bomBuffer[1] == (byte) ConversionConstants.zeroByte && bomBuffer[2] == (byte) ConversionConstants.bomFeByte && bomBuffer[3] == (byte) ConversionConstants.maxByte) {
      // 00 00 FE FF
      return numBytesRead - 4;
    } else if (bomBuffer[0] == (byte) ConversionConstants.maxByte && bomBuffer[1] == (byte) ConversionConstants.bomFeByte && bomBuffer[2] == (byte) ConversionConstants.zeroByte && bomBuffer[3] == (byte) ConversionConstants.zeroByte) {
      // FF FE 00 00
      return numBytesRead - 4;
    } else {
      return checkFor3BOM(bomBuffer, numBytesRead);
    }
  }

  private static int checkFor3BOM(byte[] bomBuffer, int numBytesRead) {
    if (bomBuffer[0] == (byte) ConversionConstants.bomEfByte && bomBuffer[1] == (byte) ConversionConstants.bomBbByte && bomBuffer[2] == (byte) ConversionConstants.bomBfByte) {
      // EF BB BF UTF-8 byte order mark
      return numBytesRead - 3;
    } else {
      return checkFor2BOM(bomBuffer, numBytesRead);
    }
  }

  private static int checkFor2BOM(byte[] bomBuffer, int numBytesRead) {
    if (bomBuffer[0] == (byte) ConversionConstants.bomFeByte && bomBuffer[1] == (byte) ConversionConstants.maxByte) {
      // FE FF big-endian byte order mark
      return numBytesRead - 2;
    } else if (bomBuffer[0] == (byte) ConversionConstants.maxByte && bomBuffer[1] == (byte) ConversionConstants.bomFeByte) {
      // FF FE little-endian byte order mark
      return numBytesRead - 2;
    } else {
      return checkFor1BOM(bomBuffer, numBytesRead);
    }
  }

  private static int checkFor1BOM(byte[] bomBuffer, int numBytesRead) {
    // No cast is needed here because 0 and 60 already fit in a signed byte.
    if (bomBuffer[0] == ConversionConstants.zeroByte && bomBuffer[1] == ConversionConstants.zeroByte && bomBuffer[2] == ConversionConstants.zeroByte && bomBuffer[3] == ConversionConstants.lessThanByte) {
      // 00 00 00 3C
      return numBytesRead - 4;
    } else if (bomBuffer[0] == ConversionConstants.lessThanByte && bomBuffer[1] == ConversionConstants.zeroByte && bomBuffer[2] == ConversionConstants.zeroByte && bomBuffer[3] == ConversionConstants.zeroByte) {
      // 3C 00 00 00
      return numBytesRead - 4;
    } else {
      // No mark, so every byte read must be pushed back; with four bytes read this equals the
      // buffer length, the value the caller treats as nothing to skip.
      return numBytesRead;
    }
  }

  private static void addMetaTag(Document doc, String name, String content) {
    Element metaTag = doc.createElement(ConversionConstants.metaTag);

    metaTag.attr(ConversionConstants.nameAttr, name);
    metaTag.attr(ConversionConstants.contentAttr, content);

    doc.head().appendChild(metaTag);
  }

  private static void addStylesheetLink(Document doc, String fileName) {
    Element stylesheetLink = doc.createElement("link");

    stylesheetLink.attr("rel", "stylesheet");
    stylesheetLink.attr("type", "text/css");
    // The href is relative to the HTML file and joined with the platform separator, giving
    // css/book.css for book.css on Unix.
    stylesheetLink.attr("href", "css" + File.separator + fileName);

    doc.head().appendChild(stylesheetLink);
  }

  /**
   * Returns true only when the exported and converted bodies match and the file was rewritten; a
   * mismatch returns false before anything is written, and any exception is logged and also gives
   * false.
   */
  public static boolean applySemanticMapping(ca doc, File HTMLFile, gq options, String templateId, String cssFileName) {
    try {

      options.b(1);

      // resources written during the export go to a stream that discards them
      options.a(new gQ() {

        @Override
        public void a(hm args) throws Exception {
          args.a(new OutputStream() {

            @Override
            public void write(int b) throws IOException {
            }

            @Override
            public void write(byte[] b) throws IOException {
            }

            @Override
            public void write(byte[] b, int off, int len) throws IOException {
            }
          });
        }
      });
      final ByteArrayOutputStream os = new ByteArrayOutputStream();
      // Exports the document as HTML into memory; with the callback above, the export's resource
      // files reach no disk.
      doc.a(os, options);

      String textString = new String(os.toByteArray(), ConversionConstants.utf8Charset);
      Document textDoc = Jsoup.parse(textString, ConversionConstants.utf8Charset);
      // The converted file is parsed as UTF-8, the same charset used when writing it back.
      Document htmlDoc = Jsoup.parse(HTMLFile, ConversionConstants.utf8Charset);

      // Pretty printing is off so that serializing keeps the original whitespace instead of
      // reformatting the markup.
      htmlDoc.outputSettings().prettyPrint(false);

      Element htmlBody = htmlDoc.body();
      Element textBody = textDoc.body();

      // matchStructure both compares and copies the export's class attributes onto the converted
      // nodes, so it must run before mapSemanticClasses, which reads those classes; after a
      // mismatch the copied classes exist only in memory.
      boolean result = matchStructure(textBody, htmlBody);

      if (result) {
        logger.debug("Initiating semantic-processing & epub:type mapping");
        mapSemanticClasses(htmlBody, templateId);

        addMetaTag(htmlDoc, ConversionConstants.templateMeta, templateId);
        // The link is added only for a non-empty path to an existing file, and only the file's
        // name is used.
        if (!StringUtils.isEmpty(cssFileName) && (new File(cssFileName)).exists()) {
          addStylesheetLink(htmlDoc, (new File(cssFileName)).getName());
        }

        writeToFile(htmlDoc.toString(), HTMLFile.getAbsolutePath());
      } else {
        return false;
      }
    } catch (Exception e) {
      logger.warn("Caught exception while adding class names to the document : " + HTMLFile.getAbsolutePath(), e);
      return false;
    }

    return true;
  }

  /**
   * Replaces semantic class names with their epub:type, walking the children first and then the following siblings.
   */
  private static void mapSemanticClasses(Node htmlNode, String templateId) throws org.semantic.model.api.SemanticException, IOException {
    // Each call handles a node and every sibling after it, recursing into the first child of each,
    // so a call on the body reaches the whole subtree; children are handled before their parent's
    // class is read.
    Node walkerNode = htmlNode;

    while (walkerNode != null) {
      if (!walkerNode.childNodes().isEmpty()) {
        mapSemanticClasses(walkerNode.childNode(0), templateId);
      }
      if (!walkerNode.hasAttr("class")) {
        walkerNode = walkerNode.nextSibling();
        continue;
      }
      String classNames = walkerNode.attr("class");

      if (Semantics.containsSemantic(classNames)) {
        logger.debug("Processing semantics: " + classNames);

        String epubType = Semantics.getEpubType(classNames);

        logger.debug("Mapped word semantic to epub:type: = " + epubType);

        // The whole class attribute is replaced, including any non-semantic class names it held.
        walkerNode.removeAttr("class");
        walkerNode.attr("epub:type", epubType);

        if (Semantics.isNcxType(epubType)) {
          logger.debug("NCX Semantics: Adding a href for : " + classNames);
          // The anchor goes before the node and the walk continues from the node's next sibling,
          // so the new anchor is never visited; DropCapNodeProcessor skips anchors named with this
          // ncx_entry_ prefix when looking for the paragraph after a drop cap.
          walkerNode.before("<a name='ncx_entry_" + UUID.randomUUID() + "'></a>");
        }
      }

      walkerNode = walkerNode.nextSibling();
    }
  }

  // write the xhtml doc into the "file" source file
  private static void writeToFile(String input, String outputFile) throws IOException {
    File destination = new File(outputFile);
    // Overwrites the file with UTF-8 text; the writer is closed even when writing fails, and the
    // exception is rethrown.
    BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(destination), ConversionConstants.utf8Charset));
    try {
      writer.write(input);
    } catch (IOException e) {
      logger.error("Exception while copying post-processed file");
      throw e;
    } finally {
      if (writer != null) {
        writer.close();
      }
    }
  }

  /**
   * Walks textNode and htmlNode in parallel and checks that both have the same structure, copying any class attribute of the text structure onto the
   * matching html node.
   * 
   * @param textNode
   *          first node of the text structure
   * @param htmlNode
   *          first node of the html structure
   * @return true if both structures match
   */
  private static boolean matchStructure(Node textNode, Node htmlNode) {
    Node nodeTxtText = textNode;
    Node nodeHtmlText = htmlNode;

    while (nodeTxtText != null && nodeHtmlText != null) {
      // Child counts are compared before names, so equal non-zero counts guarantee that
      // childNode(0) exists on both sides in the recursion below.
      if (nodeTxtText.childNodes().size() != nodeHtmlText.childNodes().size()) {
        logger.warn("Child node size is not the same!! Some issue... [" + nodeTxtText.nodeName() + "(" + nodeTxtText.childNodes().size() + ")," + nodeHtmlText.nodeName() + "(" + nodeHtmlText.childNodes().size() + ")]");
        return false;
      } else if (!nodeTxtText.nodeName().equals(nodeHtmlText.nodeName())) {
        logger.warn("Node-names are not the same!!!... [" + nodeTxtText.nodeName() + "," + nodeHtmlText.nodeName() + "]");
        return false;
      }
      if (!nodeTxtText.childNodes().isEmpty()) {
        boolean result = matchStructure(nodeTxtText.childNode(0), nodeHtmlText.childNode(0));
        if (!result) {
          return result;
        }
      }
      if (nodeTxtText.hasAttr("class")) {
        // The export's class overwrites any class already on the converted node; nodes with no
        // class in the export keep their own.
        nodeHtmlText.attr("class", nodeTxtText.attr("class"));
      }
      nodeTxtText = nodeTxtText.nextSibling();
      nodeHtmlText = nodeHtmlText.nextSibling();
    }
    // Both sibling lists must end together; if one side has an extra sibling, the loop stops with
    // only the other null and the match fails.
    return nodeTxtText == null && nodeHtmlText == null;
  }

  public static boolean hasTemplateMeta(Document htmlDoc) {
    Elements metalist = htmlDoc.select("meta[name=" + ConversionConstants.templateMeta + "]");
    // Exactly one template meta tag counts; none or a duplicate gives false.
    if (metalist != null && metalist.size() == 1) {
      return true;
    } else {
      return false;
    }
  }

  public static boolean hasTemplateMetaInFile(String htmlDocpath) throws IOException {
    Document htmlDoc = Jsoup.parse(new File(htmlDocpath), ConversionConstants.utf8Charset);
    return hasTemplateMeta(htmlDoc);
  }

  public static String extractPlainText(Node node) {
    String rawText = collectText(node);
    String cleanedText = normalizeSpaces(rawText);
    // Parsing the normalized string again decodes any entities still in it, and text() collapses
    // whitespace once more.
    cleanedText = Jsoup.parse(cleanedText).text();
    return cleanedText;
  }

  public static String collectText(Node node) {
    final StringBuilder textSb = new StringBuilder();

    // head appends each text node as the traversal reaches it, so the text comes out in document
    // order; tail has nothing to do.
    NodeTraversor2 nt = new NodeTraversor2(new NodeVisitor() {

      @Override
      public void head(Node node, int depth) {
        if (node instanceof TextNode) {
          // getWholeText keeps the text as stored, whitespace included, leaving normalization to
          // normalizeSpaces.
          textSb.append(((TextNode) node).getWholeText());
        }
      }

      @Override
      public void tail(Node node, int depth) {
      }
    });

    nt.traverse(node);

    return textSb.toString();
  }

  public static String normalizeSpaces(String rawText) {
    if (rawText != null) {
      // Example: U+3000, then &nbsp;, a space, a, two spaces and b becomes a space followed by
      // &nbsp; a  b; the leading run of spaces and &nbsp; entities is then removed and the inner
      // run collapses, giving a b.
      rawText = rawText.replace(ConversionConstants.ideographicSpaceChar, ConversionConstants.spaceChar);
      // strip the leading &nbsp; entities and spaces
      rawText = rawText.replaceAll("^(\\&nbsp;|" + ConversionConstants.spaceString + ")+", "").trim();
      // Every remaining run of spaces and literal &nbsp; entities becomes one space.
      return rawText.replaceAll("(\\&nbsp;|" + ConversionConstants.spaceString + ")+", ConversionConstants.spaceString).trim();
    }
    // Null input gives null.
    return null;
  }
}
