package com.amazon.wordconverter.conversion;

import com.amazon.codes.LanguageDetector;
import com.amazon.codes.LanguageDetector.Match;
import com.amazon.util.inline.Metric.MetricType;
import com.amazon.util.inline.MetricsWriter;
import com.ibm.icu.text.CharsetDetector;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.io.PushbackInputStream;
import java.io.Writer;
import java.net.URL;
import java.nio.charset.Charset;

import net.htmlparser.jericho.MasonTagTypes;
import net.htmlparser.jericho.MicrosoftTagTypes;
import net.htmlparser.jericho.PHPTagTypes;
import net.htmlparser.jericho.Source;
import net.htmlparser.jericho.TextExtractor;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.FilenameUtils;
import org.apache.commons.io.IOUtils;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Contains methods to predict the language property of a given HTML file. Also
 * this class provides the methods to predict the charset from a given HTML file
 * and methods to change the characters set from the original (detected) to
 * UTF-8
 */
public final class LanguagePredictor {

    private static final Logger LOG = LogManager.getLogger(LanguagePredictor.class);

    private static final Charset UTF8_CHARSET = Charset.forName("UTF-8");

    /**
     * The UTF-8 encoding of U+FEFF, three bytes: EF BB BF.
     */
    private static final byte[] UTF8_BOM = "\uFEFF".getBytes(UTF8_CHARSET);

    /*
     * Declare constructor private, to prevent from being instantiated.
     */
    private LanguagePredictor() {
    }

    /**
     * Returns the name of the charset detected for the given file.
     *
     * @param file
     *            File from which the charset has to be predicted
     * @return the charsetName of the given content, or null if it could not be determined
     * @throws IOException on file read errors during the detection process.
     */
    private static String detectCharset(File file) throws IOException {

        FileInputStream fileInputStream = null;

        try {
            fileInputStream = new FileInputStream(file);
            BufferedInputStream inputStream = new BufferedInputStream(fileInputStream);
            CharsetDetector charsetDetector = new CharsetDetector();
            // The detector reads from the buffered stream, which supports mark and reset. Closing
            // fileInputStream in the finally block also releases the buffer's underlying file.
            charsetDetector.setText(inputStream);

            String charset = charsetDetector.detect().getName();

            // A detected name of "void" is treated the same as no result. Callers then fall back
            // to assuming UTF-8.
            if (charset == null || charset.equals("void")) { // if the charset could not be determined
                return null;
            }
            return charset;
        } catch (IOException e) {
            throw e;

        } finally {
            // Runs on every path, so the file handle is released even when detection returns early
            // or rethrows.
            IOUtils.closeQuietly(fileInputStream);
        }
    }

    /**
     * Predicts the language for the given file
     *
     * @param file the input html file.
     * @param tempDir temp directory where intermediate pieces are written to/read from
     * @param metricsWriter for metric collection.
     * @return string containing the language name.
     */
    public static String predictLanguage(File file, String tempDir, MetricsWriter metricsWriter) {
        LOG.debug("Predicting the language for the given html file");
        File textFile = null;
        String lang = null;

        String inputFileExt = FilenameUtils.getExtension(file.getAbsolutePath());
        try {
            // Order matters. The text is extracted first, then the dump is normalised to UTF-8,
            // because predictLanguageFromText always decodes its input as UTF-8.
            textFile = createTextDump(file, tempDir);
            convertToUtf8(textFile, true, tempDir, metricsWriter);

            lang = predictLanguageFromText(textFile, metricsWriter);
        } catch (IOException e) {
            LOG.debug("IOException while predicting language", e);
            metricsWriter.addMetric("langPrediction", "langCouldNotBePredicted", 1L, inputFileExt, MetricType.COUNT_METRIC);
        } catch (Exception e) {
            LOG.debug("Exception while predicting language", e);
            metricsWriter.addMetric("langPrediction", "langCouldNotBePredicted" + ".genericException", 1L, inputFileExt,
                    MetricType.COUNT_METRIC);
        } finally {
            // The intermediate text dump is always removed, whether or not prediction succeeded.
            if (textFile != null) {
                FileUtils.deleteQuietly(textFile);
            }
        }
        return lang;
    }

