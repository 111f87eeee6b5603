/*
 * Walks one container's content with a set of visitors and picks the path by the container's kind.
 * A content list hands each child container to the visitors in turn, and a storyline delegates to
 * the holder's storyline. Plain content visits each node and then the spans of its view states.
 * The shared VisitedRegistry is passed to every filter call, and any other kind is ignored.
 */
package com.amazon.document.model.visitor;

import com.amazon.B.d.e.elements.Container2;
import com.amazon.B.d.e.elements.StoryLineHolder2;
import com.amazon.B.d.e.elements.TextHolder;
import com.amazon.book.document.model.view.ViewState;
import com.amazon.content.node.Node2;
import com.amazon.book.document.model.span.Span;
import com.amazon.document.model.enums.ContentKind;

import annotation.NonNull;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

public class ContentTraverser implements Visitable
{
    private final Container2 content;
    private final VisitedRegistry registry;

    public ContentTraverser(Container2 aPageContent,
                            VisitedRegistry aVisited)
    {
        content = aPageContent;
        registry = aVisited;
    }

    @Override
    public void acceptAll(@NonNull List<Visitor> aVisitors)
    {
        if (aVisitors == null) throw new NullPointerException("aVisitors is marked non-null but is null");
        // Each branch assumes that the kind matches the runtime type: the casts below require a
        // StoryLineHolder2 for STORYLINE and a TextHolder for CONTENT.
        if (content.getContainerId() == ContentKind.CONTENT_LIST)
        {
            acceptContentList(aVisitors);
        } else if (content.getContainerId() == ContentKind.STORYLINE)
        {
            StoryLineHolder2 holder = (StoryLineHolder2) content;
            holder.getStoryLine().filter(aVisitors, registry);
        } else if (content.getContainerId() == ContentKind.CONTENT) {
            acceptContent(aVisitors);
        }
    }

    private void acceptContentList(List<Visitor> aVisitors)
    {
        // Copying lets visitors drop out without touching the caller's list. accept passes a
        // fixed-size Arrays.asList, which would reject remove.
        List<Visitor> available = new ArrayList<>(aVisitors);
        Iterator iterator = content.getChildren().iterator();
        // The walk stops early once every visitor has dropped out, even if children remain.
        while (iterator.hasNext() && available.size() > 0)
        {
            Container2 container = (Container2) iterator.next();
            // The returned flags are matched to available by index: a false at index i removes the
            // i-th remaining visitor before the next child is filtered.
            List<Boolean> visited = container.filter(available, registry);
            // walk backwards so removals keep the remaining indices aligned
            for (int i = visited.size() - 1; i >= 0; i--)
            {
                if (!visited.get(i))
                {
                    available.remove(i);
                }
            }
        }
    }

    private void acceptContent(List<Visitor> aVisitors) {
        List<Visitor> available = new ArrayList<>(aVisitors);
        TextHolder holder = (TextHolder)content;
        Iterator iterator = holder.getNodes().iterator();
        while (iterator.hasNext() && available.size() > 0)
        {
            Node2 node = (Node2) iterator.next();
            List<Boolean> visited = node.filter(available, registry);
            for (int i = visited.size() - 1; i >= 0; i--)
            {
                if (!visited.get(i))
                {
                    available.remove(i);
                }
            }
        }
        // Style spans are offered to the full original visitor list, not only to the visitors that
        // survived the node walk.
        acceptStyles(holder.getViewStates(), aVisitors);
    }
    private void acceptStyles(List<ViewState> aStyles, List<Visitor> aVisitors)
    {
        if (null == aStyles || 0 >= aStyles.size())
        {
            return;
        }
        for (ViewState style : aStyles)
        {
            // View states whose spans were never set are skipped.
            if (null != style.getSpans())
            {
                acceptStyle(style, aVisitors);
            }
        }
    }

    private void acceptStyle(ViewState aStyle, List<Visitor> aVisitors)
    {
        for(Span span : aStyle.getSpans())
        {
            span.filter(aVisitors, registry);
        }
    }

    @Override
    public void accept(@NonNull Visitor aVisitor)
    {
        if (aVisitor == null) throw new NullPointerException("aVisitor is marked non-null but is null");
        acceptAll(Arrays.asList(aVisitor));
    }
}
