package com.amazon.yj.pipeline;

import com.amazon.reflow.layout.DocumentModel;
import com.amazon.document.model.enums.WritingMode;
import com.amazon.document.model.visitor.Visitor;
import com.amazon.yj.reflow.ContentFeatureVersion;
import com.amazon.yj.reflow.FeatureRegistry;
import com.amazon.yj.handlers.FeatureProvider;
import com.amazon.yj.handlers.ReflowStyle12Handler;
import com.amazon.yj.handlers.ReflowStyleHandler;
import com.amazon.yj.g.layout.EmSizeRule;
import com.amazon.yj.g.layout.FloatBlockRule;
import com.amazon.yj.g.layout.ListMarkerRule;
import com.amazon.yj.g.layout.OverlapCheckRule;
import com.amazon.yj.g.layout.StorylineLayoutVisitor;
import com.amazon.yj.g.layout.StyleValidationRule;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.Validate;

/**
 * The chain of processor rule visitors.
 *
 */
public class ProcessorChain
{
    private FeatureRegistry context;

    private PipelineOptions options;

    /**
     * Constructs an isntance with the provided feature registry and options.
     *
     * @param ctx
     * 
     * @param options additional options to control the pipeline.
     */
    public ProcessorChain(FeatureRegistry ctx, PipelineOptions options)
    {
        this.context = ctx;
        this.options = options;
    }

    /**
     * Constructs the list of visitors to visit each item in the list. Inclusion is controlled
     * by the settings.
     *
     * @return the list of processors
     */
    public List<FeatureProvider> createProcessors()
    {
        // The order of adds is the order the walker receives the visitors in, after filtering.
        ArrayList<FeatureProvider> pipeline = new ArrayList<FeatureProvider>();

        pipeline.add(new ReflowStyleHandler(context));
        pipeline.add(new ReflowStyle12Handler(context));
        pipeline.add(new ListMarkerRule(context, options.getItems(), options.getWritingMode(), options.getTitle()));
        pipeline.add(new OverlapCheckRule(context, options.getItems(), options.getWritingMode(), options.getTitle(), options.getDirection()));
        // The float-block rule is the only one controlled by skipCompat.
        if (!options.getSkipCompat())
        {
            pipeline.add(new FloatBlockRule(context, options.getItems(), options.getWritingMode(), options.getTitle()));
        }

        // The vertical-layout rules run for VERTICAL_RL books, or for HORIZONTAL_TB books with
        // text combine. Other writing modes never get them, even with textCombine set.
        if (options.getWritingMode() == WritingMode.VERTICAL_RL || (options.getTextCombine() && options.getWritingMode() == WritingMode.HORIZONTAL_TB))
        {
            pipeline.add(new EmSizeRule(context, options.getItems(), options.getWritingMode(), options.getTitle()));
            pipeline.add(new StyleValidationRule(context, options.getItems(), options.getWritingMode(), options.getTitle()));
            pipeline.add(new StorylineLayoutVisitor(context, options.getItems(), options.getWritingMode(), options.getTitle()));
        }

        return pipeline;
    }

    // filter visitors list based on the context features
    private List<Visitor> filterApplicable(List<FeatureProvider> processors)
    {
        List<Visitor> filteredResult = new ArrayList<Visitor>();

        for (FeatureProvider handler : processors)
        {
            // An empty list leaves matchFound true, so a handler with no required features is
            // dropped.
            List<Map.Entry<String, ContentFeatureVersion>> entryList = handler.createProcessors();
            boolean matchFound = true;
            // Read once per handler; the registry map is only queried here, never changed.
            Map<String, ContentFeatureVersion> contextualFeatureMap = context.getFeatures();
            for (Map.Entry<String, ContentFeatureVersion> entry : entryList)
            {
                // The feature matches when the context has it at the same or a higher version
                if (contextualFeatureMap.containsKey(entry.getKey()))
                {
                    // Only major versions are compared; minor parts are ignored. For example, a
                    // context 2.0 satisfies a requirement of 2.5.
                    if (contextualFeatureMap.get(entry.getKey()).getMajor() >= entry.getValue().getMajor())
                    {
                        continue;
                    }
                }

                // Reached when the key is absent or its major version is too low. The first such
                // entry decides.
                matchFound = false;
                break;
            }

            // Only handlers with at least one unmatched feature are kept
            if (!matchFound)
            {
                filteredResult.add(handler);
            }
        }

        return filteredResult;
    }

    /**
     * Visits each item in the list.
     *
     * @param document Document to process.
     */
    public void visitMark(DocumentModel document)
    {
        // Fails fast with NullPointerException before any processor is built.
        Validate.notNull(document, "KFXDocument cannot be null");

        // Processors are rebuilt on every call, so changed options apply on the next walk.
        List<FeatureProvider> providers = createProcessors();
        // Uses the document's own walker and visits only the filtered processors.
        document.getNodeFactory().createFromBook(document).acceptAll(filterApplicable(providers));
    }
}
