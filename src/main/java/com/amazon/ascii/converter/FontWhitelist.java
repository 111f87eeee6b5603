/*
 * Inspects font bytes with the sfntly library to build a content fingerprint and to decide whether
 * a font should be accepted. fingerprint sorts the font into CFF-based or glyf/loca-based, gathers
 * the raw bytes of its format 0 and format 4 cmap subtables and then its outline tables, joins
 * them in that order and hashes the result with the one MessageDigest made in the constructor.
 * isWhitelisted accepts a font whose name table text contains a listed source string; otherwise it
 * falls back to isEnglishFont, which reloads the file from disk through java.awt.Font and applies
 * coverage and glyph width checks. hasKnownScript counts cmap codepoints by ICU script.
 */
package com.amazon.ascii.converter;

import com.google.typography.font.sfntly.FontFactory;
import com.google.typography.font.sfntly.Tag;
import com.google.typography.font.sfntly.table.Table;
import com.google.typography.font.sfntly.table.core.CMap;
import com.google.typography.font.sfntly.table.core.CMapTable;
import com.google.typography.font.sfntly.table.core.NameTable;
import com.google.typography.font.sfntly.table.truetype.GlyphTable;
import com.google.typography.font.sfntly.table.truetype.LocaTable;
import com.ibm.icu.lang.UScript;

import com.amazon.error.LogShortcuts;
import com.amazon.conversion.errors.MessageCode;
import com.amazon.font.config.FontConverterConfig;

import lombok.NonNull;

