package com.amazon.yj.processing.text;

import com.amazon.B.d.e.elements.Container2;
import com.amazon.B.d.e.elements.ScrollableContainer;
import com.amazon.document.model.enums.ContentKind;

import java.util.ArrayList;
import java.util.List;

/**
 * Extracts the text preceding a container from its preceding siblings and ancestors.
 * 
 *
 */
public class ContentListTextSource extends BaseTextSource {

    public ContentListTextSource(Container2 source) {
        super(source);
    }

    @Override
    public String getText() {
        String lastText = "";
        // A container with no parent has no preceding text and returns "".
        if (null != source && null != source.getParent()) {
            lastText = super.extractText(findLastTextBefore(source.getParent(), source));
        }
        return lastText;
    }

    /**
     * Finds last preceding text in the container before the given element.
     * @param parent
     * @param element
     * @return
     */
    private ScrollableContainer findLastTextBefore(Container2 parent, Container2 element) {
        ScrollableContainer lastText = null;
        List<Container2> preceding = new ArrayList<Container2>();
        if (null != element && null != parent) {
            // Only siblings before the element are collected. If the element is not found, all
            // children are collected.
            for (Container2 each : parent.getChildren2()) {
                if (each.equals(element)) {
                    break;
                } else {
                    preceding.add(each);
                }
            }
            lastText = findLastTextIn(preceding);
            // With no text among the earlier siblings, the search moves up one level and looks
            // before the parent. At the root the parent is null, so it ends with null.
            if (lastText == null) {
                lastText = findLastTextBefore(parent.getParent(), parent);
            }
        }
        return lastText;
    }

    /**
     * Finds last text container in the list. Keeps digging if the last container
     * isn't a text container.
     * @param list
     * @return
     */
    private ScrollableContainer findLastTextIn(List<Container2> list) {
        ScrollableContainer lastText = null;
        // Walks backwards so the nearest preceding sibling wins.
        for (int i = list.size() - 1; i >= 0; i--) {
            Container2 each = list.get(i);
            if (null != each) {
                lastText = findTextElement(each);
                if (lastText != null) {
                    return lastText;
                }
            }
        }
        return lastText;
    }

    /**
     * Given a container, this method traverses the children till it finds a {@link ContentKind#CONTENT}
     * container or till the end of traversal.
     * @param container
     * @return
     */
    protected ScrollableContainer findTextElement(Container2 container) {
        if (container == null) {
            return null;
        }
        ScrollableContainer textElement = null;
        // If the container itself is a textEl, then return the container.
        if (container instanceof ScrollableContainer
                && container.getContainerId().equals(ContentKind.CONTENT)) {
            ScrollableContainer textContainer = (ScrollableContainer) container;
            // an empty text container does not count
            if (textContainer.getNodes().size() > 0) {
                textElement = textContainer;
            }
        } else if (container.getContainerId().equals(ContentKind.CONTENT_LIST)
                && container.getChildren2() != null
                && !container.getChildren2().isEmpty()) {
            List<Container2> children = new ArrayList<Container2>(container.getChildren2());
            for (int i = children.size() - 1; i >= 0 ; i--) {
                Container2 each = children.get(i);
                if (null != each) {
                    textElement = findTextElement(each);
                }
                if (textElement != null) {
                    return textElement;
                }
            }
        }
        return textElement;
    }
}
