/*
 * Works out the character encoding of one file, fixed at construction, from four sources: the
 * detector chain in detectBomEncoding, a `<?xml encoding>` declaration, a `<meta charset>`
 * declaration and ICU4J's CharsetDetector guess. Each detect method stores what it finds in an
 * instance field. detectEncoding runs the BOM, declaration and ICU steps in that order and then
 * prefers the XML value, then meta, then BOM, then ICU, falling back to UTF-8. detectCssEncoding
 * uses only the BOM and ICU steps, and the getters report whatever earlier calls stored.
 */
package com.amazon.css.encoding;

import com.ibm.icu.text.CharsetDetector;
import com.ibm.icu.text.CharsetMatch;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URL;
import java.nio.charset.Charset;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.io.IOUtils;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import com.amazon.css.exception.CssException;

/**Class to detect the various encoding values present in the file. We have a function to find the
 * encoding defined inside the html, xml and css files. The functions also detect the BOM encoding and ICU4J encoding.
 * The program will print out the various encoding if found in log at info level.**/

public class EncodingDetector {

    private static final Logger LOG = LogManager.getLogger(EncodingDetector.class);

    /**
     * Captures the value after `charset=`, with an optional quote before it, and ignores case; for
     * `<meta charset="utf-8">` group 1 is `utf-8`. Characters outside letters, digits and `_.:-`
     * end the captured value.
     */
    static final Pattern CHARSET_META_PATTERN = Pattern.compile("charset\\s*=\\s*['\"]?\\s*([a-zA-Z0-9_.:-]+)\\s*[\"'\\s>]?", Pattern.CASE_INSENSITIVE);
    /**
     * Same shape for XML declarations; for `<?xml version="1.0" encoding="iso-8859-1"?>` group 1
     * is `iso-8859-1`.
     */
    static final Pattern XML_ENCODING_PATTERN = Pattern.compile("encoding\\s*=\\s*['\"]?\\s*([a-zA-Z0-9_.:-]+)\\s*[\"'\\s]?", Pattern.CASE_INSENSITIVE);

    public static final Charset UTF_8 = Charset.forName("UTF-8");
    /**
     * UTF-8 is both the charset used to read declarations when no BOM is found and the final
     * fallback name.
     */
    static final Charset DEFAULT_CHARSET = UTF_8;

    /**
     * The file is set once by the constructor. The four encoding fields start null and are only
     * ever assigned by the detect methods, never reset, so repeating detection on one instance
     * keeps earlier values wherever nothing new is found.
     */
    private File file = null;
    private String bomEncoding = null;
    private String xmlEncoding = null;
    private String htmlEncoding = null;
    private String icu4jEncoding = null;

    /**
     * Keys of the map returned by getAllEncodings.
     */
    public static String HTML_ENCODING_KEY = "htmlencoding";
    public static String XML_ENCODING_KEY = "xmlencoding";
    public static String BOM_ENCODING_KEY = "bomencoding";
    public static String ICU4J_ENCODING_KEY = "icu4jencoding";

    /**
     * Constructor for EncodingDetector
     * @param file the file to examine
     */
    public EncodingDetector (File file) throws CssException {
        // isFile is false for directories and for paths that do not exist, so only an existing
        // regular file is accepted. The message carries its path, or "null".
        if (file == null || !file.isFile() ) {
            throw new CssException("The arguments passed to the EncodeFinder are invalid " + (file == null ? null : file.getPath()));
        }
        this.file = file;
    }

    /**Function to detect the BOM encoding that is present inside the bytestream of the file**/
    public Charset detectBomEncoding() throws IOException {
        // Builds a detector and registers three detectors on it before asking it about the file's
        // URL.
        b.a.a.a.e_2 detector = b.a.a.a.e_2.a();

        //adding the detectors
        detector.a(new b.a.a.a.c_2());
        detector.a(b.a.a.a.k.a());
        detector.a(b.a.a.a.a_2.a());

        //getting the URL from the file object detected
        URL url = file.toURI().toURL();
        // A null result and a charset named "void" are both treated as nothing found. Only a real
        // result is logged and stored in bomEncoding.
        Charset charset = detector.a(url);
        if(charset == null) {
            return null;
        } else if(charset.name().equals("void")) {
            return null;
        } else {
            LOG.info("Encoding value detected using BOM: " + charset.toString() + " Filename: " + this.file);
            bomEncoding = charset.toString();
            return charset;
        }
    }