    /**
     * Extracts textual content from the HTML and writes them to a temporary file
     *
     * @param file the input html file.
     * @param tempDir temp directory where intermediate pieces are written to/read from
     * @return temporary file that captures the text content.
     * @throws IOException on file read errors.
     */
    private static File createTextDump(File file, String tempDir) throws IOException {
        String filePrefix = FilenameUtils.getBaseName(file.getAbsolutePath());

        // Create a temp file containing text alone
        File tempTextDumpFile = File.createTempFile(filePrefix + "txtDump", ".txt", new File(tempDir));
        LOG.debug("Creating the temp file containing text alone as " + tempTextDumpFile.getAbsolutePath());
        Writer w;
        // These registrations are static and global in Jericho. They affect every Source parsed
        // afterwards in this JVM, not only the one below.
        MicrosoftTagTypes.register();
        PHPTagTypes.register();
        // PHP short tags ("<?") are deregistered so that constructs like XML declarations are not
        // parsed as PHP and dropped from the text.
        PHPTagTypes.PHP_SHORT.deregister(); // remove PHP short tags for this parser
        MasonTagTypes.register(); // register Mason tags for this parser
        Source source = new Source(new URL("file:" + file.getAbsolutePath()));
        // A full sequential parse lets the extractor rely on the complete tag structure of the
        // whole document.
        source.fullSequentialParse();
        w = new PrintWriter(tempTextDumpFile, UTF8_CHARSET.name());
        // Attribute values, such as alt and title text, are included, giving the language detector
        // more text to work with.
        TextExtractor textExtractor = source.getTextExtractor().setIncludeAttributes(true);
        textExtractor.writeTo(w);
        w.close();

        return tempTextDumpFile;
    }

    /**
     * Predicts the language for the given text file
     *
     * @param file with text content
     * @param metricsWriter metricWriter instance.
     * @return string representing the language
     * @throws Exception on read or detection errors
     */
    private static String predictLanguageFromText(File file, MetricsWriter metricsWriter) throws Exception {
        LOG.debug("Predicting the language for the given text file");
        String detectedLang = null;
        if (file == null) {
            LOG.debug("Null textfile is passed");
            return detectedLang;
        }

        String inputFileExt = FilenameUtils.getExtension(file.getAbsolutePath());

        BufferedReader br = new BufferedReader(
                new InputStreamReader(new FileInputStream(file), UTF8_CHARSET));

        LanguageDetector langDetector = LanguageDetector.getLanguage();
        langDetector.setText(br);
        // The matches are closed over the reader before being inspected. The stream is not needed
        // after recognize().
        Match[] matches = langDetector.recognize();
        br.close();

        if (matches == null) {
            LOG.debug("Language predictor did not predict any language.");
            metricsWriter.addMetric("langPrediction", "langCouldNotBePredicted", 1L, inputFileExt, MetricType.COUNT_METRIC);
        } else {
            // The first match is taken as the prediction. It is upper-cased so that it can be
            // passed to Language.getRecognizedLanguage, which matches upper-case constant names
            // only.
            detectedLang = matches[0].language.toUpperCase();
            LOG.debug("Predicted lang : " + detectedLang);
            // The metric name carries the language, e.g. "lang.EN", so counts are kept per
            // predicted language.
            metricsWriter.addMetric("langPrediction", "lang." + detectedLang, 1L, inputFileExt, MetricType.COUNT_METRIC);
        }

        return detectedLang;
    }

