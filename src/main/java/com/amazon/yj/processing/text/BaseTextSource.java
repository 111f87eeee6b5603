package com.amazon.yj.processing.text;

import com.amazon.B.d.e.elements.Container2;
import com.amazon.B.d.e.elements.ScrollableContainer;
import com.amazon.document.model.enums.ContentKind;

/**
 * Base class for TextSource
 *
 */
public abstract class BaseTextSource implements TextSource{
    protected Container2 source;

    /**
     * Instantiate the abstract base class with the given source container.
     * @param source the container whose preceding text is looked up
     */
    public BaseTextSource(Container2 source) {
        this.source = source;
    }

    /**
     * @param container the text container to read
     * @return The text in the last two nodes of the container
     */
    protected String extractText(ScrollableContainer container) {
        // Returns "" for a null container, a non-CONTENT container, or one with no nodes.
        String lastBeforeText = "";
        if (null != container
                && container.getContainerId().equals(ContentKind.CONTENT)
                && container.getNodes() != null
                && !container.getNodes().isEmpty()) {
            lastBeforeText = container.getNodes().get(container.getNodes().size() - 1).toString();
            if (container.getNodes().size() >= 2) {
                // The second-to-last node comes first. For example, nodes [a, b, c] give "b" + "c"
                // = "bc".
                lastBeforeText = container.getNodes().get(container.getNodes().size() - 2).toString() + lastBeforeText;
            }
        }
        return lastBeforeText;
    }
}
