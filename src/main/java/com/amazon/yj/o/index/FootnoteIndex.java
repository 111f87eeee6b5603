/*
 * Indexes detected footnotes so that text chunks visited later can be matched to them, and tracks
 * which detection pattern types actually produce matches. indexNotes has to run first: it files
 * notes of the link-based patterns under the first item of their body, and notes of the
 * SUPERSCRIPT_WITH_NO_LINKS pattern under their body text. findNoteForSuperscript then finds
 * candidate notes for a chunk, and matchNote checks each candidate against that chunk by its
 * pattern and records it in notesByIssue. activeIssueTypes and pendingNotes read those records
 * against the ordered groups in FootnoteConstants.PATTERN_GROUPS.
 */
package com.amazon.yj.o.index;

import com.amazon.B.d.e.elements.Container2;
import com.amazon.B.d.e.elements.ScrollableContainer;
import com.amazon.book.document.model.view.ViewSource;
import com.amazon.document.model.anchor.InternalAnchor;
import com.amazon.document.model.enums.PropertyKey;
import com.amazon.book.document.model.view.ViewState;
import com.amazon.document.model.value.PropertyValue2;
import com.amazon.metrics.MetricKey;
import com.amazon.telemetry.MetricsProvider;
import com.amazon.telemetry.MetricsReporter;
import com.amazon.yj.footnote.constants.FootnoteConstants;
import com.amazon.yj.footnote.constants.FootnoteConstants.PatternType;
import com.amazon.yj.o.notes.Footnote;
import com.amazon.yj.o.notes.TextRange;
import com.amazon.yj.o.footnote.FootnoteUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class FootnoteIndex {

    /**
     * Notes of the link-based patterns, keyed by the first item of their body; notes sharing that
     * item share one list.
     */
    private Map<Container2, List<Footnote>> linkedNotes;

    /**
     * SUPERSCRIPT_WITH_NO_LINKS notes keyed by their body text; matchNote removes an entry once it
     * pairs it with a chunk.
     */
    private Map<String, Footnote> notesByText;

    /**
     * Body texts that matchNote has already paired; if such a text is found in notesByText again,
     * findNoteForSuperscript returns no match and reports the issue type.
     */
    private Set<String> duplicateTexts;

    /**
     * Notes that passed matchNote, grouped by pattern type in the order they were matched.
     */
    private Map<PatternType, List<Footnote>> notesByIssue;

    /**
     * Pattern types reported through recordIssueType, each once and in the order first reported;
     * activeIssueTypes appends them to its result.
     */
    private List<PatternType> issueTypes;

    private MetricsReporter reporter;

    public FootnoteIndex() {
        linkedNotes = new HashMap<Container2, List<Footnote>>();
        notesByText = new HashMap<String, Footnote>();
        duplicateTexts = new HashSet<String>();
        notesByIssue = new HashMap<PatternType, List<Footnote>>();
        issueTypes = new ArrayList<PatternType>();
        reporter = MetricsProvider.getReporter();
    }

    /**
     * The contains check keeps each type once, so repeated reports of the same problem add
     * nothing.
     */
    public void recordIssueType(PatternType footnotesNotSuperLinked) {
        if (!issueTypes.contains(footnotesNotSuperLinked)) {
            issueTypes.add(footnotesNotSuperLinked);
        }
    }

    /**
     * Returns the linked notes filed under this exact chunk if there are any; otherwise the single
     * text-indexed note whose body text equals the chunk text before the first qualifying
     * superscript span; otherwise an empty list, which is also returned when that text is a
     * duplicate.
     */
    public List<Footnote> findNoteForSuperscript(ScrollableContainer contentChunk) {
        List<ViewState> spans = leadingRunOf(contentChunk);
        List<Footnote> result;

        // Search by link, if the link exists
        
        result = linkedNotes.get(contentChunk);
        if (result != null)
            return result;
        
        int start, length;
        String sup;
        Footnote note;
        
        // A span qualifies only with a page index of 0 and a positive offset; since leadingRunOf
        // keeps only spans that share the first span's page index, no span qualifies unless that
        // first index is 0.
        for (ViewState span : spans) {
            if (span != null) {
                length = span.getPageIndex();
                start = span.getOffset();
            }
            else {
                length = 0;
                start = -1;
            }
            
            if ((span == null) || (start <= 0) || (length != 0) || !FootnoteUtils.isSuperscript(span))
                continue;

            // Search by superscript text

            // Composed marks are replaced by the object replacement character
            sup = contentChunk.getText('\ufffc');
            // Example: chunk text "3 The river..." with a superscript span at offset 1 gives the
            // key "3", which is looked up among the note body texts.
            sup = sup.substring(0, start);
            if (notesByText.containsKey(sup)) {
                // A text that was already paired cannot be resolved to one note, so the pattern
                // type is reported as an issue and no match is returned.
                if (duplicateTexts.contains(sup)) {
                    recordIssueType(PatternType.SUPERSCRIPT_WITH_NO_LINKS);
                    return Collections.emptyList();
                }
                note = notesByText.get(sup);
                result = new ArrayList<Footnote>();
                result.add(note);
                return result;
            }
        }
               
        return Collections.emptyList();
    }

    /**
     * The substring covers the whole body text, so this tests whether the chunk text starts with
     * the note body text; each hit increments the internal-links metric.
     */
    private boolean isInternalLinkText(Footnote note, String text) {
        // Is this text internal to the document?
        int footnoteLength = note.getBody().getText().length();
        if (text.startsWith(note.getBody().getText().substring(0, footnoteLength))) {
            reporter.incrementCounter(MetricKey.YJ_FOOTNOTES_INTERNAL_LINKS_FOUND);
            return true;
        }
        return false;
    }

    private void recordNote(Footnote note, PatternType patternType) {
        List<Footnote> typeNotes;
        if (notesByIssue.containsKey(patternType)) {
            typeNotes = notesByIssue.get(patternType);
        } else {
            typeNotes = new ArrayList<Footnote>();
            notesByIssue.put(patternType, typeNotes);
        }

        typeNotes.add(note);
    }

    /**
     * Collects the longest prefix of non-null view states whose page index equals that of the
     * first one; for example, page indexes [0, 0, 2, 0] yield the first two, and an empty list or
     * one that starts with null yields none.
     */
    private List<ViewState> leadingRunOf(ScrollableContainer contentChunk) {
        List<ViewState> spans = contentChunk.getViewStates();
        List<ViewState> result = new ArrayList<ViewState>();
        int contentType = 0;

        if ((spans.size() > 0) && (spans.get(0) != null))
            contentType = spans.get(0).getPageIndex();
        
        for (int i = 0; (i < spans.size()) && (spans.get(i) != null) && (spans.get(i).getPageIndex() == contentType); ++i)
            result.add(spans.get(i));

        return result;
    }

    /**
     * Scans spans in order and stops at the first span with a positive offset that is either an
     * external link (false) or an internal link whose anchor container is the same object as
     * note.getAnchor() (true); an empty run, or a run with no such span, gives false.
     */
    private boolean hasMatchingLink(List<ViewState> spans, Footnote note) {
        if (spans.isEmpty())
            return false;

        for (ViewState span : spans) {
            // Check for an external link
            if ((span.getOffset() > 0) && FootnoteUtils.isExternalLink(span))
                return false;

            // Check for an internal link
            if ((span.getOffset() > 0) && FootnoteUtils.isInternalLink(span)) {
                // Reached only after isInternalLink saw a non-external anchor, which this cast
                // expects to be an InternalAnchor.
                InternalAnchor anchorStyle = (InternalAnchor) span.getAnchor();
                if (anchorStyle.getContainer() == note.getAnchor())
                    return true;
            }
        }

        return false;
    }
    
    /**
     * Accepts the note only if the style sheet of its first body item has an epub:type of
     * "footnote", compared ignoring case.
     */
    private boolean isFootnoteEntry(Footnote note) {
        // Assumes the note body has at least one item and that its first item is an Container2.
        Container2 contentChunk = note.getBody().getItems().get(0);

        ViewSource style = contentChunk.getStyleSheet();
        if (contentChunk.getStyleSheet() != null && style.getDescriptor().hasProperty(PropertyKey.EPUB_TYPE)) {
            PropertyValue2 epubType = style.getDescriptor().getProperty(PropertyKey.EPUB_TYPE);
            if (epubType.getString().equalsIgnoreCase("footnote")) {
                return true;
            }
        }
        return false;
    }

    /**
     * Checks one candidate note against the chunk in the way its pattern type requires and, if the
     * check passes, records the note under that type; any failed check returns without recording
     * anything.
     */
    public void matchNote(Footnote note, ScrollableContainer contentChunk, boolean insideBlock) {
        List<ViewState> spans = leadingRunOf(contentChunk);

        String text = contentChunk.getText('\ufffc');
        TextRange noteBody = note.getBody();

        // If the note is too long, then it can't be right
        if (noteBody.getLength() > text.length())
            return;

        PatternType patternType = note.getFormat();

        // Pattern types not listed below fall to the default branch and are never recorded.
        switch (patternType) {
            case CYCLIC_LINK:
                // Skip the footnote if there's nothing here!
                // Avoids footnotes near blocks
                if (spans.isEmpty() && insideBlock)
                    return;
                // Footnote must have a matching link
                if (!hasMatchingLink(spans, note))
                    return;
                break;
            // For this case and for ASPOSE_PATTERN, either a back link to the note anchor or chunk
            // text that begins with the note body is enough.
            case SUPERSCRIPT_WITH_HYPERLINK:
                // Footnote must have a backlink 
                if (!hasMatchingLink(spans, note) && !isInternalLinkText(note, text))
                    return;
                break;
            case EPUB3_SEMANTICS:
                // Verify that it is actually a foot note by checking its epub:type
                if (!isFootnoteEntry(note))
                    return;
                break;
            case ASPOSE_PATTERN:
                if (!hasMatchingLink(spans, note) && !isInternalLinkText(note, text))
                    return;
                break;
            case SUPERSCRIPT_WITH_NO_LINKS:
                if (activeIssueTypes().contains(patternType))
                    return; // Already a note type, we don't need to search by text
                if (notesByText.isEmpty())
                    return;
                int offset, length;
                String superText;
                boolean contentMatched = false;
                boolean isSuperscript;

                // Uses the same superscript test as findNoteForSuperscript and stops at the first
                // span whose preceding text is an indexed body text.
                for (ViewState span : spans) {
                    
                    if (span != null) {
                        length = span.getPageIndex();
                        offset = span.getOffset();
                    }
                    else {
                        length = 0;
                        offset = -1;
                    }
                    
                    isSuperscript = (span != null) && (offset > 0) && (length == 0) && FootnoteUtils.isSuperscript(span);
                    // Footnote must be superscript for this detection to work
                    if (!isSuperscript)
                        continue;

                    // Check for a matching superscript in our notes
                    superText = text.substring(0, offset);
                    if (!notesByText.containsKey(superText))
                        continue;

                    // Mark this as a duplicate key
                    // We can't match another superscript up without it
                    duplicateTexts.add(superText);
                    notesByText.remove(superText);

                    // Append this content chunk to the body of the note
                    noteBody.getItems().add(contentChunk);
                    // The chunk is added to the note's body items before the body is set back on
                    // the note, so the note that gets recorded includes this chunk.
                    note.setBody(noteBody);
                    
                    contentMatched = true;
                    break;
                }
                // When no span qualifies, nothing is recorded for this note.
                if (!contentMatched)
                    return;
                break;
            // Don't do anything else, we don't want to search for those patterns
            default:
                return;
        }

        // Save our results
        recordNote(note, patternType);
    }

    /**
     * Files each detected note for later lookup; a null list is ignored, and notes of any other
     * pattern type go to the default branch and are skipped.
     */
    public void indexNotes(List<Footnote> detectedNotes) {
        if (detectedNotes == null) return;

        for (Footnote note : detectedNotes) {
            TextRange noteBody = note.getBody();
            PatternType patternType = note.getFormat();

            switch (patternType) {
                case EPUB3_SEMANTICS:
                case ASPOSE_PATTERN:
                case CYCLIC_LINK:
                case SUPERSCRIPT_WITH_HYPERLINK:
                    Container2 element = noteBody.getItems().get(0);
                    List<Footnote> container;
                    if (linkedNotes.containsKey(element))
                        container = linkedNotes.get(element);
                    else
                        container = new ArrayList<Footnote>();
                    container.add(note);
                    linkedNotes.put(element, container);
                    break;
                case SUPERSCRIPT_WITH_NO_LINKS:
                    String text = note.getBody().getText();
                    // Only the first note with a given body text is kept; a repeat leaves the map
                    // unchanged and reports SUPERSCRIPT_WITH_NO_LINKS as an issue type.
                    if (notesByText.containsKey(text))
                        recordIssueType(PatternType.SUPERSCRIPT_WITH_NO_LINKS);
                    else
                        notesByText.put(text, note);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Builds the list of types that pendingNotes leaves out: every type in the groups after the
     * first group that contains a type with recorded notes, followed by issueTypes. Example:
     * groups [[A, B], [C], [D]] with notes recorded only for B give [C, D] plus issueTypes; with
     * no recorded notes, only issueTypes remain.
     */
    public List<PatternType> activeIssueTypes() {
        List<PatternType> activeIssueTypes = new ArrayList<PatternType>();

        boolean foundOne = false;
        for (List<PatternType> group : FootnoteConstants.PATTERN_GROUPS) {
            for (PatternType patternType : group) {
                if (foundOne) {
                    activeIssueTypes.add(patternType);
                } else if (notesByIssue.containsKey(patternType)) {
                    // The rest of this group is skipped; every later group is added
                    foundOne = true;
                    break;
                }
            }
        }
        
        // Add issue types from here
        for (PatternType issueType : issueTypes)
            if (!activeIssueTypes.contains(issueType))
                activeIssueTypes.add(issueType);

        return activeIssueTypes;
    }

    /**
     * Returns the recorded notes of the earliest group that has any notes whose type is not in
     * activeIssueTypes, and stops after that group; in the example above this gives the notes
     * recorded for B.
     */
    public List<Footnote> pendingNotes() {
        List<PatternType> activeIssueTypes = activeIssueTypes();
        List<Footnote> pendingNotes = new ArrayList<Footnote>();

        for (List<PatternType> group : FootnoteConstants.PATTERN_GROUPS) {
            for (PatternType patternType : group) {
                if (notesByIssue.containsKey(patternType) && !activeIssueTypes.contains(patternType))
                    pendingNotes.addAll(notesByIssue.get(patternType));
            }
            if (!pendingNotes.isEmpty())
                break;
        }
        
        return pendingNotes;
    }
}
