package com.amazon.yj.model.convert;

import com.amazon.anchor.Anchor;
import com.amazon.reflow.layout.DocumentModel;
import com.amazon.B.d.e.elements.Container2;
import com.amazon.B.d.e.elements.ScrollableContainer;
import com.amazon.document.model.enums.ContentKind;
import com.amazon.document.model.enums.ElementType2;
import com.amazon.document.model.enums.InlineType;
import com.amazon.document.model.enums.PropertyKey;
import com.amazon.content.node.Node2;
import com.amazon.content.node.TextNode2;
import com.amazon.book.document.model.view.ViewSource;
import com.amazon.book.document.model.view.ViewState;
import com.amazon.document.model.value.PropertyMap;
import com.amazon.error.CheckedLoggingException;
import com.amazon.error.LogUtil;
import com.amazon.f.stylecache.StyleCacheManager;
import com.amazon.conversion.errors.MessageCode;
import com.amazon.context.factory.SourceMap;
import com.amazon.style.YjStyleUtils;
import com.amazon.yj.container.util.ContainerUtils;
import com.amazon.style2.CellSpan;

import java.util.List;

import org.apache.commons.lang3.Validate;

public class ContainerHelpers {

    private ContainerHelpers() {};

    /**
     * Check if there is any applied text decoration on this Container.
     *
     * @param pContainer
     *            Container2
     * @return true or false
     */
    public static boolean hasTextDecoration(Container2 pContainer) throws CheckedLoggingException {

        if (!ElementType2.TEXT.equals(pContainer.getContainerType())) {
            return false;
        }

        // The cast assumes every TEXT container is a ScrollableContainer; any other type would
        // throw ClassCastException.
        ScrollableContainer container = (ScrollableContainer) pContainer;

        ViewSource style = container.getStyleSheet();
        if (style == null) {
            // With no style of its own, decoration can only come from view states, which are
            // warned about but still answer false.
            warnDecoratedEmptyContainer(container);
            return false;
        }

        boolean underline = style.getDescriptor().hasProperty(PropertyKey.UNDERLINE);
        boolean overline = style.getDescriptor().hasProperty(PropertyKey.OVERLINE);
        boolean linethrough = style.getDescriptor().hasProperty(PropertyKey.STRIKETHROUGH);

        if (!underline && !overline && !linethrough) {
            return false;
        }

        return true;
    }

    public static boolean isEmptyContainer(ScrollableContainer pContainer) {
        Validate.notNull(pContainer, "Container cannot be null");

        // A content list is empty only if all its children are, and a list with no children is
        // empty; kinds other than EMPTY, CONTENT and CONTENT_LIST are never empty.
        if (ContentKind.EMPTY.equals(pContainer.getContainerId())) {
            return true;
        } else if (!ContentKind.CONTENT_LIST.equals(pContainer.getContainerId())
                && !ContentKind.CONTENT.equals(pContainer.getContainerId())) {
            return false;
        } else if (ContentKind.CONTENT_LIST.equals(pContainer.getContainerId())) {
            for (Container2 child : pContainer.getChildren2()) {
                // Children are cast to ScrollableContainer, so a content list must hold only that
                // type.
                if (!isEmptyContainer((ScrollableContainer) child)) {
                    return false;
                }
            }
            return true;
        } else {
            // plain content: empty when it only holds text made of line breaks

            for (Node2 child : pContainer.getNodes()) {
                if (!child.getType().equals(InlineType.TEXT)) {
                    return false;
                }

                // A node with only newline characters, or with no text, still counts as empty
                // content.
                if (((TextNode2) child).getText().replaceAll("\n", "").length() != 0) {
                    return false;
                }
            }
            return true;
        }
    }

    /**
     * Puts the container in a neighbour container
     *
     * @param pParent
     *            the parent of the empty child
     * @param pEmptyChild
     *            the child to relocate
     * @param pContext
     *            the conversion context
     */
    public static void relocateSibling(Container2 pParent, Container2 pEmptyChild, ConversionContext pContext) {
        if (pParent == null) {
            return;
        }

        List<Container2> children = pParent.getChildren2();
        int lastIndex = children.size() - 1;
        int index = children.indexOf(pEmptyChild);
        // The child must be in the list, otherwise the neighbour index below would be wrong.
        Validate.isTrue(index >= 0, "Empty container should be a child of its own parent");

        // Prefers the next sibling; the last child goes after the final leaf of the previous
        // sibling instead, and an only child maps onto the parent.
        if (index != lastIndex) {
            relocate(pContext, pEmptyChild, children.get(index + 1));
        } else if (index != 0) {
            CellSpan cellSpan = ContainerUtils.getLastLeafPosition(children.get(index - 1));
            // The target row comes from the previous sibling's last leaf, with the column reset to
            // 0.
            ContainerTraversal.convertRecursive(pContext.getConverter(), pEmptyChild, cellSpan.getElement(),
                    cellSpan.getRow(), 0);
        } else {
            ContainerTraversal.convert(pContext.getConverter(), pEmptyChild, pParent);
        }
    }

    private static void relocate(ConversionContext pContext, Container2 pEmptyChild, Container2 pTo) {
        ContainerTraversal.convert(pContext.getConverter(), pEmptyChild, pTo);
    }