    /**Function to extract regex pattern from the line**/
    static String extractGroup(Pattern pattern, String line)
    {
        String patternString = null;
        Matcher matcher = pattern.matcher(line);
        // Only the first match in the line counts. Its group 1 is trimmed, and null is returned
        // when the pattern does not match at all.
        if (matcher.find()) {
            patternString = matcher.group(1);
        }
        return patternString != null ? patternString.trim() : null;
    }

    /**Function to read the meta tag or xml tag for encoding details**/
    public String readDeclaredEncoding(Charset charset) {
        String line = "";
        int lineNumber = 0;
        BufferedReader br = null;
        String found = null;
        try {

            // Decodes with the charset the caller passes in. The finally block closes the reader,
            // and a failure to close is only logged.
            br = new BufferedReader(new InputStreamReader(new FileInputStream(this.file), charset));
            while ((line = br.readLine()) != null) {
                line = line.toLowerCase();
                Pattern pattern = null;
                boolean sawMeta = false;
                boolean sawXml = false;
                // A line holding both `<meta` and `charset` is read with the meta pattern; the XML
                // pattern is tried only when that test fails.
                if(line.indexOf("<meta") != -1 && line.indexOf("charset") != -1) {
                    pattern = CHARSET_META_PATTERN;
                    sawMeta = true;
                } else if(line.indexOf("<?xml") != -1 && line.indexOf("encoding") != -1) {
                    pattern = XML_ENCODING_PATTERN;
                    sawXml = true;
                }
                if (pattern != null) {
                    found = extractGroup(pattern, line);
                    // An XML declaration is recorded and scanning continues, so a later meta tag
                    // overwrites found and becomes the returned value. A meta match ends the scan
                    // at once.
                    if(sawXml == true) {
                        LOG.info("Encoding value detected using <?xml encoding= > Tag: " + found + " Filename: " + this.file);
                        xmlEncoding = found;
                    }
                    if(sawMeta == true) {
                        LOG.info("Encoding value detected using <meta charset= > Tag: " + found + " Filename: " + this.file);
                        htmlEncoding = found;
                        break;
                    }
                }
                //Reading the first 51 lines only
                if(lineNumber++ == 50) {
                    break;
                }
            }
        } catch(IOException ex) {
            LOG.warn("Encountered IOException while getting the defined encoding in the file",ex);
            return null;
        } finally {
            if(br != null) {
              try {
                br.close();
              } catch (IOException ex) {
                LOG.warn("Closing the reader stream failed!", ex);
              }
            }
        }

        // The fields keep the raw lowercased text, while the return value is canonicalised through
        // Charset.forName. For example "utf8" comes back as "UTF-8", and an illegal or unsupported
        // name returns null.
        if (found == null) {
            return null;
        }
        Charset charsetRead = null;
        try {
            charsetRead = Charset.forName(found);
        } catch(Exception ex) {
            LOG.warn("Invalid charset name " + found,ex);
            return null;
        }
        return charsetRead.name();
    }

    /**Function to detect encoding by the icu4j**/
    public String detectIcuEncoding() throws IOException {
        String result = null;
        FileInputStream fis = null;

        try {
            fis = new FileInputStream(this.file);
            // CharsetDetector.setText(InputStream) needs a stream that supports mark and reset,
            // which the buffered wrapper provides. The file stream is closed quietly in the
            // finally block.
            BufferedInputStream bis = new BufferedInputStream(fis);
            CharsetDetector detectUTF = new CharsetDetector();
            detectUTF.setText(bis);
            CharsetMatch match = detectUTF.detect();
            result = match.getName();
            // A null name or the name "void" counts as no guess. Only a real name is logged and
            // stored in icu4jEncoding.
            if(result == null) {
                return null;
            } else if(result.equals("void")) {
                return null;
            } else {
                LOG.info("Encoding value detected using ICU4J: " + result + "Filename: " + this.file);
                icu4jEncoding = result;
                return result;
            }
        } catch (IOException e) {
            // propagate the exception upwards
            // and let them decide what to do about it
            throw e;
          } finally {
            IOUtils.closeQuietly(fis);
          }
    }

    /**
     * Only the first two arguments are compared, trimmed and ignoring case, so " UTF-8" and
     * "utf-8" match. If either is null the result is true, so a missing value never counts as a
     * conflict.
     */
    public static boolean encodingsMatch(String encoding1, String encoding2, String encoding3, String encoding4) {
        if(encoding1 != null && encoding2 != null) {
            if(encoding1.trim().compareToIgnoreCase(encoding2.trim()) == 0) {
                return true;
            } else {
                return false;
            }
        } else {
            //nothing to compare when either value is missing
            return true;
        }

    }

