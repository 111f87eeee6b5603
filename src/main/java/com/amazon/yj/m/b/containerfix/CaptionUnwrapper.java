package com.amazon.yj.m.b.containerfix;

import com.amazon.B.d.e.elements.Container2;
import com.amazon.B.d.e.elements.ScrollableContainer;
import com.amazon.conversion.errors.MessageCode;
import com.amazon.logging.Logger2;
import com.amazon.logging.MessageLoaderFactory;
import com.amazon.yj.m.b.table.TableContext;
import com.amazon.yj.model.convert.ContainerTraversal;
import com.amazon.yj.merge.callbacks.NodeVisitor2;
import com.amazon.yj.mapping.ContainerMapping;

import java.util.List;

/**
 * If the table container has a single child and that child has children, the table container
 * is replaced in its parent by a new container that takes over the children and the style of that child.
 */
public class CaptionUnwrapper implements NodeVisitor2 {
    private final TableContext context;
    private final ContainerMapping listener;
    private static final Logger2 log = MessageLoaderFactory.getInstance();

    public CaptionUnwrapper(TableContext context, ContainerMapping listener) {
        this.context = context;
        this.listener = listener;
    }

    @Override
    public void visit(Container2 container) {
        unwrap(container);
    }

    private void unwrap(Container2 tableContainer) {
        Container2 captionContainer = ContainerTraversal.getFirstVisibleChild(tableContainer);
        if (captionContainer == null) {
            return;
        }
        // The child count includes invisible children, so exactly one child means the caption is
        // the table's only child. A caption without children leaves the table as it is.
        if (tableContainer.getChildCount() == 1 && captionContainer.getChildCount() != 0) {
            ScrollableContainer unwrapped = context.getDocument().getModelFactory().createScrollableContainer();
            // Children are always taken from index 0, so their order is kept in the new container.
            List<Container2> children = captionContainer.getChildren();
            // Removing a child shrinks the list of children
            while (children.size() != 0) {
                Container2 child = children.get(0);
                captionContainer.removeChild(child);
                unwrapped.appendChild(child);
            }
            // A mapping is recorded only when a listener is present and already tracks the table.
            if (listener != null && listener.containsContainer(tableContainer)) {
                listener.addContainerMapping(tableContainer, unwrapped);
            }
            // Only the caption's style sheet carries over. The caption and table containers are
            // both dropped from the tree.
            unwrapped.setStyleSheet(captionContainer.getStyleSheet());
            replaceContainer(unwrapped, tableContainer);
            return;
        }
    }

    /*
     * Puts the replacement at the position of the table container in its parent.
     */
    private void replaceContainer(ScrollableContainer replacement, Container2 tableContainer) {
        // The table must have a parent.
        Container2 parent = tableContainer.getParent();
        int indexOf = parent.getChildren().indexOf(tableContainer);
        tableContainer.getParent().removeChild(tableContainer);
        // The index is taken before removal. If the table was the last child, the index now equals
        // the child count and the replacement is appended. For example, in [a, table] the index is
        // 1, the count after removal is 1, so it is appended.
        if (parent.getChildCount() == indexOf) {
            parent.appendChild(replacement);
        } else {
            parent.insertChild(replacement, indexOf);
        }
        log.log(MessageCode.YJ_CONTENT_FIXER_GENERAL_LOG,
                        "We attach the containers in caption container to parent and delete the table container in class:"
                                        + getClass().getName());
    }
}
