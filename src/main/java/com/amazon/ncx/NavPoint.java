/*
 * Builds a tree of navigation entries and renders it as nested navPoint XML. The playOrder value
 * acts as a depth: addChild hangs a point one level deeper directly under this node and bridges
 * larger gaps with placeholder nodes from the two-argument constructor. Placeholders, flagged by
 * leaf, emit no element, so their children render at the placeholder's own level. toXml starts at
 * level 1 and drops every subtree deeper than the nesting limit.
 */
package com.amazon.ncx;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.apache.commons.lang.StringEscapeUtils;

public class NavPoint
{
    private final int playOrder;
    private String label;
    private String src;
    private final List<NavPoint> children = new ArrayList<NavPoint>();
    private NavPoint parent;
    private final boolean leaf;

    public NavPoint(int playOrder, String label, String src, NavPoint parent)
    {
        this.playOrder = playOrder;
        // Strips every character in Unicode category C (control, format, private-use, unassigned),
        // so the label carries no invisible characters; a null label throws here.
        this.label = label.replaceAll("\\p{C}", "");
        this.src = src;
        this.parent = parent;
        this.leaf = false;
    }

    /**
     * Placeholder used only to fill depth gaps: label and src stay null and it is never rendered
     * itself.
     */
    public NavPoint(int level, NavPoint parent)
    {
        this.leaf   = true;
        this.parent = parent;
        this.playOrder = level;
    }

    public int getPlayOrder()
    {
        return playOrder;
    }

    public String getLabel()
    {
        return label;
    }

    public String getSrc()
    {
        return src;
    }

    public NavPoint getParent()
    {
        return parent;
    }

    public boolean isLeaf()
    {
        return leaf;
    }

    public List<NavPoint> getChildren()
    {
        return Collections.unmodifiableList(children);
    }

    public void addChild(NavPoint point)
    {
        // Checked only when assertions are enabled; otherwise a point at the same or a shallower
        // depth takes the else branch below.
        assert point.playOrder > playOrder;

        if (point.playOrder == playOrder + 1) {
            children.add(point);
            point.parent = this;
        }
        else {
            // Example: this node at depth 1 and a point at depth 3 adds a placeholder at depth 2,
            // and the recursive call then attaches the point under that placeholder.
            NavPoint newChild = new NavPoint(playOrder+1, this);
            children.add(newChild);
            newChild.addChild(point);
        }
    }

    public String toXml(int nesting)
    {
        return render(1, nesting);
    }

    private String render(int level, int nesting)
    {
        final StringBuilder builder = new StringBuilder();

        // Cuts off this node and its whole subtree once it lies past the requested depth.
        if (level > nesting) {
            return "";
        }

        // Indents four spaces per level.
        String indent = "\n" + new String(new char[level * 4]).replace('\0', ' ');

        if (!this.isLeaf()) {
            builder.append (indent + "<navPoint>");

            {
                builder.append(indent + "    <navLabel><text>" + StringEscapeUtils.escapeXml(label) +"</text></navLabel>");
                builder.append(indent + "    <content src=\"" + src + "\" />");
            }
        }

        for (NavPoint child : children)
        {
            // this is not a leaf node, so we deepen the tree.
            // for leaf nodes, the reported level doesn't change.
            int childLevel = level;
            if (!this.isLeaf()) {
                childLevel += 1;
            }

            builder.append(child.render(childLevel, nesting));
        }

        if (!this.isLeaf()) {
            builder.append (indent + "</navPoint>");
        }

        return builder.toString();
    }
}
