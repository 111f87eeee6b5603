package com.amazon.yj.processing.text;

import com.amazon.B.d.e.elements.Container2;
import com.amazon.B.d.e.elements.ItemHolder;
import com.amazon.B.d.e.elements.ListContainer;
import com.amazon.B.d.e.elements.ScrollableContainer;

import java.util.List;

/**
 * TextSource for item holders, which looks at their children first.
 *
 */
public class ContainerTextSource extends ContentListTextSource{

    public ContainerTextSource(ItemHolder itemHolder) {
        super(itemHolder);
    }

    @Override
    public String getText() {
        String lastText = "";
        ScrollableContainer lastTextElement = null;
        if (super.source != null) {
            ItemHolder itemHolderSource = (ItemHolder) super.source;

            // Needs at least two children. With one child, the text before the holder is used.
            if (!itemHolderSource.getChildren2().isEmpty() && itemHolderSource.getChildren2().size() > 1) {
                lastTextElement = findLastTextIn(itemHolderSource.getChildren2());
            }
        }
        if (lastTextElement == null) {
            // no text among the children, fall back to the text preceding the container
            lastText = super.getText();
        } else {
            lastText = super.extractText(lastTextElement);
        }
        return lastText;
    }

    /**
     * Finds the last text container among the children before the first list container.
     * @param list
     * @return
     */
    private ScrollableContainer findLastTextIn(List<Container2> list) {
        ScrollableContainer lastTextSource = null;
        // Keeps the last scrollable child before the first ListContainer. Children after the list
        // are never considered.
        for (Container2 each : list) {
            if (each instanceof ListContainer) {
                break;
            } else if (each instanceof ScrollableContainer) {
                lastTextSource = (ScrollableContainer) each;
            }
        }
        // The chosen child still has to be a non-empty CONTENT container or a content list holding
        // one, otherwise the result is null and getText falls back.
        return findTextElement(lastTextSource);
    }
}
