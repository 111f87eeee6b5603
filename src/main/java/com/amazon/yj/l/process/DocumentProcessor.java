/*
 * Template-method walker over a document's text content. processDocument visits each section of
 * the first reading order and processes only those whose page storyline has element type TEXT.
 * Each such section fires onTextSectionStart, then the element-list walk, then onTextSectionEnd.
 * Within a list the order is onElementListStart, then onElementStart for each element, then either
 * onContentListStart, the children and onContentListEnd, or onTextElement, then onElementEnd, and
 * finally onElementListEnd. Content lists recurse through processChildren. Every hook is empty
 * here and is meant to be overridden by subclasses.
 */
package com.amazon.yj.l.process;

import com.amazon.reflow.layout.ContentNode;
import com.amazon.reflow.layout.DocumentModel;
import com.amazon.reflow.layout.ReadingOrder;
import com.amazon.reflow.layout.Section;
import com.amazon.B.d.e.elements.Container2;
import com.amazon.B.d.e.elements.ScrollableContainer;
import com.amazon.B.d.e.elements.StoryLineHolder2;
import com.amazon.document.model.enums.ContentKind;
import com.amazon.document.model.enums.ElementType2;
import com.amazon.error.UncheckedLoggingException;
import com.amazon.yj.container.util.StorylineUtils;

import java.io.IOException;
import java.util.List;

import org.apache.commons.lang3.Validate;

public class DocumentProcessor
{
    /**
     * Set once by the constructor and read by subclasses as well as by processDocument.
     */
    protected final DocumentModel document;

    protected DocumentProcessor(final DocumentModel document)
    {
        this.document = document;
    }

    public void processDocument() throws UncheckedLoggingException, IOException
    {
        Validate.notNull(document, "documnent should not be null");
        final List< ReadingOrder > lReadingOrders = document.getReadingOrders();
        Validate.notNull(lReadingOrders, "Reading order list cannot be null.");
        // An empty reading-order list throws IllegalArgumentException; only reading order 0 is
        // walked.
        Validate.isTrue((lReadingOrders.size() > 0), "There must be only 1 reading order.");

        final List< Section > lSections = lReadingOrders.get(0).getSections();
        Validate.notNull(lSections, "sections cannot be null");
        // Only text sections are processed
        for (final Section s : lSections)
        {
            final StoryLineHolder2 containerHolder = StorylineUtils.getPageStoryline(s);
            ContentNode storyNode = null;
            // Non-text sections fire no hooks at all. A TEXT storyline is treated as a
            // ScrollableContainer to reach its story line.
            if (containerHolder.getElementType() == ElementType2.TEXT)
            {
                storyNode = ((ScrollableContainer) containerHolder).getStoryLine();
                final List< Container2 > children = storyNode.getChildren();
                onTextSectionStart(storyNode);
                processElements(children);
                onTextSectionEnd();
            }
        }

    }

    /**
     * Returns the number of elements in this list, not counting descendants. A null or empty list
     * returns 0 without firing the list hooks, so a content list with no children reaches
     * onContentListEnd with length 0.
     */
    private int processElements(final List< Container2 > elements) throws IOException
    {
        if ((elements == null) || (elements.size() <= 0))
        {
            return 0;
        }
        onElementListStart(elements);
        // Reset on every call, so the first element of each nested list is also flagged as first.
        boolean first = true;
        for (final Container2 elm : elements)
        {
            onElementStart(elm);
            final ContentKind kind = elm.getContentKind();
            int contentListPos = -1;
            if (kind == ContentKind.CONTENT_LIST)
            {
                onContentListStart(elm, first);
                final int childrenLength = processChildren(elm);
                onContentListEnd(elm, childrenLength);
            }
            else
            {
                onTextElement(elm, first);
            }
            onElementEnd(elm);
            first = false;
        }
        onElementListEnd(elements);
        return elements.size();
    }

    /**
     * Subclasses can override this to change or skip descent into a content list. Its return value
     * becomes the length passed to onContentListEnd.
     */
    protected int processChildren(final Container2 elm) throws IOException
    {
        return processElements(elm.getChildren());
    }

    protected void onTextElement(final Container2 elm, final boolean first)
    {}

    protected void onContentListStart(final Container2 elm, final boolean pFirst)
    {}

    protected void onContentListEnd(final Container2 elm, final int aLength)
    {}

    protected void onElementEnd(final Container2 elm)
    {}

    protected void onElementStart(final Container2 elm)
    {}

    protected void onElementListEnd(final List< Container2 > elements)
    {}

    protected void onElementListStart(final List< Container2 > elements)
    {}

    protected void onTextSectionEnd()
    {}

    protected void onTextSectionStart(final ContentNode storyNode)
    {}
}