    /**Calling the function to get the encoding values found by different methods.
     * Also checking that the meta and xml encodings match.
     * Then returning the xml encoding defined as first priority
     * Then the meta tag value
     * Then bom encoding
     * And finally the encoding found by icu4j**/
    public String detectEncoding() {
        try {
            Charset bom = detectBomEncoding();
            if(bom == null) {
                // The UTF-8 default is used only to decode the file for the declaration scan.
                // bomEncoding stays null, so the BOM step cannot win the priority order below.
                bom = DEFAULT_CHARSET;
            }
            Charset reader = bom;
            // The return value is ignored: this call is made for its side effect of filling
            // xmlEncoding and htmlEncoding.
            readDeclaredEncoding(reader);
            detectIcuEncoding();
            if(encodingsMatch(htmlEncoding, xmlEncoding, bomEncoding, icu4jEncoding) == false) {
                LOG.warn("The encodings defined in the meta and xml did not match");
            }
            // Declared names are used only if this JVM supports them and are returned as raw
            // lowercase text, for example "iso-8859-1". The BOM and ICU values are returned
            // without that check.
            if(this.xmlEncoding != null && isKnownCharset(this.xmlEncoding)) {
                LOG.info("Using the encoding found in xml Tag for HTML file " + this.file + " and the value is " + xmlEncoding);
                return this.xmlEncoding;
            } else if(this.htmlEncoding != null && isKnownCharset(this.htmlEncoding)) {
                LOG.info("Using the encoding found in meta Tag for HTML file " + this.file + " and the value is " + htmlEncoding);
                return this.htmlEncoding;
            } else if (this.bomEncoding != null ) {
                LOG.info("Using the encoding found in BOM for HTML file " + this.file + " and the value is " + bomEncoding);
                return this.bomEncoding;
            } else if (this.icu4jEncoding != null ) {
                LOG.info("Using the encoding found by ICU4J for HTML file " + this.file + " and the value is " + icu4jEncoding);
                return this.icu4jEncoding;
            }
        } catch (IOException ex) {
            LOG.warn("Encountered IO Exception while detecting the encoding of the file",ex);
        }
        // Reached when no source produced a value or an IOException stopped detection.
        LOG.warn("Not able to find the encoding for file " + this.file + " , assuming utf-8");
        return DEFAULT_CHARSET.name();
    }

    private static boolean isKnownCharset(String name) {
        try {
            // Charset.isSupported throws IllegalArgumentException for null and
            // IllegalCharsetNameException, a subclass of it, for a malformed name. Both cases
            // become false here.
            return Charset.isSupported(name);
        } catch (IllegalArgumentException ex) {
            LOG.warn("Invalid charset name " + name, ex);
            return false;
        }
    }

    /**Function to detect CSS file encoding.
     * We first check for BOM and then by ICU4j**/
    public String detectCssEncoding() {
        // Unlike detectEncoding, this returns the first hit rather than comparing sources, and it
        // skips ICU entirely when the BOM step finds something.
        try {
            Charset bom = detectBomEncoding();
            if(bom != null) {
                LOG.info("Encoding found for CSS file " + this.file + " is " + bom.name() + " and it is defined in BOM");
                return bom.name();
            }
            String encoding = detectIcuEncoding();
            if(encoding != null) {
                LOG.info("Encoding found for CSS file " + this.file + " is " + encoding + " and it is found using ICU4J");
                return encoding;
            }
        } catch (IOException ex) {
            LOG.warn("Encountered IO Exception while detecting the encoding of the file",ex);
        }
        LOG.warn("Not able to find the encoding for file " + this.file + " , assuming utf-8");
        return DEFAULT_CHARSET.name();
    }

    public String getHtmlEncoding() {
        return htmlEncoding;
    }

    public String getXmlEncoding() {
        return xmlEncoding;
    }

    public String getBomEncoding() {
        return bomEncoding;
    }

    public String getIcu4jEncoding() {
        return icu4jEncoding;
    }

    public  Map<String, String> getAllEncodings() {
        // A new map is built on each call with all four keys always present. A value is null for
        // any source that has not produced a result.
        Map<String, String> allEncodings = new HashMap<String, String>();
        allEncodings.put(HTML_ENCODING_KEY, htmlEncoding);
        allEncodings.put(XML_ENCODING_KEY, xmlEncoding);
        allEncodings.put(BOM_ENCODING_KEY, bomEncoding);
        allEncodings.put(ICU4J_ENCODING_KEY, icu4jEncoding);
        return allEncodings;
    }
}
