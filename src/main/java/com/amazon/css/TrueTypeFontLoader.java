/*
 * Wraps Apache FOP's TTFFile to read one font file and answer queries about it. load must run
 * first; getCharacterSet, getPostScriptName and isCff only read what TTFFile holds after readFont.
 */
package com.amazon.css;

import java.io.FileInputStream;
import java.io.IOException;
import java.util.BitSet;
import java.util.Iterator;
import java.util.List;

import org.apache.fop.fonts.CMapSegment;
import org.apache.fop.fonts.truetype.FontFileReader;
import org.apache.fop.fonts.truetype.TTFFile;
import org.apache.logging.log4j.LogManager;

public class TrueTypeFontLoader {

	private String path;
	private FontFileReader fontReader;
	private TTFFile ttfFile;

	public TrueTypeFontLoader(String path) {
		this.path = path;
		this.ttfFile = new TTFFile();
	}

	/**
	 * Failures from opening or parsing the file are logged as warnings and not rethrown.
	 */
	public void load() throws IOException {

		try (FileInputStream fin = new FileInputStream(path)) {
			fontReader = new FontFileReader(fin);
			ttfFile.readFont(fontReader, path);
		} catch (Exception e) {
			LogManager.getLogger(TrueTypeFontLoader.class).warn("Load font error " + path + " " + e);
		}
	}

	/**
	 * Sets one bit per Unicode code point in each cmap segment. BitSet.set's end is exclusive,
	 * hence +1, so segment 0x41–0x5A sets bits 65 through 90. A missing cmap list gives an empty
	 * set.
	 */
	public BitSet getCharacterSet() {

		BitSet charBits = new BitSet();
		List list = ttfFile.getCMaps();
		if (null == list) {
			LogManager.getLogger(TrueTypeFontLoader.class).warn("Unsupported font " + path);
			return charBits;
		}

		Iterator iter = list.iterator();
		while (iter.hasNext()) {
			CMapSegment cmapSeg = (CMapSegment) iter.next();
			charBits.set(cmapSeg.getUnicodeStart(), cmapSeg.getUnicodeEnd() + 1);
		}

		return charBits;
	}

	public String getPostScriptName() {
		return ttfFile.getPostScriptName();
	}

	public boolean isCff() {
		return ttfFile.isCFF();
	}

}
