/*
 * Optimises a text container by first trying to lay it out as a single text view while its
 * children are collected. When that layout succeeds, the container's style is copied onto the
 * parent's child at this optimiser's index. apply then runs the inherited single-content merge and
 * returns a result of 1 directly. Otherwise it still returns 1 if the text-view layout succeeded,
 * and calls applyFallback if neither worked. The merged flag carries the layout outcome from
 * buildStyleStates to apply, so collectChildren must run before the flag is read.
 */
package com.amazon.yj.container.optimiser;

import com.amazon.B.d.e.elements.Container2;
import com.amazon.B.d.e.elements.ScrollableContainer;
import com.amazon.document.model.enums.ContentKind;
import com.amazon.document.model.enums.ElementType2;
import com.amazon.document.model.enums.PropertyKey;
import com.amazon.document.model.enums.WritingMode;
import com.amazon.book.document.model.view.ViewSource;
import com.amazon.document.model.value.PropertyMap;
import com.amazon.error.CheckedLoggingException;
import com.amazon.conversion.errors.MessageCode;
import com.amazon.yj.v.stage.Countable;
import com.amazon.yj.optimiser.LayoutContext;
import com.amazon.yj.optimiser.LayoutFactory;
import com.amazon.yj.style.merger.key.ComputedStyle;

import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

public class SingleTextOptimiser extends ContainerOptimiser {
    private boolean merged;
    /**
     * Horizontal margin and padding keys; a sole child whose style sheet carries any of them stops
     * the text-view layout.
     */
    private static final Set<PropertyKey> SPACING_PROPERTIES;

    public SingleTextOptimiser(Container2 container, ViewSource style, ComputedStyle mergedStyle, int index,
            Container2 parent, LayoutContext session, WritingMode options) throws CheckedLoggingException {
        super(container, style, mergedStyle, index, parent, session, options);

        this.merged = false;
    }

    @Override
    public int apply() throws CheckedLoggingException {
        this.collectChildren();
        int childCount = 0;

        try {
            childCount = this.mergeSingleContent();

            if (childCount == 1) {
                return childCount;
            }
        } catch (CheckedLoggingException e) {
            // Only a style-merger failure is absorbed, leaving childCount at 0 so the outcome
            // rests on merged; any other level propagates.
            if (e.getLevel() != MessageCode.YJ_CONTAINER_OPTIMISER_STYLE_MERGER_FAILED) {
                throw e;
            }
        }

        // childCount is never 1 here, so this returns 1 when the layout in buildStyleStates
        // succeeded and the fallback's result otherwise.
        return childCount != 1 && !this.merged ? this.applyFallback() : 1;
    }

    @Override
    protected void collectChildren() throws CheckedLoggingException {
        super.collectChildren();
        this.buildStyleStates();
    }

    /**
     * Returns true as soon as the child's style sheet holds any one of the four spacing keys; a
     * child with no style sheet returns false.
     */
    protected boolean isRemovable(Container2 child) {
        ViewSource style = child.getStyleSheet();

        if (style == null) {
            return false;
        } else {
            PropertyMap descriptor = style.getDescriptor();
            Iterator<PropertyKey> iterator = SPACING_PROPERTIES.iterator();

            PropertyKey spacingProperty;

            do {
                if (!iterator.hasNext()) {
                    return false;
                }

                spacingProperty = iterator.next();
            } while (!descriptor.hasProperty(spacingProperty));

            return true;
        }
    }

    public void buildStyleStates() throws CheckedLoggingException {
        // Acts only on TEXT containers whose id is not CONTENT and that have exactly one child
        // without horizontal spacing; any other shape leaves merged false.
        if (this.container.getContainerType() == ElementType2.TEXT && this.container
            .getContainerId() != ContentKind.CONTENT) {

            List<Container2> children = this.container.getChildren2();

            if (children.size() != 1 || this.isRemovable(children.get(0))) {
                return;
            }

            Countable layout = LayoutFactory.createTextView((ScrollableContainer)this.container, this.style, this.index, this.parent,
                    this.mergedStyle, this.session, this.options);


            // Only a ChildLayoutStep result is used; any other layout type, null included, ends
            // the attempt with merged still false.
            if (!(layout instanceof ChildLayoutStep)) {
                return;
            }

            try {
                // Computing the count runs the layout. A CheckedLoggingException from the count or
                // the style copy is swallowed and leaves merged false.
                layout.getCount();
                ViewSource containerStyle = this.container.getStyle();

                if (containerStyle != null) {
                    // The style goes to whichever child sits at this optimiser's index in the
                    // parent after the layout.
                    Container2 indexedContainer = this.parent.getChildren2().get(this.index);

                    indexedContainer.setStyle(containerStyle);
                }

                this.merged = true;
            } catch (CheckedLoggingException link) {
                return;
            } catch (Exception finalException) {
                throw finalException;
            }

        }
    }

    static {
        Set<PropertyKey> spacingProperties = new HashSet();

        spacingProperties.add(PropertyKey.MARGIN_LEFT);
        spacingProperties.add(PropertyKey.MARGIN_RIGHT);
        spacingProperties.add(PropertyKey.PADDING_LEFT);
        spacingProperties.add(PropertyKey.PADDING_RIGHT);
        SPACING_PROPERTIES = Collections.unmodifiableSet(spacingProperties);
    }
}
