package com.amazon.ncx;

import java.util.Arrays;
import java.util.List;

public class NcxWriter implements NcxBuilder
{
    private NavPoint current;

    public NcxWriter()
    {
        current = null;
    }

    @Override
    public void addPoint(String text, String contentFile, int level)
    {
        // The text is trimmed here, so a null text throws before anything is added.
        NavPoint point = new NavPoint(level, text.trim(), contentFile, null);

        if (current == null) {
            current = point;
        }
        // if the new point is deeper, nest it under the current one
        else if (current.getPlayOrder() < point.getPlayOrder()) {
            current.addChild(point);
            current = point;
        }
        else {
            // go up the ancestors chain until we find a nav point with a lower level
            while (current.getParent() != null && current.getPlayOrder() >= point.getPlayOrder()) {
                current = current.getParent();
            }
            // if the top nav point still has the same or a deeper level, stack up
            // empty parents until we get to the appropriate level.
            if (current.getPlayOrder() >= point.getPlayOrder()) {
                while (current.getPlayOrder() >= point.getPlayOrder()) {
                    NavPoint newParent = new NavPoint(current.getPlayOrder()-1, null);
                    newParent.addChild(current);
                    current = newParent;
                }
            }
            // add the new point
            current.addChild(point);
            current = point;
        }
    }

    /**
     * The tree is never held directly; the root is found by climbing parents from the most
     * recently added point.
     */
    private NavPoint getRoot()
    {
        NavPoint root = current;
        if (root != null)
        {
            while (root.getParent() != null) {
                root = root.getParent();
            }
        }

        return root;
    }

    @Override
    public boolean hasPoints()
    {
        return getRoot() != null;
    }

    /**
     *  Skip down through empty nav points that have at most one child.
     *  In case the resulting point is not empty, it's used as the
     *  root point, otherwise its children are used as root points.
     */
    @Override
    public String toXml()
    {
        NavPoint root = getRoot();

        // isLeaf is true for filler points, so this skips a chain of fillers with at most one
        // child; a lone childless filler leaves nothing to write.
        while ( root != null && root.isLeaf() && root.getChildren().size() <= 1) {
            if (root.getChildren().size() == 1) {
                root = root.getChildren().get(0);
            } else {
                root = null;
            }
        }

        if (root != null)
        {
            List<NavPoint> children = root.getChildren();

            // A real point becomes the single top entry; a filler with several children
            // contributes only those children.
            if (!root.isLeaf()) {
                children = Arrays.asList(root);
            }

            StringBuilder builder = new StringBuilder();

            builder.append("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n");
            builder.append("<ncx>");
            builder.append("\n<navMap>");
            for (NavPoint point : children) {
                // Depth 3 caps the output at three nested navPoint levels; deeper points are
                // dropped.
                builder.append(point.toXml(3));
            }
            builder.append("\n</navMap>");
            builder.append("\n</ncx>\n");
            return builder.toString();
        }
        else {
            // With no points the result is an empty string, not an empty document.
            return "";
        }
    }
}
