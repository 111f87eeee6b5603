/*
 * Visits document content to decide whether reflow-style version 12.0 is needed and, if so,
 * registers it once. Text nodes feed the detector until it first says yes; after that, a link,
 * code or group container triggers a single registration carrying the value resolved from that
 * container's source anchor. Only containers visited after the matching text node can register, so
 * visit order matters. The two flags are never reset, so an instance serves one pass.
 */
package com.amazon.yj.handlers;

import com.amazon.B.d.e.elements.Container2;
import com.amazon.B.d.e.elements.ItemHolder;
import com.amazon.B.d.e.elements.ScrollableContainer;
import com.amazon.content.node.TextNode2;
import com.amazon.anchor.Anchor;
import com.amazon.context.factory.SourceMap;
import com.amazon.analysis.detect.ReflowStyleDetector;
import com.amazon.yj.reflow.ContentFeatureVersion;
import com.amazon.yj.reflow.FeatureRegistry;
import com.amazon.yj.reflow.constants.FeatureNames;

import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class ReflowStyle12Handler extends BaseFeatureHandler implements FeatureProvider
{
    /**
     * Whether the annotation content calls for this reflow style version.
     */
    private boolean detected = false;

    /**
     * Whether the feature has already been registered.
     */
    private boolean recorded = false;

    public static final int VERSION = 12;
    public static final int MINOR_VERSION = 0;

    public ReflowStyle12Handler(final FeatureRegistry registry)
    {
        super(registry);
    }

    @Override
    public boolean visitTextNode(final TextNode2 soa)
    {
        // Once detected is true the detector is not called again, so one matching text node is
        // enough for the rest of the traversal.
        if (!detected) {
            detected = ReflowStyleDetector.requiresVersion12(soa.getText());
        }
        return true;
    }

    @Override
    public boolean visitLink(final ScrollableContainer link) {
        return applyStyle(link);
    }

    public boolean visitCode(final Container2 code) {
        return applyStyle(code);
    }

    @Override
    public boolean visitGroup(final ItemHolder table) {
        return applyStyle(table);
    }

    /**
     * Registers only on the first container seen after detection; later calls skip registration
     * and just return true, so at most one registry entry comes from this instance.
     */
    private boolean applyStyle(final Container2 holder) {
        if (detected && !recorded) {
            final Anchor feature = SourceMap.getInstance().createSource(holder, 0);
            registry.register(FeatureNames.REFLOW_STYLE, new ContentFeatureVersion(VERSION, MINOR_VERSION), feature.resolve());
            recorded = true;
        }
        return true;
    }

    @Override
    public List<Map.Entry<String, ContentFeatureVersion>> createProcessors() {
        // Builds a fresh list on each call, holding one entry: reflow-style mapped to 12.0.
        final List<Map.Entry<String, ContentFeatureVersion>> list = new ArrayList<Map.Entry<String, ContentFeatureVersion>>();
        list.add(new AbstractMap.SimpleEntry<String, ContentFeatureVersion>(FeatureNames.REFLOW_STYLE, new ContentFeatureVersion(VERSION, MINOR_VERSION)));
        return list;
    }
}
