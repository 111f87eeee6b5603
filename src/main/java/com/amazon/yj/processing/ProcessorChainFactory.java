/*
 * Builds the ordered list of validator visitors for one document pass. Fixed-layout books get a
 * box-dimension check. Reflowable books get a chain of content, table, style and counting
 * validators, some of them gated by ProcessingOptions. Both kinds then end with the image-size and
 * continuous-text validators, and the list order is the order in which DocumentProcessor runs
 * their post steps.
 */
package com.amazon.yj.processing;

import com.amazon.adapter.activity.task.ActivityContext;
import com.amazon.adapter.epub2.MetricsRecorder;
import com.amazon.reflow.layout.DocumentModel;
import com.amazon.book.model.ContentItem;
import com.amazon.document.model.visitor.Visitor;
import com.amazon.yj.style.computed.ComputedStyle;
import com.amazon.yj.validator.BoxDimensionValidator;
import com.amazon.yj.validator.ContainerVisitor;
import com.amazon.yj.validator.ContinuousTextValidator;
import com.amazon.yj.validator.EmptyBookValidator;
import com.amazon.yj.validator.EmptyContainerValidator;
import com.amazon.yj.validator.FirstLineStyleValidator;
import com.amazon.yj.validator.FloatingContainerValidator;
import com.amazon.yj.validator.ImageSizeValidator;
import com.amazon.yj.validator.InlineSpaceValidator;
import com.amazon.yj.validator.LanguageScriptValidator;
import com.amazon.yj.validator.ListItemValidator;
import com.amazon.yj.validator.StyleValidator;
import com.amazon.yj.validator.TableCaptionValidator;
import com.amazon.yj.validator.TableValidator;
import com.amazon.yj.validator.TextContainerCounter;
import com.amazon.yj.validator.UnitValidator;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ProcessorChainFactory {
    /**
     * With default options on a reflowable book there is no StyleValidator, but
     * LanguageScriptValidator and InlineSpaceValidator are included, so the list holds 14
     * visitors. A fixed-layout book always yields 3. computedStyles may be null here and is passed
     * on as given.
     */
    public static List<Visitor> createProcessors(boolean isFixedLayout, DocumentModel document,
            ProcessingOptions options,
            HashMap<ContentItem, ComputedStyle> computedStyles, ActivityContext context, MetricsRecorder metricsRecorder) {
        List<Visitor> processors = new ArrayList<Visitor>();

        if (isFixedLayout) {
            processors.add(new BoxDimensionValidator(document));
        } else {
            if (options.isEnabled()) {
                processors.add(new StyleValidator(document));
            }

            processors.add(new EmptyBookValidator());
            processors.add(new TableValidator(options.isStripLinks(), context));
            processors.add(new TableCaptionValidator());
            processors.add(new UnitValidator());
            processors.add(new FloatingContainerValidator(document, options));
            
            // This validator is always added; preserveStyles only switches it on or off.
            EmptyContainerValidator emptyContainerValidator = new EmptyContainerValidator();
            emptyContainerValidator.setEnabled(options.isPreserveStyles());
            processors.add(emptyContainerValidator);
            
            processors.add(new FirstLineStyleValidator());
            processors.add(new ListItemValidator());
            // These two validators are the only ones here that receive computedStyles, and each
            // one is skipped by its own flag.
            if (!options.isSkipImages()) {
                processors.add(new LanguageScriptValidator(document, computedStyles));
            }
            if (!options.isFlattenNesting()) {
                processors.add(new InlineSpaceValidator(computedStyles, document));
            }
            processors.add(new TextContainerCounter(metricsRecorder));
            processors.add(new ContainerVisitor(context));
        }
        // Image size validator is run on both fixed and flowable documents.
        processors.add(new ImageSizeValidator());
        // Continuous text validator is universal across both document types.
        processors.add(new ContinuousTextValidator(metricsRecorder));

        return processors;
    }
}
