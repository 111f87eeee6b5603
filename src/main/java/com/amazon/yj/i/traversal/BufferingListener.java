package com.amazon.yj.i.traversal;

import com.amazon.reflow.layout.DocumentModel;
import com.amazon.B.d.e.elements.Container2;
import com.amazon.document.model.enums.ContentKind;
import com.amazon.document.model.enums.Direction;
import com.amazon.document.model.enums.ElementType2;
import com.amazon.document.model.enums.PropertyKey;
import com.amazon.document.model.enums.WritingMode;
import com.amazon.book.document.model.view.ViewSource;
import com.amazon.error.CheckedLoggingException;
import com.amazon.f.stylecache.StyleCacheKey;
import com.amazon.f.stylecache.StyleCacheManager;
import com.amazon.f.stylecache.StyleKind;
import com.amazon.kfx.style.StyleCopier;
import com.amazon.style.IdGenerator;
import com.amazon.kfx.features.Pair;
import com.amazon.yj.container.util.ContainerUtils;
import com.amazon.yj.optimiser.ContainerRemapper;
import com.amazon.yj.style2.LogicalProperty;
import com.amazon.yj.style2.LogicalPropertyMapper;

import java.util.ArrayList;
import java.util.List;

/**
 * Listener for use with three level structures.
 * Used for formats where empty first and second level containers have no meaning and may be discarded.
 * Assumes that there could be blank containers at the top levels, and therefore buffers them
 * until data arrives. 
 *
 */
public class BufferingListener extends AbstractTraversalListener {

    protected boolean pending;
    private boolean descending;
    protected List<Pair<Container2, Container2>> pendingPairs = new ArrayList<Pair<Container2, Container2>>();

    /**
     * {@inheritDoc}
     */
    @Override
    public void reset() {
        pending = false;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void beforeElement(final TraversalContext ctx, final DocumentModel documentModel, final ContainerRemapper remapper, final StyleCacheManager styleCacheManager)
        throws CheckedLoggingException {
        
        // A pending change becomes a real change if we accept a child of
        // the last

        if (pending) {
            descending = false;
        }

        // p is parent, e is element

        final Container2 e = ctx.getElement();
        final Container2 p = ctx.getParent();

        if (ContainerUtils.isEmptyBlockDeep(e)) {

            // Buffer the element together with its parent

            pendingPairs.add(Pair.of(e,p));
            return;

        } else {

            handleElement(e, documentModel, remapper, styleCacheManager);
            pending = true;
        }
    }

    /**
     * Handle an arbitrary content element.
     * Override for different three level structure.
     * 
     * @param e
     * @param documentModel 
     * @param remapper
     * @param styleCacheManager 
     * @throws CheckedLoggingException 
     */
    protected void handleElement(Container2 e, final DocumentModel documentModel, ContainerRemapper remapper, final StyleCacheManager styleCacheManager) throws CheckedLoggingException {

        // If this node is pending, and this is the SECOND container
        // then this means that we're trying to start data on the third
        // level of an empty structure - and the previous data is not actually
        // an error.

        if (pending) {
            pendingPairs.clear();
            return;
        }

        descending = true;
        rewriteContent(e, documentModel, styleCacheManager);
        flushPending(e, remapper);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void beforeChildren(final TraversalContext ctx, final DocumentModel documentModel, final ContainerRemapper remapper, final StyleCacheManager styleCacheManager) {

        if (descending) {
            pending = false;
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void flush(final ContainerRemapper remapper) throws CheckedLoggingException {
        flushPending(null, remapper);
    }


    private void flushPending(final Container2 e, final ContainerRemapper remapper) throws CheckedLoggingException {

        // Remove remaining pending containers in reverse order

        for (int i = pendingPairs.size() - 1; i >= 0; i--) {

            final Container2 child = pendingPairs.get(i).getFirst();

            if (pendingPairs.get(i).getSecond().getElementType() == ElementType2.TABLE_ROW) {

                // Allow the processor to handle empty table rows if necessary

                continue;
            }

            boolean contentList = child.getContentKind().equals(ContentKind.CONTENT_LIST);
            boolean childHasNoChildren = (child.getChildCount() == 0);
            boolean pending = (contentList && !childHasNoChildren);

            // Remap to our eventual container - which might be null

            if (e != null) {

                remapper.remap(child, e);

            } else {

                // Remove only if nothing moves into this node

                if (remapper.isRemapped(child)) {
                    continue;
                }

                // Content lists that still have children are kept

                if (pending) {
                    continue;
                }

            }

            if (!remapper.hasPosition(child)) {

                // Kill off this guy.

                pendingPairs.get(i).getSecond().removeChild(child);
            }
        }

        pendingPairs.clear();
    }

    /**
     * The content within this container should have the best styles applied
     * rather than any style that was on the first level.
     *
     * @param e Element to rewrite.
     */
    protected void rewriteContent(final Container2 e, final DocumentModel documentModel, final StyleCacheManager styleCacheManager) {

        // The first level container may have the top padding or margin
        // included through its style.

        final ViewSource vs = e.getStyleSheet();
        if (vs == null) {
            return;
        }

        // Store the original container style to be reapplied

        final String formattedStyle = formatStyle(vs);

        // Annoyingly, need to copy the style to avoid illegals

        final ViewSource extractedStyle = StyleCopier.copyStyle(e.getStyleSheet(), formattedStyle, documentModel);

        WritingMode writingMode = ContainerUtils.getWritingMode(e, documentModel);
        Direction direction = ContainerUtils.getDirection(e, documentModel);
        final PropertyKey marginTopKey = LogicalPropertyMapper.toPhysicalProperty(LogicalProperty.MARGIN_BLOCK_START, writingMode, direction);
        if (extractedStyle.getProperties().get(marginTopKey) != null) {
        	extractedStyle.getProperties().remove(marginTopKey);
        }
        e.setStyleSheet(styleCacheManager.getCachedStyle(extractedStyle));
    }

    /**
     * Formats the id attribute based on the default values.
     *
     * @param viewSource Element style to base, possibly null.
     * @return formatted id values.
     */
    private String formatStyle(final ViewSource viewSource) {

        StyleCacheKey key  = null;
        if (viewSource != null) {
            key = StyleCacheKey.parse(viewSource.getName());
        }

        if (key == null) {

            key = new StyleCacheKey();
            key.setKind(StyleKind.PARA);
        }

        key.setFontFamily(IdGenerator.generateId());

        return key.toString();
    }

}
