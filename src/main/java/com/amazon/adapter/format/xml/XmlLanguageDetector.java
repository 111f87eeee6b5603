/*
 * Treats one XML source file as the whole book. The book language comes from the root element's
 * lang or xml:lang attribute. The output map holds just that file, and conversion lays it out as a
 * single page through a layout callback. Metadata, navigation, dictionary rules and content
 * loading do nothing here. getBookLanguage and convertContent each build a fresh page with
 * createPageData and load its document, so the source is parsed once per call.
 */
package com.amazon.adapter.format.xml;

import com.amazon.adapter.common.app.ReflowSettings;
import com.amazon.adapter.common.callback2.ItemListCallback;
import com.amazon.adapter.common.conversion.BookConverter;
import com.amazon.adapter.common.conversion.PageData;
import com.amazon.adapter.common.layout.LayoutFactory;
import com.amazon.adapter.common.model.LayoutBuilder;
import com.amazon.aa.render.RenderSettingFeatures;
import com.amazon.error.CheckedLoggingException;
import com.amazon.logging.Logger2;
import com.amazon.logging.MessageLoaderFactory;
import com.amazon.style.IdGenerator;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.io.FilenameUtils;
import org.w3c.dom.Element;

public class XmlLanguageDetector extends BookConverter {
	private static final Logger2 logger = MessageLoaderFactory.getInstance();

	public XmlLanguageDetector(String sourcePath, String metadataFile, String authorsFile, ReflowSettings appSettings) {
		super(sourcePath, metadataFile, authorsFile, appSettings);
	}

	@Override
	protected void loadContent() {
		
	}
	
	/**
	 * Creates a new PageData object for the source, attaching its image href map if one exists
	 */
	private PageData createPageData(String sourcePath) {
		
		PageData page = new PageData(IdGenerator.generateId(), sourcePath);
		// Features registered on the document for this source path are carried on the page; when
		// the lookup gives null, the page gets none.
		Map<String, RenderSettingFeatures> srcToHrefMap = yjDocument.getFeatures(sourcePath);
		if (srcToHrefMap != null) {
			page.setFeatures(srcToHrefMap);
		} 
		return page;
	}

	@Override
	protected void transformMetadata() throws CheckedLoggingException {
		// Do nothing
	}

	@Override
	protected String getBookLanguage() throws Exception {

		PageData page = createPageData(sourcePath);
		// Path mappings are looked up by the page's item id. The page gets a preprocessed path
		// only when a mapping exists, and this happens before its document is loaded.
		String preprocessedPath = yjDocument.getImageResourceFactory().getPathMappings().get(page.getItemId());
		if (preprocessedPath != null) {
			page.setPreprocessedPath(preprocessedPath);
		}

		page.loadDocument();

		Element docElement = page.getDocument().getDocumentElement();
		String lang = null;
		// A plain lang attribute wins over xml:lang. When the root has neither, lang stays null,
		// and null is both handed to the layout builder and returned.
		if (docElement.hasAttribute("lang")) {
			lang = docElement.getAttribute("lang");
		} else if (docElement.hasAttribute("xml:lang")) {
			lang = docElement.getAttribute("xml:lang");
		}

		// Applying the detected language to the conversion flags is a side effect of asking for
		// the language.
		this.applyConversionFlags(new LayoutBuilder().setLanguage(lang).build());

		return lang;
	}

	@Override
	protected void transformNavigation() throws Exception {
		// Do nothing
	}

	@Override
	protected Map<String, String> buildHtmlFileMap(String outputDir)
			throws Exception {
		// Only the source's file name is kept under outputDir; for outputDir "/out" and sourcePath
		// "books/a.xml" the output path is "/out/a.xml".
		String outputPath = FilenameUtils.concat(outputDir,
				FilenameUtils.getName(sourcePath));

		Map<String, String> htmlFileMap = new HashMap<String, String>();
		String absolutePath = new File(sourcePath).getAbsolutePath();
		htmlFileMap.put(absolutePath, outputPath);
		// The same absolute-source to output pair is also registered with the image resource
		// factory, so that factory's path mappings can see it.
		yjDocument.getImageResourceFactory().addPathMapping(absolutePath, outputPath);

		return htmlFileMap;
	}

	@Override
	protected void convertContent() throws Exception {
		PageData page = createPageData(sourcePath);
		String preprocessedPath = yjDocument.getImageResourceFactory().getPathMappings().get(page.getItemId());
		if (preprocessedPath != null) {
			page.setPreprocessedPath(preprocessedPath);
		}
		
		yjDocument.getRenderContext().setAm(appSettings.isAm());
		List<PageData> pageObjects = new ArrayList<PageData>();
		pageObjects.add(page);
		// The callback is created from the page before its document is loaded. The writing mode is
		// checked on the loaded document, and only then is the one-page list handed to the
		// callback.
		ItemListCallback callback = LayoutFactory.createLayout(null, page, yjDocument.getRenderContext());
		page.loadDocument();
		super.validateWritingMode(page);
		callback.onItems(pageObjects);
	}

	@Override
	protected void createDictionaryRules() {
		// Do nothing
	}
}
