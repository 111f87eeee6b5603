/* Stand-in for Aspose.Words: NodeCollection under its own name. */
package com.aspose.words;

import java.util.List;

public class NodeCollection<T> extends iS<T> {

    NodeCollection(List<?> nodes) {
        super(nodes);
    }
}
