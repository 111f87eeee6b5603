/*
 * Command-line entry that copies a book directory, opens the copy, sets its language, runs the
 * language-script validation and then records the language in the KFX model. The book is read from
 * the database path under the output directory, so every change lands in the copy and not in the
 * input. The visitor pass and post steps follow DocumentProcessor, with LanguageScriptValidator as
 * the only validator.
 */
package com.amazon.yj.processing.conversion;

import com.beust.jcommander.JCommander;
import com.amazon.reflow.layout.DocumentModel;
import com.amazon.book.model.ContentItem;
import com.amazon.document.model.enums.MetadataType;
import com.amazon.document.model.enums.PropertyKey;
import com.amazon.document.model.value.PropertyValue2;
import com.amazon.document.model.visitor.Visitor;
import com.amazon.B.document.BookDocument;
import com.amazon.conversion.errors.MessageCode;
import com.amazon.error.CheckedLoggingException;
import com.amazon.error.LogUtil;
import com.amazon.kaf.error.KafException;
import com.amazon.kaf.kfx.KafRegistry;
import com.amazon.kaf.kfx.PropertyFactory;
import com.amazon.kaf.kfx.PropertyValueApi;
import com.amazon.yj.processing.PostProcessable;
import com.amazon.yj.validator.LanguageScriptValidator;
import com.amazon.yj.style.computed.ComputedStyle;
import com.amazon.yj.style.computed.StyleComputingVisitor;
import com.amazon.yj.k.navigation.NavigationUtils;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.commons.io.FileUtils;

public class BookConverter {
	
	/**
	 * Stores the language as the LANGUAGE metadata property of the layout document before
	 * validation runs.
	 */
	private static void applyLanguageStyle(DocumentModel pDoc, String language) {
		PropertyValue2 pVal = pDoc.getValueFactory().createStringValue(language);
		pDoc.getMetadata().setProperty(PropertyKey.LANGUAGE, pVal);
	}
	
	/**
	 * Builds a value from the language and looks up the registry for the LANGUAGE key name. It
	 * stores that value under the TITLE metadata type and then sets the document flag.
	 */
	private static void applyLanguageMetadata(com.amazon.kaf.kfx.DocumentModel kfxDoc, String language) throws KafException {
		PropertyFactory propFactory = kfxDoc.getBackup();
		PropertyValueApi pValue = propFactory.createValue(language, kfxDoc);
		KafRegistry kafReg = propFactory.getRegistry(PropertyKey.LANGUAGE.getName());
		try {
			kfxDoc.setChild(MetadataType.TITLE.getValue(), kafReg, pValue);
			kfxDoc.setFlag(true);
		} catch (KafException e) {
			throw e;
		}
	}

	/**
	 * Copies the input book to the output directory, runs the language script validation
	 * on it and sets the given language.
	 * @param args command line arguments
	 * @throws CheckedLoggingException
	 * @throws KafException 
	 */
	public static void convertBook(String[] args) throws CheckedLoggingException, KafException {
		try {
			ConverterArgs converterArgs = new ConverterArgs();
			// Constructing JCommander with the arguments parses them into converterArgs, so the
			// parser object is not used afterwards.
			@SuppressWarnings("unused") JCommander parser = new JCommander(converterArgs, args);
			FileUtils.copyDirectory(new File(converterArgs.getInputDbYjDir()), new File(converterArgs.getOutputDir()));
			BookDocument doc = new BookDocument(converterArgs.getBookDbPath());
			DocumentModel pDoc = doc.getDocument();
			
			if (pDoc != null) {
				String language = converterArgs.getLanguage();
				if (language != null) {
					applyLanguageStyle(pDoc, language);
				}
				// Starts as an empty map, so a fixed-layout book hands the validator an empty map;
				// for reflowable books it is replaced by the visitor's map, which may be null.
				HashMap<ContentItem, ComputedStyle> computedStyles = new HashMap<ContentItem, ComputedStyle>();
				List<Visitor> processors = new ArrayList<Visitor>();

				boolean isFixedLayout = NavigationUtils.isFixedLayout(pDoc, pDoc.getValueFactory());
				if (!isFixedLayout) {
					StyleComputingVisitor computingVisitor = new StyleComputingVisitor(pDoc);
					processors.add(computingVisitor);
					computedStyles = computingVisitor.getContainerStyles();
					if (computedStyles == null) {
						LogUtil.log(MessageCode.YJ_VALIDATOR_EMPTY_COMPUTED_STYLE);
					}
				}
				processors.add(new LanguageScriptValidator(pDoc, computedStyles));

				pDoc.getNodeFactory()
						.createFromBook(pDoc)
						.acceptAll(processors);

				for (Visitor processor : processors) {
					if (processor instanceof PostProcessable) {
						((PostProcessable) processor).process();
					}
				}
								
				// Reached only when the layout document is non-null; the KFX model comes from the
				// parser context.
				applyLanguageMetadata(doc.getParser().getContext().getYjBook(), language);
			}
		} catch (IOException e) {
			// An IOException from the copy becomes a checked logging exception with a null level
			// and the I/O message; a CheckedLoggingException is rebuilt from its level and
			// arguments only.
			throw new CheckedLoggingException(null, e.getMessage());
		} catch (CheckedLoggingException ce) {
			throw new CheckedLoggingException(ce.getLevel(), ce.getArgs());
		}
	}

}
