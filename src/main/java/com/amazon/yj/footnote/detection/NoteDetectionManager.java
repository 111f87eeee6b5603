/*
 * Runs footnote detection over a content container and hands the results to a FootnoteIndex.
 * EPUB3-semantic notes come from a fixed default finder, while heuristic notes come from one
 * finder per enabled pattern type, run in list order with duplicates dropped. A FootnoteCollector
 * built at construction supplies the excluded container set that some finders receive, so it must
 * exist before the finders are created. Callers may trim the pattern list through
 * removeDisabledPatterns before detecting.
 */
package com.amazon.yj.footnote.detection;

import com.amazon.B.d.e.elements.Container2;
import com.amazon.B.d.e.elements.ScrollableContainer;
import com.amazon.conversion.errors.MessageCode;
import com.amazon.document.model.enums.ContentKind;
import com.amazon.logging.Logger2;
import com.amazon.logging.MessageLoaderFactory;
import com.amazon.reflow.layout.DocumentModel;
import com.amazon.yj.footnote.constants.FootnoteConstants.PatternType;
import com.amazon.yj.notes.finder.NoteFinder;
import com.amazon.yj.o.finders.AsposePatternFinder;
import com.amazon.yj.o.finders.CyclicLinkFinder;
import com.amazon.yj.o.finders.EpubSemanticsFinder;
import com.amazon.yj.o.finders.SuperscriptHyperlinkFinder;
import com.amazon.yj.o.finders.SuperscriptNoLinkFinder;
import com.amazon.yj.o.index.FootnoteIndex;
import com.amazon.yj.o.notes.Footnote;
import com.amazon.yj.o.toc.FootnoteCollector;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

public class NoteDetectionManager {
	
	/** The config. */
	private final DocumentModel config;

	/**
	 * Taken from the collector and shared by reference with the Aspose and cyclic-link finders.
	 */
	private HashSet<Container2> excludedContents;

	/** The note handler. */
	private FootnoteIndex noteHandler;

	/** The patterns. */
	List<PatternType> patterns;

	/** The detectors. */
	private Map<PatternType, NoteFinder> detectors = new HashMap<>();

	/** The default detector. */
	private NoteFinder defaultDetector;

	/** The content collector. */
	private FootnoteCollector contentCollector;

	private Logger2 logger;

	/**
	 * Instantiates a new note detection manager.
	 *
	 * @param config the config
	 * @param noteHandler the note handler
	 */
	public NoteDetectionManager(DocumentModel config, FootnoteIndex noteHandler) {
		this.config = config;
		this.noteHandler = noteHandler;
        // EPUB3_SEMANTICS is left out here because addFootnoteNotes handles it with
        // defaultDetector.
        this.patterns = new ArrayList<>(Arrays.asList(
				PatternType.ASPOSE_PATTERN,
				PatternType.SUPERSCRIPT_WITH_HYPERLINK,
				PatternType.CYCLIC_LINK,
				PatternType.SUPERSCRIPT_WITH_NO_LINKS));
		// Must run before createDetectors, which passes excludedContents to two finders; swapping
		// these calls would hand them null.
		initContentCollector();
		createDetectors();
		defaultDetector = new EpubSemanticsFinder();
		logger = MessageLoaderFactory.getInstance();
	}

	/**
	 * Creates the detectors.
	 */
	private void createDetectors() {
		for(PatternType pattern : patterns) {
			NoteFinder detector = null;
			switch (pattern) {
				case ASPOSE_PATTERN:
					detector = new AsposePatternFinder(excludedContents);
					break;
				case SUPERSCRIPT_WITH_HYPERLINK:
					detector = new SuperscriptHyperlinkFinder();
					break;
				case CYCLIC_LINK:
					detector = new CyclicLinkFinder(excludedContents);
					break;
				case SUPERSCRIPT_WITH_NO_LINKS:
					detector = new SuperscriptNoLinkFinder();
					break;
			}
			// A pattern with no case above is stored with a null finder, which getDetector
			// reports.
			detectors.put(pattern, detector);
		}
	}

	/**
	 * Removes the disabled patterns.
	 */
	public void removeDisabledPatterns() {
		// Removes every pattern the index lists as active; the finder map is untouched, so only
		// the iteration in detectNotes changes.
		for(PatternType pattern : this.noteHandler.activeIssueTypes()) {
			if (this.patterns.contains(pattern)) {
				this.patterns.remove(pattern);
			}
		}
	}

	/**
	 * Gets the detector.
	 *
	 * @param pattern the pattern
	 * @return the detector
	 */
	private NoteFinder getDetector(PatternType pattern) {
		if(!detectors.containsKey(pattern)) {
			logger.log(MessageCode.YJ_FOOTNOTES_PATTERN_WITHOUT_DETECTOR_DEFINED,
					new String[] {pattern.toString()});
			return null;
		}
		NoteFinder detector = detectors.get(pattern);
		// A mapped null and a missing key are logged with the same message code.
		if(detector == null) {
			logger.log(MessageCode.YJ_FOOTNOTES_PATTERN_WITHOUT_DETECTOR_DEFINED,
					new String[]{pattern.toString()});
			return null;
		}
		return detector;
	}

	/**
	 * Detect notes.
	 *
	 * @param root the root
	 * @return the list
	 */
	public List<Footnote> detectNotes(ScrollableContainer root) {
		// Only a root of kind CONTENT is searched; any other root, or null, yields null rather
		// than an empty list.
		if (root == null || root.getContainerId() != ContentKind.CONTENT) {
			return null;
		}
		List<Footnote> notes = new ArrayList<>();
		List<Footnote> detectedFootnotes;
		for (PatternType pattern : patterns) {
			NoteFinder detector = null;
			detector = getDetector(pattern);
			if(detector == null) {
				// One missing finder discards all notes found by earlier patterns.
				return Collections.emptyList();
			}
			detectedFootnotes = detector.findNotes(root);
			for (Footnote footnote : detectedFootnotes) {
				// Uses equals-based contains, so a note found by two patterns keeps its first
				// position; the check is linear per note.
				if(!notes.contains(footnote)) {
					notes.add(footnote);
				}
			}

		}
		return notes;
	}

	/**
	 * Adds the explicit notes.
	 *
	 * @param root the root
	 */
	public void addFootnoteNotes(ScrollableContainer root) {
		// Unlike detectNotes, this applies no root check before the finder runs.
		List<Footnote> notes = defaultDetector.findNotes(root);
		noteHandler.indexNotes(notes);
		
	}
	
	/**
	 * Adds the heuristic notes.
	 *
	 * @param root the root
	 */
	public  void addDetectedNotes(ScrollableContainer root) {
		List<Footnote> notes = detectNotes(root);		
		noteHandler.indexNotes(notes);
	}

	/**
	 * Gets the content collector.
	 *
	 * @return the content collector
	 */
	public FootnoteCollector getContentCollector() {
		return contentCollector;
	}

	/**
	 * Inits the content collector.
	 */
	public void initContentCollector() {
		contentCollector = new FootnoteCollector(config);
		// The collector's footnote set becomes excludedContents, so rebuilding the collector also
		// replaces that set.
		this.excludedContents = contentCollector.getFootnotes();
	}
}
