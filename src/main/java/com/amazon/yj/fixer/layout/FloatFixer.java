package com.amazon.yj.fixer.layout;

import com.amazon.reflow.layout.ReadingOrder;
import com.amazon.B.d.e.elements.Container2;
import com.amazon.B.d.e.elements.ImageContainer;
import com.amazon.B.d.e.elements.ButtonContainer;
import com.amazon.B.d.e.elements.TextGroupContainer;
import com.amazon.B.d.e.elements.ListContainer;
import com.amazon.B.d.e.elements.TextSpanContainer;
import com.amazon.B.d.e.elements.ItemHolder;
import com.amazon.B.d.e.elements.SlotContainer;
import com.amazon.B.d.e.elements.GridContainer;
import com.amazon.B.d.e.elements.ScrollableContainer;
import com.amazon.B.d.e.elements.FrameContainer;
import com.amazon.B.d.e.elements.LayoutContainer;
import com.amazon.document.model.enums.PropertyKey;
import com.amazon.document.model.enums.ElementType2;
import com.amazon.document.model.enums.ContentKind;
import com.amazon.book.factory.ValueFactory;
import com.amazon.document.model.value.PropertyMap;
import com.amazon.document.model.value.PropertyValue2;
import com.amazon.book.document.model.view.ViewSource;
import com.amazon.document.model.visitor.DefaultVisitor;
import com.amazon.logging.MessageLoaderFactory;
import com.amazon.logging.Logger2;
import com.amazon.style.YjStyleUtils;
import com.amazon.style.DocumentValueWriter;
import com.amazon.adapter.epub2.MetricName;
import com.amazon.adapter.epub2.MetricsRecorder;
import com.amazon.conversion.errors.MessageCode;
import com.amazon.reflow.layout.DocumentModel;
import com.amazon.yj.fixer.context.ContentFixerContext;

import java.util.ArrayList;
import java.util.List;

/**
 * Removes or rewrites CSS-style floats that the layout cannot handle, such as floats in lists or
 * tables, nested floats, and floating table parts, and sets alignment hints on the floats it
 * keeps. State is built up across the visit, so an instance serves one traversal.
 */
public class FloatFixer extends DefaultVisitor {
    private static final Logger2 LOG = MessageLoaderFactory.getInstance();

    final ContentFixerContext context;

    /* Floating elements whose end has not been visited yet. */
    private ArrayList<Container2> pendingFloats = new ArrayList<Container2>();

    /* Box parents of floats whose children are wrapped by floatBoxContents(). */
    private ArrayList<Container2> boxFloats = new ArrayList<Container2>();
  
    /**
     * Text shorter than this many characters before the first '$' gets a float bias in
     * setBlockFloatAlignment.
     */
    private static final int SHORT_TEXT_LENGTH =
            8;

    /*
     * Number of non-inline images seen while a float is pending.
     */
    private long textNestingDepth;
    
    /*
     * Number of content nodes seen while a float is pending.
     */
    private long floatTextCount;

    /**
     * Depth of content lists and elements entered while a float is pending.
     */
    private long listNestingDepth;

    /**
     * Depth of tables currently being visited.
     */
    private long tableNestingDepth;

    /* Depth of lists currently being visited. */
    private long listDepth;

    /**
     * Non-zero after an element with a true fitWidth property has been entered.
     */
    private long fitWidthSeen = 0;
    
    /**
     * Used as the "book has this" flag value and as the single-level nesting limit.
     */
    private static final int ONE = 1;
    private long floatInListOrTableCount;
    private long nestedFloatCount;
    private long excessiveNestingCount;
    private long reflowCount;
    private long listInsideFloatCount;
    private long floatingListCount;
    private long floatingListItemCount;
    private long tableInsideFloatCount;
    private long floatingTableCount;
    private long floatingTableCaptionCount;
    private long floatingTrCount;
    private long floatingThCount;
    private long floatingTbodyCount;
    private long floatingTfooterCount;

    public FloatFixer(ContentFixerContext context) {
        listNestingDepth =0L;
        tableNestingDepth = 0L;
        listDepth = 0L;
        this.context = context;
        textNestingDepth = 0L;
        floatTextCount = 0L;
    }
    
