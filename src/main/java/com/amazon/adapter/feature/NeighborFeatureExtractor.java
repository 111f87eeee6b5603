/*
 * Collects features of a node and of five neighbors: the parent, the nearest previous and next
 * element siblings, and the first and second element children. For each one, populate wraps the
 * neighbor in a NodeNeighborhood, reads it through NodeAttributes into a map, and hands that map
 * with its NodeRelation to the inherited addWithPrefix.
 */
package com.amazon.adapter.feature;

import com.amazon.adapter.html.style.StyledNode;
import com.amazon.adapter.render.RenderContext;

import java.util.Locale;
import java.util.Map;

public class NeighborFeatureExtractor extends FeatureCollector {

    private final NodeNeighborhood node;
    private final RenderContext context;

    public NeighborFeatureExtractor(NodeNeighborhood node, RenderContext context) {
        super();
        this.node = node;
        this.context = context;
    }

    @Override
    public void populate() {

        // compute relation features for the current node
        addRelationFeatures(NodeRelation.CURRENT, node.getCurrentNode());

        // compute parent final features
        addRelationFeatures(NodeRelation.PARENT, node.getParent());

        // compute previous sibling final features
        addRelationFeatures(NodeRelation.PREVIOUS, node.getPreviousSibling());

        // compute next sibling final features
        addRelationFeatures(NodeRelation.NEXT, node.getNextSibling());

        // compute first child final features
        addRelationFeatures(NodeRelation.FIRST_CHILD, node.getFirstChildElement());

        // compute second child final features
        addRelationFeatures(NodeRelation.SECOND_CHILD, node.getChildNode(1));

    }

    /**
     * The neighbor may be null, e.g. for a node with no second element child; NodeNeighborhood
     * then skips computing neighbors.
     */
    private void addRelationFeatures(NodeRelation nodeRelation, StyledNode neighbor) {
        NodeNeighborhood neighborNode = new NodeNeighborhood(neighbor);

        NodeAttributes nodeAttributes = new NodeAttributes(neighborNode, context);
        Map<String, String> nodeFeatures = nodeAttributes.toMap();

        addWithPrefix(nodeRelation, nodeFeatures);
    }

    /**
     * Maps each relation to its category string from FeatureConstants.
     */
    public static enum NodeRelation {

        CURRENT(FeatureConstants.EMPTY), PARENT(FeatureConstants.PARENT_), PREVIOUS(FeatureConstants.PREV_SIB_), NEXT(
                FeatureConstants.NEXT_SIB_), FIRST_CHILD(FeatureConstants.CHILD_0_), SECOND_CHILD(FeatureConstants.CHILD_1_);

        String m_featureCategory;

        NodeRelation(String featureCategory) {
            this.m_featureCategory = featureCategory;
        }

        @Override
        public String toString() {
            // Upper-casing with Locale.ENGLISH keeps the result independent of the default locale;
            // the shown categories are already upper case, so they come back unchanged.
            return m_featureCategory.toUpperCase(Locale.ENGLISH);
        }
    }
}
