/*
 * Pairs a container that has children with one storyline node and a page layout, and rejects null
 * for both when they are written. Storyline access goes through ensureReadable or ensureWritable
 * for the storyline kind, while the layout is read and written with no access check. filter lets
 * accepting visitors traverse this container through a ContentTraverser and then reports each
 * visitor's verdict.
 */
package com.amazon.B.d.e.elements;

import com.amazon.reflow.layout.ContentNode;
import com.amazon.document.model.enums.ContentKind;
import com.amazon.document.model.enums.ElementType2;
import com.amazon.document.model.enums.PageLayout;
import com.amazon.document.model.visitor.ContentTraverser;
import com.amazon.document.model.visitor.VisitedRegistry;
import com.amazon.document.model.visitor.Visitor;

import java.util.ArrayList;
import java.util.List;

public class StoryContainer extends BaseContainer implements LayoutContainer {
    /**
     * Nothing assigns this field after it is set, so getContainerType always returns BOX.
     */
    private ElementType2 containerType = ElementType2.BOX;
    /**
     * The layout stays vertical until setLayoutType supplies another one.
     */
    private PageLayout layout = PageLayout.VERTICAL;
    private final StoryLineHolder storyLine = new StoryLineHolder();

    @Override
    public ContentNode getStoryLine() {
        ensureReadable(ContentKind.STORYLINE);
        return this.storyLine.getStoryLine();
    }

    @Override
    public void setStoryLine(@e.o ContentNode aStoryLine) {
        if (aStoryLine == null) {
            throw new NullPointerException("aStoryLine is marked non-null but is null");
        }
        ensureWritable(ContentKind.STORYLINE);
        this.storyLine.setStoryLine(aStoryLine);
    }

    @Override
    public void setLayoutType(@e.o PageLayout aLayout) {
        if (aLayout == null) {
            throw new NullPointerException("aLayout is marked non-null but is null");
        }
        this.layout = aLayout;
    }

    @Override
    public PageLayout getLayoutType() {
        return this.layout;
    }

    @Override
    public ElementType2 getContainerType() {
        return this.containerType;
    }

    @Override
    public void clear() {
        this.children.clear();
        this.storyLine.clear();
        // Besides emptying the children and the storyline, clear sets the subtype back to EMPTY.
        this.containerSubType = ContentKind.EMPTY;
    }

    @Override
    public List<Boolean> filter(@e.o List<Visitor> aVisitors, @e.o VisitedRegistry aVisitorContext) {
        if (aVisitors == null) {
            throw new NullPointerException("aVisitors is marked non-null but is null");
        } else if (aVisitorContext == null) {
            throw new NullPointerException("aVisitorContext is marked non-null but is null");
        } else {
            // Traverse only with the visitors that accept this container, then report every visitor's result
            List<Visitor> accepted = new ArrayList(aVisitors.size());
            // Only visitors whose visitElement returns true join the traversal, and they keep
            // their original order.
            for (Visitor aVisitor : aVisitors) {
                if (aVisitor.visitElement(this)) {
                    accepted.add(aVisitor);
                }
            }
            new ContentTraverser(this, aVisitorContext).traverse(accepted);
            List<Boolean> result = new ArrayList(aVisitors.size());
            // The result has one entry per input visitor, at the same position, taken from
            // canVisitElement after the traversal. With visitors A and B where only A accepted,
            // both still get an entry.
            for (Visitor aVisitor2 : aVisitors) {
                result.add(Boolean.valueOf(aVisitor2.canVisitElement(this)));
            }
            return result;
        }
    }
}
