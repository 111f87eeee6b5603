/*
 * Removes a duplicate cover that is followed by other content in the same section. Every supported
 * container met before the cover is remapped to the cover image if the remapper holds a position
 * for it. Its style is normalized through the style cache, and it is queued to be detached. When
 * the walk reaches the cover, the highest ancestor that wraps only the cover is removed, or the
 * whole section when the storyline holds nothing else. The walk then stops, so content after the
 * cover stays. execute commits the remapper after the walk and the flush.
 */
package com.amazon.dualcover.strategy;

import com.amazon.reflow.layout.ReadingOrder;
import com.amazon.reflow.layout.Section;
import com.amazon.B.d.e.elements.Container2;
import com.amazon.document.model.enums.ElementType2;
import com.amazon.book.document.model.view.ViewSource;
import com.amazon.dualcover.remover.RemoverContext;
import com.amazon.style.YjStyleUtils;

public class ContentFollowedProcessor extends ContainerProcessor {

    public ContentFollowedProcessor(RemoverContext context, Section section, Container2 coverContainer) {
        super(section, context, coverContainer);
    }

    /**
     * Builds a filtered copy of the style and swaps in the cached instance. A reference check
     * means the container is updated only when the cache returns a different object. A container
     * without a style is left as is.
     */
    private void normalizeStyle(Container2 container) {
        ViewSource style = container.getStyleSheet();
        if (style == null) {
            return;
        }

        ViewSource normalizedStyle = YjStyleUtils.createFilteredStyle(style, context.getDocument(), true, false);
        ViewSource cachedStyle = context.getConversionContext().getCachedStyle(normalizedStyle);

        if (style != cachedStyle) {
            container.setStyleSheet(cachedStyle);
        }
    }

    @Override
    public void execute() {
        process();
        // Commits only after process() has finished, so the remaps registered during the walk are
        // applied together.
        context.getDocHelper().commit();
    }

    @Override
    protected void processContainer(Container2 container) {
        // Only containers the remapper knows are remapped, but every visited container gets its
        // style normalized.
        if (this.context.getDocHelper().hasPosition(container)) {
            registerContainer(container);
        }

        normalizeStyle(container);
    }

    @Override
    protected void processContentList(Container2 containerSubtree) {
        // Climbs through single-child ancestors that are not STORYLINE. Example: storyline S with
        // one child W, whose only child is the cover. The loop moves to oldChild=W and parent=S.
        // If S has one child, the section is dropped; otherwise W is detached and its siblings
        // remain.
        if (isLastCover(containerSubtree)) {
            // backtrace to the topmost node.
            Container2 parent = containerSubtree.getParent();
            Container2 oldChild = containerSubtree;
            while(parent.getChildCount() == 1 && parent.getContainerType() != ElementType2.STORYLINE) {
                oldChild = parent;
                parent = oldChild.getParent();
            }

            if(parent.getContainerType() == ElementType2.STORYLINE && parent.getChildCount() == 1) {
                final ReadingOrder primaryReadingOrder = context.getDocument().getReadingOrders().get(0);
                primaryReadingOrder.removeSection(section);
            } else {
                parent.removeChild(oldChild); // Remove cover, but let the rest remain.
            }

            // Stopping here means the cover is never deferred and nothing after it is visited.
            stopped = true;
            return;
        }
        super.processContentList(containerSubtree);
    }

    @Override
    protected void deferContainer(Container2 container) {
        pendingContainers.add(container);
    }
}