    @Override
    public boolean canVisitSection(ReadingOrder readingOrder) {
        // Every counter is written each time a section is checked, so later sections overwrite
        // earlier values with the running totals; the BOOKS flag is set only once a counter is
        // above zero.
        reportCounter(floatingListItemCount, MetricName.FLOATING_LI_COUNT,MetricName.FLOATING_LI_BOOKS);
        reportCounter(floatInListOrTableCount, MetricName.FLOAT_IN_LIST_OR_TABLE_COUNT,MetricName.FLOAT_IN_LIST_OR_TABLE_BOOKS);
        reportCounter(nestedFloatCount, MetricName.NESTED_FLOAT_COUNT,MetricName.NESTED_FLOAT_BOOKS);
        reportCounter(excessiveNestingCount, MetricName.EXCESSIVE_NESTING_IN_FLOAT_COUNT,MetricName.EXCESSIVE_NESTING_IN_FLOAT_BOOKS);
        reportCounter(reflowCount, MetricName.COMPLEX_FLOAT_COUNT,MetricName.COMPLEX_FLOAT_BOOKS);
        reportCounter(listInsideFloatCount, MetricName.LIST_INSIDE_FLOAT_COUNT,MetricName.LIST_INSIDE_FLOAT_BOOKS);
        reportCounter(floatingListCount, MetricName.FLOATING_LIST_COUNT,MetricName.FLOATING_LIST_BOOKS);
        reportCounter(tableInsideFloatCount, MetricName.TABLE_INSIDE_FLOAT_COUNT,MetricName.TABLE_INSIDE_FLOAT_BOOKS);
        reportCounter(floatingTableCount, MetricName.FLOATING_TABLE_COUNT,MetricName.FLOATING_TABLE_BOOKS);
        reportCounter(floatingTableCaptionCount, MetricName.FLOATING_TABLE_CAPTION_COUNT,MetricName.FLOATING_TABLE_CAPTION_BOOKS);
        reportCounter(floatingTrCount, MetricName.FLOATING_TR_COUNT,MetricName.FLOATING_TR_BOOKS);
        reportCounter(floatingThCount, MetricName.FLOATING_TH_COUNT,MetricName.FLOATING_TH_BOOKS);
        reportCounter(floatingTbodyCount, MetricName.FLOATING_TBODY_COUNT,MetricName.FLOATING_TBODY_BOOKS);
        reportCounter(floatingTfooterCount, MetricName.FLOATING_TFOOTER_COUNT,MetricName.FLOATING_TFOOTER_BOOKS);

        return true;
    }
    
    private void reportCounter(long counter, MetricName metricCounter, MetricName metricBook) {
        MetricsRecorder metricsProfiler = context.getMetricsProfiler();
        if (counter > 0) {
            metricsProfiler.setValue(metricBook, ONE);
        }
        metricsProfiler.setValue(metricCounter, counter);     
    }

    @Override
    public boolean visitElement(LayoutContainer element) {
        // Once a fitWidth element is entered, every element inside it is counted too;
        // canVisitElement decrements on every element it leaves, so the flag clears when the
        // outermost fitWidth element itself closes.
        if (fitWidthSeen > 0 || (element.getDebugInfo().hasProperty(
                        PropertyKey.FIT_WIDTH)
                        && element.getDebugInfo().getProperty(
                                        PropertyKey.FIT_WIDTH).getBoolean())) {
            /*
             * Remember the fitWidth element so that right or center aligned
             * text inside it gets a box alignment.
             */
            fitWidthSeen++;            
        }

        // Entering any element while a float is pending counts as one nesting level, so a second
        // one removes the pending float.
        handleNestingDepth();

        // Inside a list or table a float is stripped and is never queued as pending.
        if (listDepth > 0 || tableNestingDepth > 0) {
            // Both branches return true, so the visit always goes on, whatever happens to the
            // float.
            if (floatElement(true, element, false)) { 
                LOG.log(MessageCode.YJ_CONTENT_FIXER_FLOAT_INSIDE_LIST_OR_TABLE);
                floatInListOrTableCount++;
            }
            return true;
        }

        if (YjStyleUtils.hasFloat(element.getStyleSheet())) {
            /*
             * A float while another float is still pending: drop the pending
             * float and log the nested float as unsupported.
             */
            if (removePendingFloat()) {
                nestedFloatCount++;
                LOG.log(MessageCode.YJ_CONTENT_FIXER_NESTED_FLOAT_UNSUPPORTED);  
            }

            // The new float becomes pending after any older one is removed, so at most one stays
            // pending.
            pendingFloats.add(element);
        }        
        return true;
    }

