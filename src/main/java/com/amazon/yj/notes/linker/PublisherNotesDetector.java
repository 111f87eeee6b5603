/*
 * Extracts footnotes from the document model, links each one into the content tree through
 * NoteLinker, and records metrics about what was found. The extractor runs once per execute call;
 * when notes exist, each is linked in extraction order and its pattern type is gathered into a
 * set, after which one metric per distinct pattern is set to 1.0. The metrics recorder is fetched
 * once at construction from the shared adapter.
 */
package com.amazon.yj.notes.linker;

import com.amazon.adapter.epub2.AdapterHolder;
import com.amazon.adapter.epub2.MetricName;
import com.amazon.adapter.epub2.MetricsRecorder;
import com.amazon.reflow.layout.DocumentModel;
import com.amazon.yj.o.app.FootnoteExtractor;
import com.amazon.yj.footnote.constants.FootnoteConstants.PatternType;
import com.amazon.yj.o.notes.Footnote;
import com.amazon.yj.o.events.Action;

import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.lang.Validate;

/**
 * Detects the publisher notes if any within the Storyline and adds metrics tracking.
 */
public class PublisherNotesDetector implements Action {
    private final DocumentModel book;
    private final MetricsRecorder metrics;
    private static final Map<PatternType, MetricName> metricByPattern;
    /**
     * Read-only view over metricByPattern, backed by the same map, used at lookup time.
     */
    private static final Map<PatternType, MetricName> metricByPatternView;
    
    static {
        metricByPattern = new HashMap<PatternType, MetricName>();
        metricByPattern.put(PatternType.ASPOSE_PATTERN, MetricName.PUBLISHER_NOTES_ASPOSE_LINKS);
        metricByPattern.put(PatternType.SUPERSCRIPT_WITH_HYPERLINK, MetricName.PUBLISHER_NOTES_SUPERSCRIPT_WITH_LINKS);
        metricByPattern.put(PatternType.CYCLIC_LINK, MetricName.PUBLISHER_NOTES_REMOVE_TOC);
        metricByPattern.put(PatternType.SUPERSCRIPT_WITH_NO_LINKS, MetricName.PUBLISHER_NOTES_SUPERSCRIPT_WITHOUT_LINK);
        metricByPattern.put(PatternType.EPUB3_SEMANTICS, MetricName.PUBLISHER_NOTES_EPUB3_SEMANTICS);
        metricByPatternView = Collections.unmodifiableMap(metricByPattern);
    }
    
    public PublisherNotesDetector(DocumentModel document) {
        Validate.notNull(document);
        book = document;
        metrics = AdapterHolder.getAdapter().getMetricsRecorder();
    }

    @Override
    public void execute() {
        FootnoteExtractor extractor = new FootnoteExtractor(book);
        List<Footnote> notes = extractor.extract();
        
        // With no notes, the detected flag is 0 and no-notes is 1, and no linker is built.
        if (notes.size() == 0) {
            metrics.setValue(MetricName.NO_PUBLISHER_NOTES, 1.0);
            metrics.setValue(MetricName.PUBLISHER_NOTES_DETECTED, 0.0);
            return;
        }
        
        metrics.setValue(MetricName.PUBLISHER_NOTES_DETECTED, 1.0);
        metrics.setValue(MetricName.PUBLISHER_NOTES_COUNT, notes.size());
        NoteLinker linker = new NoteLinker(book);
        // A set so each pattern metric is written once; for example, three notes of which two are
        // ASPOSE and one is EPUB3 give a count of 3 and two pattern metrics.
        Set<PatternType> formats = new HashSet<PatternType>();
        
        for (Footnote note: notes) {
            linker.linkNote(note);
            formats.add(note.getFormat());
        }
        
        for (PatternType format: formats) {
            metrics.setValue(metricByPatternView.get(format), 1.0);
        }
    }
}