    /**
     * Converts the given file into UTF-8 encoding.
     *
     * @param file the input file to be converted
     * @param addBOM add a BOM to beginning of the file according to UTF-8
     * @param tempDir temp directory where intermediate pieces are written to or read from
     * @param metricsWriter for metric collection.
     * @throws IOException on read/write errors.
     */
    private static void convertToUtf8(File file, boolean addBOM, String tempDir, MetricsWriter metricsWriter) throws IOException {
        String charSetFound = detectCharset(file);
        String inputFileExt = FilenameUtils.getExtension(file.getAbsolutePath());

        if (charSetFound != null) {
            // Lets check if the char set of the file is UTF-8 and if so, don't
            // bother to re-encode the file
            if (!charSetFound.equals(UTF8_CHARSET.displayName())) {
                byte[] bom = null;
                if (addBOM) {
                    bom = UTF8_BOM;
                }
                LOG.debug("Found charset for the file " + file.getAbsolutePath() + " as " + charSetFound
                        + ". Converting to UTF-8");
                transcodeFile(file, Charset.forName(charSetFound), UTF8_CHARSET, bom, tempDir);
                // Punctuation is removed from the charset for the metric name. For example,
                // "ISO-8859-1" becomes "ISO88591" and "windows-1252" becomes "windows1252".
                metricsWriter.addMetric("convert", stripNonAlphanumeric(charSetFound), 1L, inputFileExt, MetricType.COUNT_METRIC);
            } else {
                LOG.debug("Char-set found is already UTF-8. Hence, ignoring conversion to UTF-8");
                metricsWriter.addMetric("alreadyUTF8Data", null, 1L, inputFileExt, MetricType.COUNT_METRIC);
            }
        } else {
            // If the charset of the document can not be found we just
            // assume that the given document is UTF-8
            LOG.debug("Charset for input document could not be found. Hence, assuming it as UTF-8");
            // The file is left unchanged here. It is read as UTF-8 afterwards regardless of its
            // real encoding.
            metricsWriter.addMetric("langPrediction", "sourceCharSetNotFound", 1L, inputFileExt, MetricType.COUNT_METRIC);
        }
    }

    /**
     * Transcode the file with the source and target character set.
     *
     * @param file the file that has to be transcoded.
     * @param sourceCharset the source charset for the file.
     * @param targetCharset the target charse for the file.
     * @param bom The BOM to be placed at the beginning of the file
     * @param tempDir temp directory where intermediate pieces are written to or read from
     * @throws IOException on read/write errors.
     */
    private static void transcodeFile(File file, Charset sourceCharset, Charset targetCharset, byte[] bom, String tempDir)
            throws IOException {
        File tempFile = File.createTempFile(FilenameUtils.getBaseName(file.getAbsolutePath()), ".tmphtml",
                new File(tempDir));
        int capacity = 1024;
        BufferedWriter writer = null;
        BufferedReader reader = null;
        PushbackInputStream streamWithoutBOM = null;
        FileOutputStream outStream = null;
        try {
            if (bom != null) {
                // First copy the bom, then copy the main content
                streamWithoutBOM = openWithoutBom(file);
                // A null return means no leading bytes were consumed, so the file is simply
                // reopened from the start.
                if (streamWithoutBOM == null) {
                    reader = new BufferedReader(new InputStreamReader(new FileInputStream(file), sourceCharset));
                } else {
                    reader = new BufferedReader(new InputStreamReader(streamWithoutBOM, sourceCharset));
                }
                outStream = new FileOutputStream(tempFile);
                // The BOM is written as raw bytes before the encoding writer wraps the stream, so
                // it appears exactly once, at offset 0.
                outStream.write(bom);
                writer = new BufferedWriter(new OutputStreamWriter(outStream, targetCharset));
            } else {
                reader = new BufferedReader(new InputStreamReader(new FileInputStream(file), sourceCharset));
                writer = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(tempFile), targetCharset));
            }