    /**
     * Handles an image: tracks floating images and images that follow a pending float.
     * @param i Image to test for floating.
     * @return true to keep visiting
     */
    @Override
    public boolean visitSpacer(ImageContainer i) {
        if (listDepth > 0 || tableNestingDepth > 0) {
            // Images in lists or tables lose their float without a fitWidth.
            if (floatElement(false, i, false)) {
                floatInListOrTableCount++;
                LOG.log(MessageCode.YJ_CONTENT_FIXER_FLOAT_INSIDE_LIST_OR_TABLE);
            }
            return true;
        }
        if (YjStyleUtils.hasFloat(i.getStyleSheet())) {
            /*
             * A float while another float is still pending: drop the pending
             * float and log the nested float as unsupported.
             */
            if (removePendingFloat()) {
                nestedFloatCount++;
                LOG.log(MessageCode.YJ_CONTENT_FIXER_NESTED_FLOAT_UNSUPPORTED);  
            }
       
            /*
             * Remember a box parent so that its children can be wrapped later.
             */
            Container2 parent = i.getParent();
            // Assumes the image has a parent; a box parent is stored once so floatBoxContents
            // wraps its children a single time.
            if (ElementType2.BOX.equals(parent.getContainerType()) &&
                !boxFloats.contains(parent)) {
                boxFloats.add(parent);
            }
        }
        
        /* 
         * Count non-inline images seen while a float is pending.
         */
        PropertyValue2 render = i.getDebugInfo().getProperty(PropertyKey.RENDER);
        // A missing render property counts as non-inline, so such an image adds to the count.
        if (pendingFloats.size() > 0 && 
             (render == null || !render.getString().equals("inline"))) {
            textNestingDepth++;
        }
        
        return true;
    }

    private boolean removePendingFloat() {
        // Returns false when nothing is pending, so callers log and count only when a float was
        // actually removed.
        if (pendingFloats.size() <= 0) {
            return false;
        }

        // Only the oldest pending float is stripped; its success value tells callers whether a
        // real left or right float was removed.
        boolean success = floatElement(true, pendingFloats.get(0), false);
        pendingFloats.remove(0);
        /*
         * Reset nesting and text counts
         */
        listNestingDepth = 0L;
        textNestingDepth = 0L;
        floatTextCount = 0L;
        
        return success;
    }

    /**
     * Handles a text or list content node: aligns text, tracks list nesting and
     * counts content nodes inside a pending float.
     * @param u1 Content Wrapper to be processed.
     * @return true to keep visiting
     */
    @Override
    public boolean visitLink(ScrollableContainer u1) {                
        alignRightOrCenterText(u1);

        /*
         * If the item is a content list, keep track of the nesting depth.
         */
        if (ContentKind.CONTENT_LIST.equals(u1.getContainerId())) {
            // Only content lists add a nesting level here; the matching decrement is in
            // canVisitLink.
            handleNestingDepth(); 
        }
          
        // The count only goes up while a float is pending; reflowIfNeeded and applyFloatAlignment
        // read it.
        if (ContentKind.CONTENT.equals(u1.getContainerId())) {
            /*
             * Count content nodes inside a pending float.
             */
            if (pendingFloats.size() > 0) {
                floatTextCount++;
            }
        }

        return true;
    }

