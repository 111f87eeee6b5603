package com.amazon.adapter.feature;

import java.util.HashMap;
import java.util.Map;

import com.amazon.aa.render.ElementKind;
import com.amazon.aa.render.FeatureSet;
import com.amazon.aa.render.RenderFeature;
import com.amazon.aa.render.RenderSettingFeatures;
import com.amazon.adapter.html.style.StyledNode;
import com.amazon.adapter.render.LayoutAttributes;
import com.amazon.adapter.render.RenderContext;
import com.amazon.adapter.render.RenditionSettings;
import com.amazon.adapter.layout.detection.NodeLayoutFinder;

/**
 * Builds the feature map for one node from its neighborhood and its per-element-kind render
 * settings, then classifies it and picks the best layout.
 */
public class FeatureExtractor implements NodeLayoutFinder {

    private final RenditionSettings renditionSettings;
    private final RenderContext renderContext;
    private final Map<ElementKind, LayoutAttributes> elementFeatures;

    public FeatureExtractor(final RenditionSettings renditionSettings, final RenderContext renderContext, final Map<ElementKind, LayoutAttributes> elementFeatures) {
        this.renditionSettings = renditionSettings;
        this.renderContext = renderContext;
        this.elementFeatures = elementFeatures;
    }

    // This method prepares a map of rule feature key and values that were extracted
    // from this particular node. The output of this method will be used as input to classification
    private Map<String, String> buildStyleMap(StyledNode styledNode) {

        NodeNeighborhood neighbors = new NodeNeighborhood(styledNode);

        NeighborFeatureExtractor extractor = new NeighborFeatureExtractor(neighbors, renderContext);
        extractor.populate();

        return extractor.getFeatures();

    }

    // Add 'element kind' level data to DOM features
    private void addFeatures(RenderSettingFeatures renderFeatureSet, Map<String, String> styleFeatures) {

        for (ElementKind ek : renditionSettings.getRenditions()) {

            FeatureSet featureValueMap = renderFeatureSet.getFeatures(ek);
            if (featureValueMap == null) {
                continue;
            }

            for (Map.Entry<RenderFeature, String> entry : featureValueMap.getValues().entrySet()) {

                RenderFeature feature = entry.getKey();

                if (feature == null) {
                    continue;
                }

                // The key is the element kind name plus the feature name, normalized. Kinds that
                // produce the same normalized key overwrite each other, and the later one wins.
                String key = ek.getName() + "_" + feature.toString();
                String value = entry.getValue();
                key = NodeUtils.normalizeKey(key);

                styleFeatures.put(key, NodeUtils.toUpperTrimmed(value));
            }
        }
    }

    @Override
    public LayoutAttributes findLayout(final StyledNode node) {
        // A node without render settings gets no layout at all, and null is returned.
        RenderSettingFeatures renderFeatureSet = node.getContext();

        if (renderFeatureSet != null) {
            // 1- Generate a map of features need for heuristic rules
            Map<String, String> featureMap = buildStyleMap(node);
            // 2- Add feature set data gathered
            addFeatures(renderFeatureSet, featureMap);

            // 3- Copy the features into a new map
            Map<String, String> temp = new HashMap<String, String>();
            // FeatureBuilder adds and rewrites entries in the map it is given. Working on this
            // copy keeps the extractor's map unchanged.
            for (Map.Entry<String, String> entry : featureMap.entrySet()) {
                temp.put(entry.getKey(), entry.getValue());
            }
            
            // 4- Build all features according to constants used by rules
            FeatureBuilder builder = new FeatureBuilder(temp);
            LayoutAttributes attribute = new LayoutAttributes(builder.build());

           return NodeUtils.pickBestNode(renditionSettings, attribute, elementFeatures);
        } else {
            return null;
        }
    }
}
