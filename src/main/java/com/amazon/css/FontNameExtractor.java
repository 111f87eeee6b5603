package com.amazon.css;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.nio.channels.FileChannel;

import org.apache.commons.io.IOUtils;
import org.apache.logging.log4j.LogManager;

public class FontNameExtractor {

    final static boolean DEBUG = false;
    /**
     * Labels indexed by name ID 0 through 14; higher IDs are written as plain numbers.
     */
    final static String[] NAME_IDS = { "Copyright", "FamilyName",
        "SubfamilyName", "UniqueID", "FullFontName", "Version", "PSName",
        "Trademark", "Manufacturer", "Designer", "Description",
        "URL of Vendor", "URL of Designer", "License Description",
        "License Info URL" };
    /**
     * Byte size of the naming header (format, count, string offset), which is where the first name
     * record starts.
     */
    private static final int HEADER_SIZE = 6;
    /**
     * The sfnt version values getPostScriptName accepts; any other version returns
     * UNKNOWN_FORMAT_LABEL.
     */
    private static final int TRUE_TYPE_VERSION = 0x00010000;
    private static final int OTTO_TAG = 1330926671;
    private static final String UNKNOWN_FORMAT_LABEL = "UNKNOWN_FORMAT";
    
    public static void main(String[] args) {

        if (args.length != 1) {
            System.out.println("Usage: GetFontName fontFileName");
            return;
        }

        String xml = dumpNameTableXml(args[0]);

        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(args[0] + ".xml");
            fos.write(xml.getBytes("UTF-8"));
            fos.close();
        } catch (Exception e) {
        } finally {
            IOUtils.closeQuietly(fos);
        }