    private void alignRightOrCenterText(ScrollableContainer u1) {
        // Only text nodes inside a fitWidth element, with a style that has no box alignment, are
        // changed.
        if (!u1.getContainerType().equals(ElementType2.TEXT)) {
            return;
        }
        /* only needed inside a fitWidth element */
        if (fitWidthSeen <= 0) {
            return;
        }
        /* 
         * Nothing to do without a style.
         */
        ViewSource viewSource = u1.getStyleSheet();
        if (viewSource == null) {
            return;
        }          
        /*
         * Keep an existing box alignment.
         */
        PropertyMap styleSourceProperties = viewSource.getDescriptor();
        if (styleSourceProperties.hasProperty(PropertyKey.BOX_ALIGN)) {
            return;
        }           
        /* 
         * Only right or center text alignment is copied to the box alignment.
         */
        PropertyValue2 align = viewSource.getDescriptor().getProperty(PropertyKey.TEXT_ALIGNMENT);
        if (align == null) {
            return;
        }
        // Only right and center, in any letter case, are copied; left or other values keep the
        // default box alignment.
        if (!align.getString().equalsIgnoreCase("right") && 
            !align.getString().equalsIgnoreCase("center")) {
            return;
        }
        /* 
         * Create a new style rather than changing the original
         */
        ViewSource newStyle = YjStyleUtils.createStyleWithDefaultName(viewSource, context.getDocument());
        // The text alignment value object is reused as the box alignment value.
        newStyle.getDescriptor().setProperty(PropertyKey.BOX_ALIGN, align);
        // Going through the style resolver's cache lets matching new styles be shared.
        u1.setStyle(context.getStyleResolver().getCachedStyle(newStyle));
    }

    /**
     * We are leaving a link, so adjust current list depth
     * @param u1 Content Wrapper to be processed.
     * @return true to keep visiting
     */
    @Override
    public boolean canVisitLink(ScrollableContainer u1) {
        // The check for above zero keeps the depth from going negative after removePendingFloat
        // has reset it.
        if (ContentKind.CONTENT_LIST.equals(u1.getContainerId()) &&
                listNestingDepth > 0) {
            listNestingDepth--;   
        }

        return true;
    }

    private void handleNestingDepth() {
        if (pendingFloats.size() <= 0) return;
        
        // A depth of one or more means one level is already open, so the next level removes the
        // float and the depth starts again at zero.
        if (listNestingDepth >= ONE) {
            /* 
             * A second level of nesting inside a pending float: drop the float.
             */
            excessiveNestingCount++;
            LOG.log(MessageCode.YJ_CONTENT_FIXER_REMOVING_FLOAT_EXCESSIVE_NESTING);    
            removePendingFloat();
            listNestingDepth = 0L;
        }
        else {
            listNestingDepth++;
        }
    }
    
    /**
     * Called when leaving an element. If the element is the most recent pending float,
     * its alignment styles are applied and the counters are reset.
     * @param element Element that is being left.
     * @return true to keep visiting
     */
    @Override
    public boolean canVisitElement(LayoutContainer element) {

        // Decremented on every element exit, matching the increment in visitElement.
        if (fitWidthSeen > 0) {
            fitWidthSeen--;
        } 

        /*
         * Leaving the most recent pending float: apply its alignment.
         */ 

        final int index = pendingFloats.size()-1;
        // Only the most recently added pending float is matched, and by reference; an older one is
        // left for removePendingFloat.
        if (index >= 0 && 
            pendingFloats.get(index) == element) {
            pendingFloats.remove(index);
            // Alignment and reflow read textNestingDepth and floatTextCount, so both must run
            // before those counts are reset below.
            applyFloatAlignment(element, context.getDocument());
            reflowIfNeeded();
            
            /*
             * Remember a box parent so that its children can be wrapped later.
             */
            Container2 parent = element.getParent();
            // Assumes the element has a parent.
            if (ElementType2.BOX.equals(parent.getContainerType()) &&
                !boxFloats.contains(parent)) {
                boxFloats.add(parent);
            }
            /*
             * Reset nesting and text counts ready for the next pending float
             */                  
            textNestingDepth = 0L;
            floatTextCount = 0L;
            listNestingDepth = 0L;
        } 

        /*
         * Leaving an element reduces the list nesting depth.
         */
        if (listNestingDepth > 0) {
            // Runs after the reset above, so leaving a float element has no effect on the zeroed
            // depth.
            listNestingDepth--;
        }

        return true;
    }

