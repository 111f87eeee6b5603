package com.amazon.yj.handlers;

import com.amazon.document.model.elements.nodes.ContentNode;
import com.amazon.document.model.elements.nodes.CodeNode;
import com.amazon.document.model.elements.nodes.TableNode;
import com.amazon.document.model.elements.nodes.LinkNode;
import com.amazon.document.model.elements.annotations.SourceAnnotation;
import com.amazon.runtime.ConversionSettings;
import com.amazon.runtime.StyleResolver;
import com.amazon.lookup.StyleResult;
import com.amazon.analysis.detect.ReflowStyleDetector;
import com.amazon.yj.reflow.ContentFeatureVersion;
import com.amazon.yj.reflow.FeatureRegistry;
import com.amazon.yj.reflow.constants.FeatureNames;

import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class ReflowStyleHandler extends BaseFeatureHandler implements FeatureProvider
{
    /**
     * Whether the annotation content calls for this reflow style version.
     */
    private boolean detected = false;

    /**
     * Whether the feature has already been registered.
     */
    private boolean recorded = false;

    public static final int VERSION = 11;

    public ReflowStyleHandler(final FeatureRegistry registry)
    {
        super(registry);
    }

    @Override
    public boolean visitAnnotation(final SourceAnnotation soa)
    {
        if (!detected || ConversionSettings.getInstance().isReprocessingEnabled())
            detected = ReflowStyleDetector.requiresVersion11(soa.getContent());
        return true;
    }

    @Override
    public boolean visitLink(final LinkNode link) {
        return applyStyle(link);
    }

    @Override
    public boolean visitCode(final CodeNode code) {
        return applyStyle(code);
    }

    @Override
    public boolean visitTable(final TableNode table) {
        return applyStyle(table);
    }

    private boolean applyStyle(final ContentNode holder) {
        if (detected && (!recorded || ConversionSettings.getInstance().isReprocessingEnabled())) {
            final StyleResult feature = StyleResolver.getInstance().resolve(holder, 0);
            registry.register(FeatureNames.REFLOW_STYLE, new ContentFeatureVersion(VERSION, 0), feature.getStyle());
            recorded = true;
        }
        return true;
    }

    @Override
    public List<Map.Entry<String, ContentFeatureVersion>> createProcessors() {
        final List<Map.Entry<String, ContentFeatureVersion>> list = new ArrayList<Map.Entry<String, ContentFeatureVersion>>();
        list.add(new AbstractMap.SimpleEntry<String, ContentFeatureVersion>(FeatureNames.REFLOW_STYLE, new ContentFeatureVersion(VERSION, 0)));
        return list;
    }
}
