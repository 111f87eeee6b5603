/*
 * Strips a trailing text item from end-note bodies when that text duplicates body text or a
 * table-of-contents entry. Comparison keys are built by lowercasing and dropping whitespace
 * characters, so spacing and case differences still match. Single-item bodies and non-end notes
 * are left alone, and matching items are removed from each note's item list in place.
 */
package com.amazon.yj.footnote.grouping;

import com.amazon.B.d.e.elements.Container2;
import com.amazon.B.d.e.elements.ScrollableContainer;
import com.amazon.conversion.errors.MessageCode;
import com.amazon.document.model.enums.ContentKind;
import com.amazon.document.model.enums.ElementType2;
import com.amazon.logging.Logger2;
import com.amazon.logging.MessageLoaderFactory;
import com.amazon.reflow.layout.DocumentModel;
import com.amazon.yj.container.util.ContainerUtils;
import com.amazon.yj.footnote.constants.FootnoteConstants;
import com.amazon.yj.footnote.constants.FootnoteConstants.NoteType;
import com.amazon.yj.k.navigation.NavigationUtils;
import com.amazon.yj.o.notes.Footnote;
import com.amazon.yj.o.toc.TocWalker;

import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import org.apache.commons.lang.Validate;

public class EndNoteCleaner {
	private static final Locale LOCALE = Locale.ENGLISH;

	private final Set<Container2> contents;
	private final List<Footnote> notes;
	private final DocumentModel settings;
	private Logger2 reporter;

	/**
	 * Instantiates a new end note cleaner.
	 *
	 * @param contents the contents
	 * @param notes the notes
	 * @param settings the settings
	 */
	public EndNoteCleaner(Set<Container2> contents, List<Footnote> notes, DocumentModel settings) {
		Validate.notNull(settings);
		Validate.notNull(notes);
		Validate.notNull(contents);

		this.contents = contents;
		this.notes = notes;
		this.settings = settings;
		reporter = MessageLoaderFactory.getInstance();
	}

	/**
	 * Every character ContainerUtils calls whitespace is dropped, so "Chapter 2 " becomes
	 * "Chapter2".
	 */
	private String stripIgnoredChars(String text) {
		StringBuilder builder = new StringBuilder("");
		for (int i = 0; i < text.length(); i++) {
			if (!ContainerUtils.isWhitespaceChar(text.charAt(i))) {
				builder.append(text.charAt(i));
			}
		}
      return new String(builder);
	}

	private Set<String> collectNormalizedTexts() {
		Set<String> result = new HashSet<>();
		for(Container2 c : this.contents) {
			if (c.getContainerType() == ElementType2.TEXT &&
					c.getContainerId() == ContentKind.CONTENT) {
				// Body texts use the English locale and keep the object replacement character for
				// embedded objects.
				result.add(stripIgnoredChars(((ScrollableContainer)(c))
						.getText(FootnoteConstants.OBJECT_REPLACEMENT_CHAR)
						.toLowerCase(LOCALE)));
			}
		}

		if (NavigationUtils.hasToc(settings)) {
			for (String tocText : new TocWalker(settings).getTexts()) {
				// TOC texts are lowercased with the default locale and trimmed before whitespace
				// is stripped.
				result.add(stripIgnoredChars((tocText.toLowerCase().trim())));
			}
		}

		return result;
	}

	/**
	 * Tries to remove the end-notes from being captured as the last footnote in the list.
	 *
	 * @return the list
	 */
	public List<Footnote> cleanEndNotes() {
		if (contents.isEmpty() || notes.isEmpty()) {
			return notes;
		}
		Set<String> masks = collectNormalizedTexts();
		for(Footnote note : notes) {
			if (note.getPlacement() != NoteType.END_NOTE) {
				continue;
			}
			List<Container2> items = note.getBody().getItems();
			// A body with one item is skipped so the note's only content is kept.
			if (items.size() == 1) {
				continue;
			}
			Container2 maybeResult = items.get(items.size() - 1);
			// Only the last item is checked; e.g. a final text " Chapter 2 " becomes "chapter2"
			// and is removed if any mask equals that key.
			if (maybeResult.getContainerType() == ElementType2.TEXT &&
					maybeResult.getContainerId() == ContentKind.CONTENT &&
                    
					masks.contains(stripIgnoredChars(((ScrollableContainer)(maybeResult)).getText(
							FootnoteConstants.OBJECT_REPLACEMENT_CHAR)
							.toLowerCase(LOCALE)))) {
				// Removes from the list that getBody().getItems() returns, and one report is made
				// per removed item.
				items.remove(maybeResult);
				reporter.report(MessageCode.YJ_FOOTNOTES_END_NOTES_CLEANED);
			}
		}

		return notes;
	}
}