    private void reflowIfNeeded() {
        /* 
         * More than one image or content node inside the float: record the
         * reflow style on the document.
         */
        if ((textNestingDepth + floatTextCount) > 1) {
            reflowCount++;
            DocumentValueWriter.putPairValue(context.getDocument().getModelFactory(), 
                                             context.getDocument(), 
                                             "com.amazon.yjconversion",
                                             "reflow-style",
                                             9, 
                                             0);
        }
    }
    
    /** 
     * Handles a list. A pending float containing the list is dropped, and a
     * floating list loses its float.
     * @param k List to be processed.
     * @return true to keep visiting
     */
    @Override
    public boolean visitText(ButtonContainer k) {

        // Entering a list removes any pending float, so the list cannot sit inside a float.
        if (removePendingFloat()) {
            listInsideFloatCount++;
            /*
             * Can't handle list in a float. Get rid of the current pending 
             * float and log the unsupported nested list
             */
            LOG.log(MessageCode.YJ_CONTENT_FIXER_LIST_INSIDE_FLOAT_NOT_SUPPORTED);   
        }
        /*
         * Track list depth
         */
        listDepth++;

        // listDepth is raised before this call, but floatElement does not read it; the order only
        // matters for child visits.
        if (floatElement(true, k, false)) {
            floatingListCount++;
            LOG.log(MessageCode.YJ_CONTENT_FIXER_FLOATING_LIST_UNSUPPORTED);        
        }
        return true;
    }

    /**
     * Reduce list depth.
     * @param k List that is being left.
     * @return true to keep visiting
     */
    @Override
    public boolean canVisitText(ButtonContainer k) {

        // Pairs with the increment in visitText and has no floor, so an unmatched exit makes the
        // depth negative.
        listDepth--;
        return true;
    }

    /**
     * Handles a list item. A floating list item loses its float.
     * @param l List item to be processed.
     * @return true to keep visiting
     */
    @Override
    public boolean visitLabel(TextGroupContainer l) {
        if (floatElement(true, l, false)) {
            floatingListItemCount++;
            LOG.log(MessageCode.YJ_CONTENT_FIXER_FLOATING_LIST_ITEM_UNSUPPORTED);
        }
        return true;
    }

    /**
     * Handles a table. A pending float containing the table is dropped, the
     * table depth is increased and a floating table loses its float and width.
     * @param q Table to be processed.
     * @return true to keep visiting
     */
    @Override
    public boolean visitGroup(ItemHolder q) {
        if (removePendingFloat()) {
            tableInsideFloatCount++;
            /*
             * Can't handle a table in a float. Get rid of the current pending
             * float and log the unsupported table
             */
            LOG.log(MessageCode.YJ_CONTENT_FIXER_TABLE_INSIDE_FLOAT_UNSUPPORTED);   
        }

        tableNestingDepth++;
        // Tables get no fitWidth, and any width is removed from their style.
        if (floatElement(false, q, true)) {
            floatingTableCount++;
            LOG.log(MessageCode.YJ_CONTENT_FIXER_FLOATING_TABLE_UNSUPPORTED);
        }
        return true;        
    }

    /**
     * Decrease table depth. When the depth reaches 0, the parser is no longer
     * within a table.
     * @param q Table that is being left.
     * @return true to keep visiting
     */
    @Override
    public boolean canVisitGroup(ItemHolder q) {
        // Pairs with the increment in visitGroup and has no floor.
        tableNestingDepth--;
        return true;
    }

    /**
     * Floating table caption. If item is floating, remove the float and log.
     * @param t Table caption to be processed.
     * @return true to keep visiting
     */
    @Override
    public boolean visitTable(TextSpanContainer t) {
        if (floatElement(false, t, false)) {
            floatingTableCaptionCount++;
            LOG.log(MessageCode.YJ_CONTENT_FIXER_FLOATING_TABLE_CAPTION_UNSUPPORTED);
        }
        return true;
    }

