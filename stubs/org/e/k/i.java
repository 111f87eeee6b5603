/* Stand-in: HTMLParser's NodeList under its short name; its nodes are seen as the short-named
 * b_2 and h_2. */
package org.e.k;

import org.e.b_2;
import org.e.h_2;
import org.htmlparser.Node;
import org.htmlparser.Tag;
import org.htmlparser.util.NodeList;

public class i extends NodeList {

    /** The list itself if it is one of these, else a copy. */
    public static i of(NodeList list) {
        if (list == null || list instanceof i) {
            return (i) list;
        }
        i copy = new i();
        for (int n = 0; n < list.size(); n++) {
            copy.add(list.elementAt(n));
        }
        return copy;
    }

    public int a() {
        return size();
    }

    public b_2 a(int index) {
        Node node = elementAt(index);
        return node instanceof b_2 ? (b_2) node : node instanceof Tag ? new TagView((Tag) node) : new NodeView(node);
    }

    public void a(b_2 node) {
        add(node instanceof NodeView ? ((NodeView) node).node : (Node) node);
    }

    public String a(boolean verbatim) {
        return toHtml(verbatim);
    }

    public String e() {
        return asString();
    }

    private static class NodeView implements b_2 {
        final Node node;

        NodeView(Node node) {
            this.node = node;
        }

        public i g() {
            NodeList children = node.getChildren();
            if (children != null && !(children instanceof i)) {
                children = of(children);
                node.setChildren(children);
            }
            return (i) children;
        }
    }

    private static final class TagView extends NodeView implements h_2 {
        private final Tag tag;

        TagView(Tag tag) {
            super(tag);
            this.tag = tag;
        }

        public void a(String name, String value) {
            tag.setAttribute(name, value);
        }

        public void a(i children) {
            tag.setChildren(children);
        }

        public String b(String name) {
            return tag.getAttribute(name);
        }

        public void c(String name) {
            tag.removeAttribute(name);
        }

        public String o() {
            return tag.getTagName();
        }

        public boolean r() {
            return tag.isEndTag();
        }
    }
}