import java.awt.Font;
import java.awt.FontFormatException;
import java.awt.Graphics2D;
import java.awt.font.FontRenderContext;
import java.awt.font.GlyphVector;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class FontWhitelist {
    private static final int HEX_RADIX = 16;
    /**
     * Width that toHex pads its output to, so every fingerprint string has the same length.
     */
    private static final int DIGEST_HEX_LENGTH = 32;
    private static final int TABLE_COUNT = 4;
    private static final String DIGEST_ALGORITHM = "";
    private static final int LATIN_CODEPOINT_THRESHOLD = 108;
    private static final int SECOND_CODEPOINT_THRESHOLD = 96;
    /**
     * Fraction of the width comparisons in isEnglishFont that must pass for a Latin-covering font
     * to be accepted as English.
     */
    private static final float ENGLISH_GLYPH_RATIO = 0.85f;
    /**
     * Substrings searched for in the lowercased name table text by isWhitelisted; the first one
     * found accepts the font at once.
     */
    private static final String[] WHITELIST_SOURCES = {"",
            "",
            "",
            "",
            "",
            "",
            "",
            "",
            "",
            "",
            "",
            ""};
    /**
     * Inclusive codepoint ranges that isEnglishFont probes one by one with Font.canDisplay: 128
     * Devanagari, 128 Tamil, 96 ASCII and 6400 private use codepoints.
     */
    private static final int DEVANAGARI_START = 0x0900;
    private static final int DEVANAGARI_END = 0x097f;
    private static final int TAMIL_START = 0x0b80;
    private static final int TAMIL_END = 0x0bff;
    private static final int ASCII_START = 0x0020;
    private static final int ASCII_END = 0x007f;
    private static final int PRIVATE_USE_START = 0xe000;
    private static final int PRIVATE_USE_END = 0xf8ff;
    private static final String LIST_SEPARATOR = ",";
    private static final String EMPTY_DELIMITER = "";
    /**
     * Shared by every hashBytes call, which resets and updates this single object, so one
     * FontWhitelist should not fingerprint from several threads at once; stays null if the
     * constructor's lookup fails.
     */
    private MessageDigest digest = null;

    public FontWhitelist() {
        try {
            // An unknown algorithm is only logged, not thrown, so construction always succeeds
            // even when no digest is available.
            this.digest = MessageDigest.getInstance(DIGEST_ALGORITHM);
        } catch (NoSuchAlgorithmException exception) {
            LogShortcuts.log(MessageCode.YJ_ATU_CONVERTER_ALGORITHM_EXCEPTION);
        }
    }

    /**
     * Reset first so input left over from an interrupted earlier update cannot mix into this hash.
     */
    private byte[] hashBytes(byte[] b) {
        this.digest.reset();
        this.digest.update(b);
        return this.digest.digest();
    }

    private String toHex(byte[] b) {
        // Signum 1 reads the bytes as an unsigned magnitude, so a leading 0x80 byte gives no minus
        // sign; leading zero bytes drop out, e.g. {0x00, 0x0f} gives "f", which is why the result
        // is padded on the left.
        String result = new BigInteger(1, b).toString(HEX_RADIX);
        // pad on the left up to the full digest length
        while (result.length() < DIGEST_HEX_LENGTH) {
            result = "" + result;
        }
        return result;
    }

    /**
     * Returns the hex digest of the selected table bytes, or an empty string when sfntly throws
     * IOException while loading; problems found in tables are logged but still produce a hash.
     */
    public String fingerprint(@NonNull byte[] data, String fontFileLocation)  {
        FontFactory fontReader = FontFactory.getInstance();

        com.google.typography.font.sfntly.Font[] fontFiles = null;
        try {
            fontFiles = fontReader.loadFonts(data);

            // Only the first font is fingerprinted, so the other members of a font collection do
            // not affect the result.
            com.google.typography.font.sfntly.Font fontFile = fontFiles[0];

            CMapTable ttf_cmapTable = (CMapTable) fontFile.getTable(Tag.cmap);
            Table otf_cffTable = fontFile.getTable(Tag.CFF);
            GlyphTable ttf_glyfTable = (GlyphTable) fontFile.getTable(Tag.glyf);
            LocaTable ttf_locaTable = (LocaTable) fontFile.getTable(Tag.loca);
            // OTF needs a CFF table with neither glyf nor loca; TTF needs both glyf and loca with
            // no CFF; any other mix, such as glyf without loca or CFF alongside glyf, stays
            // UNKNOWN.
            FontType ft = FontType.UNKNOWN;
            if (otf_cffTable != null && ttf_glyfTable == null && ttf_locaTable == null) {
                ft = FontType.OTF;
            } else if (ttf_glyfTable != null
                    && ttf_locaTable != null
                    && otf_cffTable == null) {
                ft = FontType.TTF;
            }
            // UNKNOWN is only logged; processing goes on, so such a font is hashed from its cmap
            // bytes alone.
            if (ft == FontType.UNKNOWN) {
                FontConverterConfig.LOGGER.warn(MessageCode.YJ_ATU_FONT_PROCESSOR_MSG, "Font is corrupted with wrong combinations of tables or font is not supported. Font file location " + fontFileLocation);
                LogShortcuts.log(MessageCode.YJ_ATU_INVALID_FONT_FILE, new String[]{});
            }
            // Order in this list fixes the hash: cmap subtables in iterator order, then glyf
            // followed by loca, or CFF.
            List<byte[]> tableList = new ArrayList<>();
            boolean valid_cmap = false;
            if (ttf_cmapTable == null) {
                FontConverterConfig.LOGGER.warn(MessageCode.YJ_ATU_FONT_PROCESSOR_MSG, "Cmap table is null in font. Font file location " + fontFileLocation);
                LogShortcuts.log(MessageCode.YJ_ATU_INVALID_FONT_FILE, new String[]{});
            } else {

                Iterator<CMap> cmapIter = ttf_cmapTable.iterator();
                while (cmapIter.hasNext()) {
                    // Each subtable is wrapped in its own try so one that fails to read is logged
                    // and skipped while the rest still contribute.
                    try {
                        CMap cmapTable = cmapIter.next();

                        // Only format 0 and format 4 subtables are hashed; other formats, such as
                        // format 12, are left out of the fingerprint.
                        if (cmapTable.format() == 4 || cmapTable.format() == 0) {

                            byte[] arrayCmapTableC3 = null;
                            ByteArrayOutputStream byteStreamCmapTableC3 = new ByteArrayOutputStream();
                            cmapTable.readFontData().copyTo(byteStreamCmapTableC3);
                            arrayCmapTableC3 = byteStreamCmapTableC3.toByteArray();
                            tableList.add(arrayCmapTableC3);
                            valid_cmap = true;

                        }
                    } catch (Exception e) {

                        FontConverterConfig.LOGGER.warn(MessageCode.YJ_ATU_FONT_PROCESSOR_MSG, "Exception parsing cmap table " + e.getMessage() + ". Font file location " + fontFileLocation);
                    }
                }

            }

            // A font with no usable subtable is logged as invalid but still gets a hash of its
            // outline bytes, if any.
            if (!valid_cmap) {
                LogShortcuts.log(MessageCode.YJ_ATU_INVALID_FONT_FILE, new String[]{});
            }


            byte[] arrayTable_ttf_glyf = null;
            byte[] arrayTable_ttf_loca = null;
            byte[] arrayTable_otf_cff = null;

            // glyf and loca are copied as raw bytes, so any change to the outlines or their
            // offsets changes the fingerprint.
            if (ft == FontType.TTF) {
                ByteArrayOutputStream byteStreamTable_ttf_glyf = new ByteArrayOutputStream();
                ttf_glyfTable.readFontData().copyTo(byteStreamTable_ttf_glyf);
                arrayTable_ttf_glyf = byteStreamTable_ttf_glyf.toByteArray();
                tableList.add(arrayTable_ttf_glyf);

                ByteArrayOutputStream byteStreamTable_ttf_loca = new ByteArrayOutputStream();
                ttf_locaTable.readFontData().copyTo(byteStreamTable_ttf_loca);
                arrayTable_ttf_loca = byteStreamTable_ttf_loca.toByteArray();
                tableList.add(arrayTable_ttf_loca);
            }

            if (ft == FontType.OTF) {
                ByteArrayOutputStream byteStreamTable_otf_cff = new ByteArrayOutputStream();
                otf_cffTable.readFontData().copyTo(byteStreamTable_otf_cff);
                arrayTable_otf_cff = byteStreamTable_otf_cff.toByteArray();
                tableList.add(arrayTable_otf_cff);
            }

            byte[] concatTables = concatBlocks(tableList);

            byte[] hash_fingerprint = hashBytes(concatTables);

            return toHex(hash_fingerprint);
        } catch (IOException ioException) {
            // Load failures map to an empty string, which callers can tell apart from any padded
            // hex digest.
            LogShortcuts.log(MessageCode.YJ_ATU_INVALID_FONT_FILE, new String[]{});
            return "";
        }
    }

    /**
     * Joins the blocks end to end with no lengths or separators, e.g. blocks of 3 and 5 bytes give
     * 8 bytes, so only content and order matter to the hash; ByteArrayOutputStream.write throws no
     * IOException.
     */
    private byte[] concatBlocks(@NonNull List<byte[]> blocks) {
        ByteArrayOutputStream hostBuff = new ByteArrayOutputStream();
        for (byte[] b : blocks) {
            hostBuff.write(b, 0, b.length);
        }
        return hostBuff.toByteArray();
    }

    /**
     * Decides acceptance from the in-memory bytes first and only then reads the file at
     * fontFileLocation; returns false for an unsupported outline type or an IOException while
     * loading.
     */
    public boolean isWhitelisted(@NonNull byte[] data, @NonNull String fontFileLocation) {
        boolean isWhitelist = false;
        FontFactory fontReader = FontFactory.getInstance();

        com.google.typography.font.sfntly.Font[] fontFiles = null;
        try {
            fontFiles = fontReader.loadFonts(data);
            com.google.typography.font.sfntly.Font fontFile = fontFiles[0];
            FontType ft = FontType.UNKNOWN;
            // Unlike fingerprint, any CFF table means OTF here even if glyf or loca are also
            // present, and TTF also requires a cmap table.
            if (fontFile.hasTable(Tag.CFF)) {
                ft = FontType.OTF;
            } else if (fontFile.hasTable(Tag.cmap)
                    && fontFile.hasTable(Tag.glyf)
                    && fontFile.hasTable(Tag.loca)) {
                ft = FontType.TTF;
            }
            if (ft == FontType.UNKNOWN) {
                FontConverterConfig.LOGGER.info(MessageCode.YJ_ASCII_TO_UNICODE_INFO_MSG, fontFileLocation + " is not whitelisted as font file other ttf and otf not supported.");
                return isWhitelist;
            }

            NameTable otf_nameTable = (NameTable) fontFile.getTable(Tag.name);

            Iterator names_iter = otf_nameTable.iterator();

            StringBuffer names = new StringBuffer();
            while (names_iter.hasNext()) {
                NameTable.NameEntry value = (NameTable.NameEntry) names_iter.next();
                // Each name entry's bytes are decoded as UTF-8, lowercased and appended with no
                // separator, so a source string could also match across the joint of two adjacent
                // entries.
                names.append(new String(value.nameAsBytes(), StandardCharsets.UTF_8).toLowerCase());
            }

            for (String whiteListSource : WHITELIST_SOURCES) {
                if (names.toString().contains(whiteListSource)) {
                    isWhitelist = true;
                    FontConverterConfig.LOGGER.info(MessageCode.YJ_ASCII_TO_UNICODE_INFO_MSG, fontFileLocation + " is whitelisted as it has whitelisted font source.");
                    return isWhitelist;
                }
            }

            // The fallback reads the font again from the file path, not from data, so the two must
            // describe the same font.
            isWhitelist = isEnglishFont(fontFileLocation);
        } catch (IOException ioException) {
            FontConverterConfig.LOGGER.info(MessageCode.YJ_ASCII_TO_UNICODE_INFO_MSG, fontFileLocation + " is not whitelisted as error occured while reading font file. " + ioException.getMessage());
            return isWhitelist;
        }
        return isWhitelist;
    }

    /**
     * Checks run in a fixed order: Latin coverage above 48 settles the answer either way;
     * otherwise Indic coverage above 54 accepts; otherwise the font is accepted when fewer than
     * half its glyph count maps into the private use area. Format or read errors give false.
     */
    private boolean isEnglishFont(String fontFileLocation) {
        File file = new File(fontFileLocation);
        try {
            Font font = Font.createFont(Font.TRUETYPE_FONT, new FileInputStream(file));
            int englishFontGlyphCount = 0;
            // Null transform means identity; no antialiasing and fractional metrics, so widths are
            // measured unrounded.
            FontRenderContext frc = new FontRenderContext(null, false, true);
            String[] testString = EMPTY_DELIMITER.split(LIST_SEPARATOR);

            int totalEnglishFontRuns = testString.length;
            int countLatin = 0;
            // The range covers 96 codepoints, so the test on countLatin that follows asks for more
            // than half of them to be displayable.
            for (int i = ASCII_START; i <= ASCII_END; i++) {
                if (font.canDisplay(i)) {
                    countLatin++;
                }
            }

            if (countLatin > 48) {
                // compare glyph widths of each pair "first-second"
                for (String str : testString) {
                    // Each entry must contain a '-' so testRun has two parts; the part after the
                    // dash is measured first.
                    String[] testRun = str.split("-");
                    BufferedImage img = new BufferedImage(100, 50, BufferedImage.TYPE_BYTE_INDEXED);
                    Graphics2D g2D = img.createGraphics();
                    g2D.setFont(font);
                    GlyphVector gv = font.createGlyphVector(frc, testRun[1].trim());
                    // Only the first glyph's bounds are used, so anything after the first
                    // character of each part does not count.
                    Rectangle2D consonantsOnlyBound = gv.getGlyphMetrics(0).getBounds2D();

                    gv = font.createGlyphVector(frc, testRun[0].trim());
                    Rectangle2D vowelsOnlyyBound = gv.getGlyphMetrics(0).getBounds2D();

                    double englishWidth = consonantsOnlyBound.getMaxX() - consonantsOnlyBound.getMinX();
                    double width = vowelsOnlyyBound.getMaxX() - vowelsOnlyyBound.getMinX();
                    // A comparison passes when the first part's glyph is at least as wide as the
                    // second's; equal widths also pass.
                    if (width - englishWidth >= 0) {
                        englishFontGlyphCount++;
                    } else {
                        FontConverterConfig.LOGGER.info(MessageCode.YJ_ASCII_TO_UNICODE_INFO_MSG, fontFileLocation + ": Unusual behaviour of glyph width for " + testRun[0] + " and " + testRun[1]);
                    }
                }

                // Pass count must reach the ratio of all entries, e.g. 20 entries need 20 * 0.85 =
                // 17 passes.
                if (englishFontGlyphCount >= totalEnglishFontRuns * ENGLISH_GLYPH_RATIO) {
                    FontConverterConfig.LOGGER.info(MessageCode.YJ_ASCII_TO_UNICODE_INFO_MSG, fontFileLocation + " is whitelisted as it is suspected to be English font.");
                    return true;
                } else {
                    FontConverterConfig.LOGGER.info(MessageCode.YJ_ASCII_TO_UNICODE_INFO_MSG, fontFileLocation + " is not whitelisted as it has English codepoints but not a English font.");
                    return false;
                }
            }

            // Devanagari and Tamil coverage are summed, so 55 displayable codepoints from either
            // block or both accept the font.
            int countIndic = 0;
            for (int i = DEVANAGARI_START; i <= DEVANAGARI_END; i++) {
                if (font.canDisplay(i)) {
                    countIndic++;
                }
            }
            for (int i = TAMIL_START; i <= TAMIL_END; i++) {
                if (font.canDisplay(i)) {
                    countIndic++;
                }
            }
            if (countIndic > 54) {
                FontConverterConfig.LOGGER.info(MessageCode.YJ_ASCII_TO_UNICODE_INFO_MSG, fontFileLocation + " is whitelisted as it is suspected to be Indic font.");
                return true;
            }

            int countPrivate = 0;

            for (int i = PRIVATE_USE_START; i <= PRIVATE_USE_END; i++) {
                if (font.canDisplay(i)) {
                    countPrivate++;
                }
            }
            // Integer division: 301 glyphs gives 150, so the font is accepted with at most 149
            // displayable private use codepoints and rejected at 150.
            if ((font.getNumGlyphs() / 2) > countPrivate) {
                FontConverterConfig.LOGGER.info(MessageCode.YJ_ASCII_TO_UNICODE_INFO_MSG, fontFileLocation + " is whitelisted as it is suspected to be Symbol font.");
                return true;
            }


            FontConverterConfig.LOGGER.info(MessageCode.YJ_ASCII_TO_UNICODE_INFO_MSG, fontFileLocation + " is not whitelisted as it is suspected to be in PUA or non English ornon Indic font");
            // Reached when the font shows little Latin or Indic coverage and at least half its
            // glyph count maps into the private use area.
            return false;
        } catch (FontFormatException fontException) {
            FontConverterConfig.LOGGER.info(MessageCode.YJ_ASCII_TO_UNICODE_INFO_MSG, fontFileLocation + " is not whitelisted as error occured whie reading font. " + fontException.getMessage());
        } catch (IOException ioException) {
            FontConverterConfig.LOGGER.info(MessageCode.YJ_ASCII_TO_UNICODE_INFO_MSG, fontFileLocation + " is not whitelisted as error occured during file read " + ioException.getMessage());
        }

        return false;
    }

    /**
     * Returns true when any codepoint in a format 0 or format 4 subtable belongs to one of the
     * five configured scripts; a codepoint listed in both such subtables is counted twice.
     */
    public boolean hasKnownScript(@NonNull byte[] data) {
        FontFactory fontReader = FontFactory.getInstance();

        CMapTable cmapTable;
        try {
            com.google.typography.font.sfntly.Font[] fontFiles = fontReader.loadFonts(data);
            com.google.typography.font.sfntly.Font fontFile = fontFiles[0];

            cmapTable = (CMapTable) fontFile.getTable(Tag.cmap);

            int devaCount = 0;
            int mlymCount = 0;
            int tamlCount = 0;
            int gujrCount = 0;
            int kanaCount = 0;
            int totCount = 0;

            Iterator<CMap> cmapIter = cmapTable.iterator();
            while (cmapIter.hasNext()) {
                try {
                    CMap cmapTable1 = cmapIter.next();

                    if (cmapTable1.format() == 4 || cmapTable1.format() == 0) {

                        Iterator<Integer> codePtIter = cmapTable1.iterator();
                        while (codePtIter.hasNext()) {
                            totCount++;
                            Integer key = codePtIter.next();

                            // ICU resolves each codepoint to a script, and its short name is
                            // compared with the names held in FontConverterConfig.
                            int code = UScript.getScript(key.intValue());
                            String script = UScript.getShortName(code);
                            if (script.equals(FontConverterConfig.DEVANAGARI_SCRIPT_NAME)) {
                                devaCount++;
                            }
                            if (script.equals(FontConverterConfig.MALAYALAM_SCRIPT_NAME)) {
                                mlymCount++;
                            }
                            if (script.equals(FontConverterConfig.TAMIL_SCRIPT_NAME)) {
                                tamlCount++;
                            }
                            if (script.equals(FontConverterConfig.GUJARATI_SCRIPT_NAME)) {
                                gujrCount++;
                            }
                            if (script.equals(FontConverterConfig.KANNADA_SCRIPT_NAME)) {
                                kanaCount++;
                            }
                        }
                    }
                } catch (Exception e) {

                    FontConverterConfig.LOGGER.warn(MessageCode.YJ_ATU_FONT_PROCESSOR_MSG, "Exception parsing cmap table " + e.getMessage());
                }
            }

            // No mapped codepoints is logged as invalid; the method still returns, and all script
            // counts are zero, so the result is false.
            if (totCount == 0) {
                LogShortcuts.log(MessageCode.YJ_ATU_INVALID_FONT_FILE, new String[]{});
            }
            FontConverterConfig.LOGGER.info(MessageCode.YJ_ASCII_TO_UNICODE_INFO_MSG, "Font recog algo : value of deva " + devaCount + " mlym " + mlymCount + "taml " + tamlCount + "" + gujrCount + " kanada " + kanaCount);
            return (devaCount + mlymCount + tamlCount + gujrCount + kanaCount) > 0;
        } catch (Exception e) {
            FontConverterConfig.LOGGER.warn(MessageCode.YJ_ATU_FONT_PROCESSOR_MSG, "Unicode Font Detection(returns false)-Exception parsing font file :" + e.getMessage());

            return false;
        }
    }

    /**
     * Outline kind found by fingerprint and isWhitelisted: CFF outlines, glyf/loca outlines, or
     * neither pattern.
     */
    public enum FontType {OTF, TTF, UNKNOWN}
}