    /**
     * Floating table row. If item is floating, remove the float and log.
     * @param c Table row to be processed.
     * @return true to keep visiting
     */
    @Override
    public boolean visitCell(GridContainer c) {
        if (floatElement(false, c, false)) {
            floatingTrCount++;
            LOG.log(MessageCode.YJ_CONTENT_FIXER_FLOATING_TABLE_ROW_UNSUPPORTED);
        }
        return true;
    }

    /**
     * Floating table header. If item is floating, remove the float and log.
     * @param s Table header to be processed.
     * @return true to keep visiting
     */
    @Override
    public boolean visitGrid(FrameContainer s) {
        if (floatElement(false, s, false)) {
            floatingThCount++;
            LOG.log(MessageCode.YJ_CONTENT_FIXER_FLOATING_TABLE_HEADER_UNSUPPORTED);
        }
        return true;
    }

    /**
     * Floating table body. If item is floating, remove the float and log.
     * @param o Table body to be processed.
     * @return true to keep visiting
     */
    @Override
    public boolean visitBox(ListContainer o) {
        if (floatElement(false, o, false)) {
            floatingTbodyCount++;
            LOG.log(MessageCode.YJ_CONTENT_FIXER_FLOATING_TABLE_BODY_UNSUPPORTED);
        }
        return true;
    }

    /**
     * Floating table footer. If item is floating, remove the float and log.
     * @param r Table footer to be processed.
     * @return true to keep visiting
     */
    @Override
    public boolean visitRow(SlotContainer r) {
        if (floatElement(false, r, false)) {
            floatingTfooterCount++;
            LOG.log(MessageCode.YJ_CONTENT_FIXER_FLOATING_TABLE_FOOTER_UNSUPPORTED);
        }
        return true;
    }
    
    /**
     * Returns false and changes nothing unless the style has a float of left or right in any
     * letter case; otherwise returns true.
     */
    protected boolean floatElement(boolean fixHeight, Container2 f1,boolean isTable) {
        boolean success = true;
        ViewSource viewSource = f1.getStyleSheet();

        if (viewSource == null) {
            return false;
        }
        /*
         * If there is no LEFT or RIGHT float, just return false;
         */
        PropertyValue2 pvLhs = viewSource.getDescriptor().getProperty(PropertyKey.FLOAT);
        if (pvLhs == null || 
            (!"left".equalsIgnoreCase(pvLhs.getString()) && 
            !"right".equalsIgnoreCase(pvLhs.getString()))) {
            return false;
        }
        
        /* 
         * Work on a copy of the style
         */
        ViewSource newStyle = YjStyleUtils.createStyleWithDefaultName(viewSource, context.getDocument());
        
        /* properties of the copied style and of the element itself */
        PropertyMap styleProperties = newStyle.getDescriptor();
        // Float modifiers are removed from the element's own properties, while the float itself is
        // removed from a copy of the style, so the shared original style keeps its float.
        PropertyMap props = f1.getDebugInfo();

        /* 
         * Drop the float from the style
         */
        styleProperties.removeProperty(PropertyKey.FLOAT);

        /* 
         * Clean out any float modifiers
         */
        props.removeProperty(PropertyKey.FLOAT_ALIGN);
        props.removeProperty(PropertyKey.FLOAT_BIAS);
        props.removeProperty(PropertyKey.FLOAT_TO_BLOCK);

        /*
         * Reset all count since we encountered a new float
         */
        textNestingDepth = 0L;
        floatTextCount = 0L;
        listNestingDepth = 0L;

        Container2 parent = f1.getParent();
        // A float inside text content gets no box alignment; anywhere else the float side, left or
        // right, becomes the box alignment.
        if (!ElementType2.TEXT.equals(parent.getContainerType()) ||
            !ContentKind.CONTENT.equals(parent.getContainerId())) {
            // Keep the float side as box alignment unless the parent is text content
            styleProperties.setProperty(PropertyKey.BOX_ALIGN, pvLhs);
        }

        /* 
         * Give the element a fit width unless the style sets a width
         */
        if (fixHeight && !styleProperties.hasProperty(PropertyKey.WIDTH)) {
            // fixHeight adds a fitWidth only when the copied style has no width of its own.
            props.setProperty(PropertyKey.FIT_WIDTH, 
                            context.getDocument().getValueFactory().createBooleanValue(true));
        }

        /* tables lose their width */
        if (isTable) {
            // The width check runs before this removal, so tables, which pass fixHeight as false,
            // are not affected by it.
            styleProperties.removeProperty(PropertyKey.WIDTH);
        }

        /*
         * Set the new style
         */
        ViewSource updatedViewSource = context.getStyleResolver().getCachedStyle(newStyle);
        f1.setStyle(updatedViewSource);

        return success;
    }