    /**
     * @param pContainer
     * @return true if the parent of this container is NULL or the first child of its parent.
     */
    public static boolean isFirstChild(Container2 pContainer) {
        Container2 parent = pContainer.getParent();

        if (parent == null) {
            return true;
        }

        // An empty child list throws IndexOutOfBoundsException here; equals is used, not identity.
        return parent.getChildren2().get(0).equals(pContainer);
    }

    /**
     * Moves the YJ_BREAK_BEFORE value of <code>pContainer</code> to its parent's YJ_BREAK_BEFORE. When the parent has a
     * bottom border or an outline, the value goes to the YJ_BREAK_BEFORE of the parent's second child instead, or to
     * the parent's YJ_BREAK_AFTER when the parent has only one child. The YJ_BREAK_BEFORE of <code>pContainer</code>
     * is removed afterwards.
     */
    public static void propagateBreakBefore(Container2 pContainer) {
        // Only deeply empty blocks give up their break; others are left untouched.
        if (!ContainerUtils.isEmptyBlockDeep(pContainer)) {
            return;
        }

        Container2 parent = pContainer.getParent();
        // The parent is used without a null check, so a root container that passes the emptiness
        // test would throw here.
        PropertyMap parentProp = parent.getDebugInfo();
        PropertyMap emptyProp = pContainer.getDebugInfo();

        if (!hasBottomBorder(parent)) {
            parentProp.setProperty(PropertyKey.YJ_BREAK_BEFORE, emptyProp.getProperty(PropertyKey.YJ_BREAK_BEFORE));
        } else if (parent.getChildCount() > 1) {
            // Index 1 is the second child, which assumes the empty container is the first one.
            Container2 nextSib = parent.getChildren2().get(1);
            nextSib.getDebugInfo().setProperty(PropertyKey.YJ_BREAK_BEFORE,
                    emptyProp.getProperty(PropertyKey.YJ_BREAK_BEFORE));
        } else {
            parentProp.setProperty(PropertyKey.YJ_BREAK_AFTER, emptyProp.getProperty(PropertyKey.YJ_BREAK_BEFORE));
        }

        // Removed only after copying, so the value is moved and never held by both containers.
        emptyProp.removeProperty(PropertyKey.YJ_BREAK_BEFORE);
    }

    /**
     * Returns true when container has a bottom border or an outline
     *
     * @param pFirstChild
     *            the container to check
     * @return true if its style sets a bottom border or outline property
     */
    private static boolean hasBottomBorder(Container2 pFirstChild) {
        ViewSource childStyle = pFirstChild.getStyleSheet();
        if (childStyle == null) {
            return false;
        }

        PropertyMap descriptor = childStyle.getDescriptor();
        // Any one of the bottom border or outline properties is enough.
        return descriptor.hasProperty(PropertyKey.BORDER_COLOR_BOTTOM)
                || descriptor.hasProperty(PropertyKey.BORDER_STYLE_BOTTOM)
                || descriptor.hasProperty(PropertyKey.BORDER_WIDTH_BOTTOM)
                || descriptor.hasProperty(PropertyKey.OUTLINE_STYLE)
                || descriptor.hasProperty(PropertyKey.OUTLINE_WEIGHT)
                || descriptor.hasProperty(PropertyKey.OUTLINE_COLOR);
    }

    /**
     * Gives the container a cached copy of its style without the given properties
     *
     * @param pDoc
     *            the book
     * @param pContainer
     *            the container whose style is changed
     * @param pProperties
     *            the properties to remove from the copy
     */
    public static void applyStyleProperties(DocumentModel pDoc, Container2 pContainer,
            List<PropertyKey> pProperties) {
        ViewSource style = pContainer.getStyleSheet();
        if (style == null) {
            return;
        }
        // Properties are removed from a copy so the shared cached style stays unchanged.
        ViewSource copy = YjStyleUtils.createStyleWithDefaultName(style, pDoc);

        for (PropertyKey prop : pProperties) {
            copy.getDescriptor().removeProperty(prop);
        }

        // A new StyleCacheManager is built for each call, so the copy is matched against the
        // book's cache rather than the context's cacher.
        pContainer.setStyleSheet(new StyleCacheManager(pDoc).getCachedStyle(copy));
    }

    /**
     * Logs a warning for each style of the container that carries a text decoration property
     *
     * @param pContainer
     *            the container without a style of its own
     * @throws CheckedLoggingException
     */
    private static void warnDecoratedEmptyContainer(ScrollableContainer pContainer) throws CheckedLoggingException {

        // A null or empty list of view states means nothing to warn about.
        if (pContainer.getViewStates() == null || pContainer.getViewStates().size() == 0) {
            return;
        }

        for (ViewState viewState : pContainer.getViewStates()) {
            ViewSource source = viewState.getSource();

            boolean underline = source.getDescriptor().hasProperty(PropertyKey.UNDERLINE);
            boolean overline = source.getDescriptor().hasProperty(PropertyKey.OVERLINE);
            boolean linethrough = source.getDescriptor().hasProperty(PropertyKey.STRIKETHROUGH);

            if (!underline && !overline && !linethrough) {
                continue;
            }

            // One warning is logged for each decorated view state, so a container can log several
            // times.
            Anchor anchor = SourceMap.getInstance().createSource(pContainer, 0);
            LogUtil.log(MessageCode.YJ_OPTIMISER_TEXT_DECORATION_ON_EMPTY_CONTAINER, anchor.resolve(),
                    "Converting to hr for multi chunked container is not handled ");
        }
    }

}