        String ps_name = getPostScriptName(new File(args[0]));
        System.out.println("post script name: " + ps_name);
    }

    /**
     * Decodes length bytes as ISO-8859-1, one char per byte, and returns null if reading or
     * decoding throws.
     */
    private static String readAsciiString(InputStream fin, int length) {

        String sName = null;
        try {
            byte[] buf = new byte[length];
            fin.read(buf, 0, length);
            sName = new String(buf, 0, length, "ISO-8859-1");
        } catch (Exception e) {
        }
        return sName;
    }

    /**
     * Decodes length bytes as UTF-16BE, two bytes per char, so 10 bytes give 5 chars. Returns null
     * on failure.
     */
    private static String readUtf16String(InputStream fin, int length) {
        String sName = null;
        try {
            byte[] buf = new byte[length];
            fin.read(buf, 0, length);
            sName = new String(buf, 0, length, "UTF-16BE");
        } catch (Exception e) {
        }
        return sName;
    }

    /**
     * Builds a big-endian 32-bit value from four single-byte reads, first byte highest.
     */
    private static int readInt32(InputStream fin) throws Exception {

        return ((fin.read() << 24) | (fin.read() << 16) | (fin.read() << 8) | (fin
                .read()));
    }

    private static int readUInt16(InputStream fin) throws Exception {
        return ((fin.read() << 8) | (fin.read()));
    }

    /**
     * Reads a four-byte tag, uppercased and trimmed of padding and the zero fifth byte, so "name"
     * becomes "NAME".
     */
    private static String readTag(InputStream fin) throws Exception {

        String tagName;
        byte[] buf = new byte[5];
        fin.read(buf, 0, 4);
        buf[4] = 0;
        tagName = new String(buf);

        return tagName.toUpperCase().trim();
    }

    /**
     * Returns XML for all name records. The result is an empty string when the file can't be
     * opened, lists 64 or more tables, has no NAME table, uses a naming format other than 0, or
     * throws midway; exceptions are printed to standard output.
     */
    public static String dumpNameTableXml(String fontName) {

        FileInputStream fin = null;

        int numTables;
        int tableOffset = 0;
        String tagName;

        String xml = "";

        do {
            try {

                StringBuffer sbXml = new StringBuffer();
                fin = new FileInputStream(fontName);
                // The channel shares its position with fin, so each fc.position call moves where
                // the next fin read starts.
                FileChannel fc = fin.getChannel();
                if (fin == null)
                    break;

                readInt32(fin);

                numTables = readUInt16(fin);

                if (numTables >= 64) {
                    break;
                }

                // skip searchRange, entrySelector and rangeShift
                fin.skip(6);

                int nIndex = 0;
                // Each directory record holds tag, checksum, offset and length. The loop stops on
                // the NAME record, leaving tableOffset pointing at that table; the length is read
                // and discarded.
                for (nIndex = 0; nIndex < numTables; nIndex++) {
                    tagName = readTag(fin);

                    // skip the checksum
                    fin.skip(4);
                    tableOffset = readInt32(fin);
                    readInt32(fin);

                    if (0 == tagName.compareTo("NAME")) {
                        break;
                    }
                }

                // nIndex reaches numTables only when no NAME tag was seen, so nothing is rendered.
                if (!(nIndex < numTables)) {
                    break;
                }

                int nameCount;
                int stringOffset;
                int nameId;
                int nameLen;
                int nameOffset;
                int nPlatform;
                int nEncoding;
                int nLang;
                String strName;

                int nOffset = HEADER_SIZE;
                sbXml.append("<xml>");

                fc.position(tableOffset);

                // Only naming format 0 is handled; any other format leaves the result empty.
                int nFtRet = readUInt16(fin);
                if (nFtRet == 0) {
                    nameCount = readUInt16(fin);
                    stringOffset = readUInt16(fin);

                    // Record n starts at tableOffset + 6 + 12n, e.g. the third at +30. The
                    // position is reset for every record because the previous string read moved
                    // it.
                    for (int n = 0; n < nameCount; n++) {
                        fc.position(tableOffset + nOffset);
                        nPlatform = readUInt16(fin);
                        nEncoding = readUInt16(fin);
                        nLang = readUInt16(fin);
                        nameId = readUInt16(fin);
                        nameLen = readUInt16(fin);
                        nameOffset = readUInt16(fin);
                        strName = "";

                        // String data is addressed from the storage area, at tableOffset +
                        // stringOffset + nameOffset.
                        fc.position(tableOffset + stringOffset + nameOffset);
                        // Records in any other platform/encoding pair still produce an element,
                        // with an empty name.
                        if (nPlatform == 1) {
                            if (nEncoding == 0) {
                                strName = readAsciiString(fin, nameLen);
                            }
                        } else if (nPlatform == 3) {
                            if (nEncoding == 1) {
                                strName = readUtf16String(fin, nameLen);
                            }
                        }

                        sbXml.append("<platform id=\""+ nPlatform + "\" spid=\""+ nEncoding +"\">"); 
                        sbXml.append("<lang>"+ nLang + "</lang>");
                       
                        // IDs from 0 to 14 get a label from NAME_IDS, e.g. ID 6 prints PSName;
                        // larger IDs print as numbers.
                        if (nameId < NAME_IDS.length) {
                          sbXml.append("<nameID>" + NAME_IDS[nameId]+"</nameID>");
                        } else {
                          sbXml.append("<nameID>" + nameId +"</nameID>");
                        }

                        sbXml.append("<name>" + strName + "</name>");
                        sbXml.append("</platform>");

                        nOffset += 12;
                    }

                    sbXml.append("</xml>");
                    xml = sbXml.toString();
                }

                fin.close();
            } catch (Exception ex) {
                System.out.println("Exception: " + ex);
            } finally {
                IOUtils.closeQuietly(fin);
            }
        } while (false);

        return xml;
    }
    
    
    /**
     * Returns the first decodable name with ID 6. It returns UNKNOWN_FORMAT_LABEL for an
     * unrecognised sfnt version. It returns an empty string for 64 or more tables, no NAME table,
     * a non-zero format, no matching record, or an exception, which is logged.
     */
    public static String getPostScriptName(File fontFile) {

        FileInputStream fin = null;

        int version;
        int numTables;
        String postScriptName = "";
        int tableOffset = 0;
        String tagName;

        do {
            try {

                fin = new FileInputStream(fontFile);
                if (fin == null)
                    break;

                version = readInt32(fin);

                // The version is the file's first four bytes; the check runs before any table is
                // read.
                if(TRUE_TYPE_VERSION != version && OTTO_TAG != version) {
                    LogManager.getLogger(FontNameExtractor.class).error("NOT OPEN TYPE FONT?");
                    return UNKNOWN_FORMAT_LABEL ;
                }
                
                numTables = readUInt16(fin);

                if (numTables >= 64) {
                    break;
                }

                // skip searchRange, entrySelector and rangeShift
                fin.skip(6);

                // Set only on a NAME match, so an exhausted loop leaves it false and ends with an
                // empty result.
                boolean found = false;
                for (int nIndex = 0; nIndex < numTables; nIndex++) {
                    tagName = readTag(fin);

                    // skip the checksum
                    fin.skip(4);
                    tableOffset = readInt32(fin);
                    readInt32(fin);

                    if (0 == tagName.compareTo("NAME")) {
                        found = true;
                        break;
                    }
                }

                if (!found) {
                    break;
                }

                int nameCount;
                int stringOffset;
                int nameId;
                int nameLen;
                int nameOffset;
                int nPlatform;
                int nEncoding;
                String strName;

                FileChannel fc = fin.getChannel();

                fc.position(tableOffset);

                int nFtRet = readUInt16(fin);
                if (nFtRet == 0) {
                    nameCount = readUInt16(fin);
                    stringOffset = readUInt16(fin);

                    int nOffset = HEADER_SIZE;
                    for (int n = 0; n < nameCount; n++) {
                        fc.position(tableOffset + nOffset);
                        nPlatform = readUInt16(fin);
                        nEncoding = readUInt16(fin);
                        // Language ID, read only to advance past it.
                        readUInt16(fin);
                        nameId = readUInt16(fin);
                        nameLen = readUInt16(fin);
                        nameOffset = readUInt16(fin);
                        strName = null;

                        fc.position(tableOffset + stringOffset + nameOffset);
                        if (nPlatform == 1) {
                            if (nEncoding == 0) {
                                strName = readAsciiString(fin, nameLen);
                            }
                        } else if (nPlatform == 3) {
                            if (nEncoding == 1) {
                                strName = readUtf16String(fin, nameLen);
                            }
                        }

                        // "PostScript Name" id: 0x6
                        if (nameId == 6 && (strName != null)) {
                            // An ID 6 record in an undecoded platform/encoding leaves strName
                            // null, so the search moves on to later records.
                            postScriptName = strName;
                            break;
                        }
                        // Advances to the next 12-byte record.
                        nOffset += 12;
                    }
                }

                fin.close();
            } catch (Exception e) {
                LogManager.getLogger(FontNameExtractor.class).error(
                    "Exception when get font name", e);
                return postScriptName;
            } finally {
                IOUtils.closeQuietly(fin);
            }
        } while (false);

        return postScriptName;
    }
}