    private void applyFloatAlignment(Container2 current, DocumentModel document) {
        // Nonzero image counts skip alignment; exactly one content node gets block alignment, and
        // more than one gets top alignment only.
        if (textNestingDepth == 0 && floatTextCount == ONE) {
            /* a single content node: top alignment, and a bias for short text */
            setBlockFloatAlignment(current, document);
        }
        else if (textNestingDepth == 0 && floatTextCount > ONE) {
            /* more than one content node: align to top */
            setTopAlignment(current, document);
        }
    }

    private void setTopAlignment(Container2 float1, DocumentModel document) {
        float1.getDebugInfo().setProperty(
                        PropertyKey.FLOAT_ALIGN,
                        document.getValueFactory().createStringValue(
                                        "top"));
    }

    /**
     * Sets the float alignment to top when the float has a single text child. If the
     * text up to the first '$' is shorter than SHORT_TEXT_LENGTH characters, the float
     * is also given a bias and is not floated to the block.
     * @param float1 - Container for the backing document.
     * @param document - DocumentModel.
     */
    private void setBlockFloatAlignment(Container2 float1, DocumentModel document) {
        ScrollableContainer textNode = findTextChild(float1, document.getValueFactory());
        String str;
        // With no single text child nothing is set, so a float with one content node that is not a
        // lone text node gets no alignment.
        if (textNode == null) {
            return;
        }

        /* only interested in text until '$' encountered */
        str = org.apache.commons.lang3.StringUtils.substringBefore(textNode.getText('$'), "$");
        float1.getDebugInfo().setProperty(
                        PropertyKey.FLOAT_ALIGN,
                        document.getValueFactory().createStringValue(
                            "top"));
        /* short text gets a bias */
        if (str.length() < SHORT_TEXT_LENGTH) {                                       
            float1.getDebugInfo().setProperty(
                            PropertyKey.FLOAT_TO_BLOCK,
                            document.getValueFactory().createBooleanValue(false));
            float1.getDebugInfo().setProperty(
                            PropertyKey.FLOAT_BIAS,
                            document.getValueFactory().createStringValue(
                                            "yj.at"));
        }
    }

    /**
     * Finds the only text content child of a container, descending through
     * single content lists. Returns null if there is none.
     */
    private ScrollableContainer findTextChild(Container2 container, ValueFactory factory) {
        List<Container2> children = container.getChildren2();
        Container2 child;
        // Any container with zero or several children ends the search with null.
        if (container.getChildCount() != 1) {
            return null;
        }

        child = children.get(0);
        // Descends only through single-child content lists; a list with one text child therefore
        // counts as text.
        if (ContentKind.CONTENT_LIST.equals(child.getContainerId())) {
            return findTextChild(child, factory);
        }
        if (ContentKind.CONTENT.equals(child.getContainerId()) &&
                ElementType2.TEXT.equals(child.getContainerType())) {
            return (ScrollableContainer)child;
        }
        return null;
    }
    
    /**
     * Moves the children of each remembered box into a new content node that
     * is then added to the box.
     */
    public void floatBoxContents() {
        for (Container2 box1:boxFloats) {
            ScrollableContainer child = context.getDocument().getModelFactory().createReadingOrder();
            List<Container2> children = box1.getChildren2();
            List<Container2> delayed = new ArrayList<Container2>();
            // The children are copied first because removing them from the live list while looping
            // over it would break the loop.
            for (Container2 kid:children) {
                delayed.add(kid);
            }
            for (Container2 kid:delayed) {
                box1.removeChild(kid);
                child.addChild(kid);
            }
            
            // The new node is added after the old children are moved, so it ends up as the box's
            // only child.
            box1.addChild(child);
        }
    }
}