            char[] buffer = new char[capacity];
            int read;
            // The read count bounds the write, so a short final read does not copy stale
            // characters from earlier iterations.
            while ((read = reader.read(buffer)) != -1) {
                writer.write(buffer, 0, read);
                buffer = new char[capacity];
            }
        } catch (IOException e) {
            throw new IOException("Read/write with given encodings failed", e);
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e) {
                    LOG.debug("Closing the reader stream failed", e);
                }
            }
            if (writer != null) {
                try {
                    writer.close();
                } catch (IOException e) {
                    LOG.debug("Closing the writer stream failed", e);
                }
            }

            if (streamWithoutBOM != null) {
                try {
                    streamWithoutBOM.close();
                } catch (IOException e) {
                    LOG.debug("Closing the file Input stream failed", e);
                }
            }

            if (outStream != null) {
                try {
                    outStream.close();
                } catch (IOException e) {
                    LOG.debug("Closing the file Output stream failed", e);
                }
            }
        }

        // The transcoded content replaces the original file in place. Callers keep using the same
        // File, now UTF-8 encoded.
        FileUtils.copyFile(tempFile, file);
        FileUtils.deleteQuietly(tempFile);
    }

    /**
     * Returns a stream from the original file without a BOM.
     *
     * @param file whose content and input stream need to be obtained
     * @return PushbackInputStream with BOM removed, or null if no leading bytes
     *         were skipped and all four read bytes would have to be pushed back.
     * @throws IOException on read/write errors.
     */
    private static PushbackInputStream openWithoutBom(File file) throws IOException {
        PushbackInputStream inputStream = null;
        // Four bytes is the longest marker checked, which is the UTF-32 BOM.
        byte bom[] = new byte[4]; // largest BOM markers
        int unread = 0;
        boolean closeStream = false;
        int bytesRead;
        try {
            // Read the leading bytes; those not belonging to a BOM are pushed back
            inputStream = new PushbackInputStream(new FileInputStream(file), bom.length);
            // The read may return fewer than 4 bytes for short files, or -1 for empty ones.
            // Unchecked positions then keep their initial zero values.
            bytesRead = inputStream.read(bom, 0, bom.length);

            // Check for BOM marker
            if (bom[0] == (byte) 0x00 && bom[1] == (byte) 0x00 && bom[2] == (byte) 0xFE
                    && bom[3] == (byte) 0xFF) { // UTF-32, big-endian
                // "unread" is the number of bytes read that lie after the marker and must be
                // returned to the stream. For example, a UTF-8 BOM with 4 bytes read gives 4 - 3 =
                // 1, so only bom[3] is pushed back.
                unread = bytesRead - 4;
            } else if (bom[0] == (byte) 0xFF && bom[1] == (byte) 0xFE && bom[2] == (byte) 0x00
                    && bom[3] == (byte) 0x00) { // UTF-32,
                                               // little-endian
                unread = bytesRead - 4;
            } else if (bom[0] == (byte) 0xEF && bom[1] == (byte) 0xBB && bom[2] == (byte) 0xBF) { // UTF-8
                unread = bytesRead - 3;
            } else if (bom[0] == (byte) 0xFE && bom[1] == (byte) 0xFF) { // UTF-16,
                                                                          // big-endian
                unread = bytesRead - 2;
            } else if (bom[0] == (byte) 0xFF && bom[1] == (byte) 0xFE) { // UTF-16,
                                                                          // little-endian
                unread = bytesRead - 2;
            } else if (bom[0] == (byte) 0x00 && bom[1] == (byte) 0x00 && bom[2] == (byte) 0x00
                    && bom[3] == (byte) 0x3C) { // '<' in UTF-32, big-endian
                unread = bytesRead - 4;
            } else if (bom[0] == (byte) 0x3C && bom[1] == (byte) 0x00 && bom[2] == (byte) 0x00
                    && bom[3] == (byte) 0x00) { // '<' in UTF-32, little-endian
                unread = bytesRead - 4;
            } else { // No BOM found
                unread = bytesRead;
            }
            // Unread back the extra bytes
            if (unread == bom.length) {
                closeStream = true;
            } else {
                // The pushed-back bytes are the tail of the array, starting at bytesRead - unread,
                // so they are re-read in their original order.
                inputStream.unread(bom, bytesRead - unread, unread);
            }
        } catch (IOException e) {
            throw new IOException("Reading the bom failed", e);
        } finally {
            if (closeStream) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                    LOG.debug("Error closing stream", e);
                }
            }
        }
        return closeStream ? null : inputStream;
    }

    /**
     * Strips non-alpha numeric characters in a String
     *
     * @param inputStr the string to strip
     * @return alpha numeric characters only
     */
    private static String stripNonAlphanumeric(String inputStr) {
        StringBuilder builder = new StringBuilder();
        // Character.isLetterOrDigit accepts Unicode letters and digits, not just ASCII. For
        // example, "UTF-16BE" becomes "UTF16BE". An empty input yields "".
        for (char currentChar : inputStr.toCharArray()) {
            if (Character.isLetterOrDigit(currentChar)) {
                builder.append(currentChar);
            }
        }

        return builder.toString();
    }

}
