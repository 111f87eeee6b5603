/* Stand-in for Aspose.Words: NodeCollection under its short name; j() is the count, a(i)/b(i)
 * the node at an index. */
package com.aspose.words;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class iS<T> implements Iterable<T> {

    final List<T> nodes;

    @SuppressWarnings("unchecked")
    iS(List<?> nodes) {
        // A snapshot; the NodeCollection of Aspose.Words is live.
        this.nodes = new ArrayList<>((List<T>) nodes);
    }

    public int j() {
        return nodes.size();
    }

    public T a(int index) {
        return nodes.get(index);
    }

    public T b(int index) {
        return nodes.get(index);
    }

    @Override
    public Iterator<T> iterator() {
        return nodes.iterator();
    }
}
