/*
 * Runs one pass over a book's node tree with a list of visitors, then calls the post-traversal
 * step of each visitor that implements PostProcessable. For reflowable books a
 * StyleComputingVisitor heads the list, and its style map is handed to the validators built by
 * ProcessorChainFactory. Fixed-layout books skip style computation and pass a null map. A single
 * shared instance holds the options and activity context, so processDocument uses whatever the
 * latest getInstance call supplied.
 */
package com.amazon.yj.processing;

import com.amazon.adapter.activity.task.ActivityContext;
import com.amazon.adapter.epub2.MetricsRecorder;
import com.amazon.reflow.layout.DocumentModel;
import com.amazon.book.model.ContentItem;
import com.amazon.document.model.visitor.Visitor;
import com.amazon.conversion.errors.MessageCode;
import com.amazon.error.CheckedLoggingException;
import com.amazon.error.LogShortcuts;
import com.amazon.error.UncheckedLoggingException;
import com.amazon.yj.k.navigation.NavigationUtils;
import com.amazon.yj.style.computed.ComputedStyle;
import com.amazon.yj.style.computed.StyleComputingVisitor;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.commons.lang3.Validate;

public class DocumentProcessor {
    private static DocumentProcessor instance = null;
    private ProcessingOptions options = new ProcessingOptions();
    private ActivityContext context;

    /**
     * Creates the instance on the first call and reuses it afterwards, overwriting its options and
     * context on every call.
     */
    public static synchronized DocumentProcessor getInstance(ProcessingOptions options, ActivityContext context) {
        if (instance == null) {
            instance = new DocumentProcessor();
        }
        instance.options = options;
        instance.context = context;
        return instance;
    }

    private DocumentProcessor() {
    }

    /**
     * Computes the styles of the whole book and runs the validators over it,
     * then lets the post-processable validators finish their work.
     * 
     * @param document the document to process
     * @param metricsRecorder the recorder the validators publish metrics to
     * @throws CheckedLoggingException
     * @throws UncheckedLoggingException
     */
    public void processDocument(DocumentModel document, MetricsRecorder metricsRecorder) throws CheckedLoggingException, UncheckedLoggingException {
        Validate.notNull(document, "KFXDocument cannot be null");

        try {
            boolean isFixedLayout = NavigationUtils.isFixedLayout(document, document.getValueFactory());
            HashMap<ContentItem, ComputedStyle> computedStyles = null;
            List<Visitor> processors = new ArrayList<Visitor>();

            // Styles are computed only for reflowable books; for fixed layout computedStyles is
            // still null when it reaches the factory.
            if (!isFixedLayout) {
                StyleComputingVisitor computingVisitor = new StyleComputingVisitor(document);
                processors.add(computingVisitor);
                computedStyles = computingVisitor.getContainerStyles();
                // A null map is logged but does not stop processing, and the validators then
                // receive null.
                if (computedStyles == null) {
                    LogShortcuts.log(MessageCode.YJ_VALIDATOR_EMPTY_COMPUTED_STYLE);
                }
            }
            
            processors.addAll(ProcessorChainFactory.createProcessors(
                    isFixedLayout,
                    document, options,
                    computedStyles,
                    this.context, metricsRecorder));

            document.getNodeFactory()
                    .createFromBook(document)
                    .acceptAll(processors);

            // Post steps run only after the whole traversal, in list order, so each one sees what
            // its visitor gathered across every node.
            for (Visitor processor : processors) {
                if (processor instanceof PostProcessable) {
                    ((PostProcessable) processor).process();
                }
            }
        }
        catch(UncheckedLoggingException ex) {
            // An unchecked logging exception leaves as a checked one: the wrapped checked cause if
            // there is one, otherwise a new exception built from the same level, category and
            // arguments.
            if (ex.getCheckedCause() != null) {
                throw ex.getCheckedCause();
            } else {
                throw new CheckedLoggingException(ex.getLevel(), ex.getCategory(), ex.getArgs());
            }
        }
        catch (Exception e) {
            throw e;
        }
    }
}
