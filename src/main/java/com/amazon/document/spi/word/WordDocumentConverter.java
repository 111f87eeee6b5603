/*
 * Fills font placeholders in a Word document loaded through Aspose. A paragraph counts as a
 * placeholder when its style name is in the given collection. The constructor loads the document
 * once, and every later call reads or edits that one in-memory copy. fillPlaceholders first checks
 * the file's base name against TemplateNameParser and FontTemplateManager. It then rewrites fonts,
 * and separator text, on matching paragraphs, counts matches per style in replacementCounts, and
 * saves the result into outputDir.
 */
package com.amazon.document.spi.word;

import com.amazon.conversion.errors.MessageCode;
import com.amazon.document.spi.DocumentConverter;
import com.amazon.error.LogUtil;
import com.amazon.template.convert.FontTemplateManager;
import com.amazon.template.convert.TemplateNameParser;
import com.amazon.template.convert.TemplateProperties;
import com.aspose.words.Document;
import com.aspose.words.FileCorruptedException;
import com.aspose.words.IncorrectPasswordException;
import com.aspose.words.NodeCollection;
import com.aspose.words.Paragraph;
import com.aspose.words.Run;
import com.aspose.words.UnsupportedFileFormatException;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.apache.commons.io.FilenameUtils;
import org.apache.commons.lang.StringUtils;

public class WordDocumentConverter implements DocumentConverter {

	/**
	 * Maps a style name to a one-element counter of the paragraphs rewritten with that style.
	 * Counts add up across calls and are never reset.
	 */
	private Map<String, int[]> replacementCounts;
	
	@Override
	public Map<String, int[]> getReplacementCounts() {
		// Returns the map itself, so later fills show up in a map the caller already holds.
		return replacementCounts;
	}

	private String sourcePath;
	
	private Document document;
	
	private String outputDir;
	
	
	/**
	 * The document is loaded before outputDir is set; if loading fails the constructor throws the
	 * load exception.
	 */
	public WordDocumentConverter(String sourcePath, String outputDir) throws Exception{
		this.sourcePath = sourcePath;
		this.document = loadDocument();
		this.outputDir = outputDir;
		this.replacementCounts = new HashMap();
	}
	
	/**
	 * Load failures are logged by kind and then rethrown to the caller; a null path throws without
	 * logging.
	 */
	private Document loadDocument() throws Exception {
		if (sourcePath == null) {
			throw new IllegalArgumentException("Source file is null");
		}
		try {
			return new Document(sourcePath);
		} catch (UnsupportedFileFormatException e) {
			// The exception text alone decides which of the two format codes is logged.
			if (e.getMessage().contains("pre-Word97 format")) {
				LogUtil.log(MessageCode.WORD_CONV_PRE_WORD97_FILEFORMAT);
			} else {
				LogUtil.log(MessageCode.WORD_CONV_UNSUPPORTED_FILEFORMAT);
			}
			throw e;
		} catch (FileCorruptedException e) {
			LogUtil.log(MessageCode.WORD_CONV_FILE_CORRUPTED);
			throw e;
		} catch (IncorrectPasswordException e) {
			LogUtil.log(MessageCode.WORD_CONV_FILE_PASSWORD_PROTECTED);
			throw e;
		} catch (Exception e) {
			LogUtil.log(MessageCode.WORD_CONV_FAILED_INTERNAL);
			throw e;
		} 
	}
	

	@Override
	public boolean hasPlaceholders(Collection<String> placeholders) throws Exception {
		// True when at least one paragraph's style name is in placeholders; an empty collection
		// gives false.
		return findMatchingNodes(document, placeholders).size() > 0;
	}
	
	@Override
	public String getBaseName() {
		// FilenameUtils strips the directory and the extension, so "/in/book.docx" gives "book".
		return FilenameUtils.getBaseName(document.getOriginalFileName());
	}

	@Override
	public boolean isValidTemplate() throws Exception {
		String baseName = getBaseName();
		String key      = TemplateNameParser.buildTemplateKey(baseName);
		// Both checks must pass: the name must parse as a supported template, and a font template
		// must exist for its derived key.
		if (TemplateNameParser.isSupportedTemplate(baseName) && 
			FontTemplateManager.hasTemplate(key)) {
			return true;
		} else {
			return false;
		}
	}
	
	@Override
	public String fillPlaceholders(Collection<String> placeholders) throws Exception {
		if (!isValidTemplate()) {
			// For an unknown template the document is left unsaved and unchanged, and the source
			// path comes back as it was.
			return sourcePath;
		}
		applyReplacements(document, placeholders);
		// For example, outputDir "/out" and source "/in/book.docx" give "/out/_temp_book.docx".
		String newFileName = FilenameUtils.concat(outputDir, "_temp_"+FilenameUtils.getName(sourcePath));
		document.save(newFileName);
		return newFileName;
	}

	
	private void applyReplacements(Document doc, Collection<String> placeholders) throws Exception {
		String templateKey = TemplateNameParser.buildTemplateKey(getBaseName());
		// A missing key is only logged; the loop below still runs with the null key.
		if (templateKey == null) {
			LogUtil.log(MessageCode.WORD_CONV_FAILED_INTERNAL, "Kindle template not found");
		}
		NodeCollection<Paragraph> list = doc.getChildNodes(8, true);
		for (Paragraph span : list) {
			// The paragraph's style name is the placeholder key, as in findMatchingNodes.
			String key = span.getParagraphFormat().getStyle().getName();
			if (!placeholders.contains(key)) {
				continue;
			}
			int[] counts = replacementCounts.get(key);
			if (counts == null) {
				// The first match creates the counter at 0, and the increment below makes it 1.
				replacementCounts.put(key, counts = new int[]{0});
			}
			++counts[0];
			String font = FontTemplateManager.getFontFamily(templateKey, key);
			// paragraphs with a drop cap use the template's drop-cap font
			if (span.getParagraphFormat().getDropCapPosition() != 0) {
				font = TemplateProperties.getDropCapFontFamily(templateKey);
			}
			// The font is set on the shared style and also on each run, so runs carrying their own
			// font change too.
			span.getParagraphFormat().getStyle().getFont().setName(font);
			for (Run tspan : span.getRuns()) {
				tspan.getFont().setName(font);
			}


			if (key.equals("KSeparator")) {
				String separatorStyle = TemplateProperties.getSeparatorStyle(templateKey);
				// A blank separator paragraph loses its formatting and gets an empty run instead
				// of the template separator.
				if (StringUtils.isBlank(span.getText())) {
					span.getParagraphFormat().clearFormatting();
					separatorStyle = "";
				}

				// replace the paragraph's runs with a single separator run
				Iterator<Run> it = span.getRuns().iterator();
				// Every existing run is removed first, so the paragraph's text ends up exactly
				// separatorStyle.
				while (it.hasNext()) {
					it.next().remove();
				}
				
				span.appendChild(new Run(doc, separatorStyle));
			}
		}

	}
	
	
	/**
	 * Uses the same style-name test as applyReplacements but changes nothing; only hasPlaceholders
	 * calls it.
	 */
	private ArrayList<Paragraph> findMatchingNodes(Document doc, Collection<String> placeholders) throws Exception {
		ArrayList<Paragraph> matchingNodes = new ArrayList<Paragraph>();
		NodeCollection<Paragraph> all = doc.getChildNodes(8, true);
		for (Paragraph span : all) {
			if (placeholders.contains(span.getParagraphFormat().getStyle().getName())) {
				matchingNodes.add(span);
			}
		}
		return matchingNodes;
	}
	

	

}
