package com.amazon.docx.postprocess;

import com.amazon.util.inline.Metric;
import com.amazon.util.inline.MetricsWriter;
import com.aspose.words.ca;
import com.aspose.words.iS;
import com.aspose.words.jJ;
import com.aspose.words.jM;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.util.Map;
import java.util.UUID;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.select.Elements;

public class DropCapProcessor {

  /**
   * For the input aspose document, scan for drop-cap texts, and replace them with unique tokens. Return this information as a map, to be used later for
   * relocating them in converted html files.
   * 
   * @param asposeDocument
   *          Aspose Document to manipulate and scan for drop-caps
   * @param outputMap
   *          Map to fill with drop-cap relocation data
   * @return true if any drop cap data is collected
   */
  public static boolean collectDropCaps(ca asposeDocument, Map<String, DropCapData> outputMap) throws Exception {
    boolean collectedAny = false;
    // This gets the paragraph nodes (type 8), deep, for the whole document.
    iS nodesList = asposeDocument.a(8, true);
    for (int i = 0; i < nodesList.j(); ++i) {
      jJ paragraph = (jJ) nodesList.b(i);
      jM frameProperties = paragraph.x();
      if (frameProperties == null || frameProperties.Z() == 0) {
        // Not a drop-cap
        continue;
      }
      if (paragraph.B().j() != 1) {
        // More than one run inside the drop-cap.
        continue;
      }

      // Collect drop-cap meta-data in the identified paragraph
      collectedAny = true;
      String token = UUID.randomUUID().toString();
      String text = paragraph.B().a(0).af_();
      // The character count is the length of the original text, recorded before the run's text is
      // replaced by the token.
      DropCapData dropCapData = new DropCapData(text.length(), frameProperties.Y(), text);

      // Replace drop-cap text with the token in the Word document
      paragraph.B().a(0).a(token);
      // Each token is a fresh UUID, so the map keys never collide.
      outputMap.put(token, dropCapData);
    }

    return collectedAny;
  }

  /**
   * For the given Converted HTML File, scan for given drop-cap tokens/nodes. Relocate them, using the corresponding styling data, from the provided
   * dropCap Map.
   * 
   * @param convertedFile
   *          File from which drop-caps need to be applied
   * @param dropCapMap
   *          Set of drop-capped DOCX nodes
   * @param outputDir
   *          Value recorded with the metric
   * @param sessionMetrics
   *          Metrics tracker
   */
  public static void applyDropCaps(File convertedFile, Map<String, DropCapData> dropCapMap, String outputDir, MetricsWriter sessionMetrics)
      throws Exception {

    Document targetDocument = Jsoup.parse(convertedFile, ConversionConstants.utf8Charset);
    targetDocument.outputSettings().prettyPrint(false);

    for (Map.Entry<String, DropCapData> entry : dropCapMap.entrySet()) {
      // This finds the elements whose own text holds the token; more than one match means the
      // relocation is tried on each.
      Elements elements = targetDocument.getElementsContainingOwnText(entry.getKey());
      boolean capApplied = false;

      for (int i = 0; i < elements.size(); ++i) {
        capApplied |= new DropCapNodeProcessor(elements.get(i), entry.getValue()).applyDropCap();
      }

      // An unmatched token aborts the whole file after the metric is logged, and nothing is
      // written back.
      if (!capApplied) {
        sessionMetrics.addMetric("Aspose.InvalidDropCapsUsecase", null, 1L, outputDir, Metric.MetricType.COUNT_METRIC);

        throw new Exception("The file has drop-caps, but not matching the pattern that is expected during conversion.. Filename :"
            + convertedFile.getAbsolutePath());
      }
    }

    File outputFile = new File(convertedFile.getAbsolutePath());
    Writer writer = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(outputFile), ConversionConstants.utf8Charset));

    try {
      writer.write(targetDocument.toString());
    } finally {
      if (writer != null) {
        writer.close();
      }
    }
  }

  /**
   * Metadata information recorded about DOCX preliminary drop-cap processing.
   *
   */
  public static class DropCapData {
    private int charCount;
    private int lineCount;
    private String text;

    public DropCapData(int charCount, int lineCount, String text) {
      this.charCount = charCount;
      this.lineCount = lineCount;
      this.text = text;
    }

    /**
     * Get the original number of characters in the dropcap, that had been replaced by a token in the DOCX document.
     * 
     * @return Number of characters originally in the drop-cap.
     */
    public int getCharCount() {
      return charCount;
    }

    /**
     * Get the number of lines in which the drop-cap is located.
     * 
     * @return Number of lines that the drop-cap spans.
     */
    public int getLineCount() {
      return lineCount;
    }

    /**
     * Get raw text contents in the drop-cap, for use in the recognizing the drop-cap.
     * 
     * @return Text contents in the drop-cap.
     */
    public String getText() {
      return text;
    }
  }
}
