/*
 * Runs as a tree visitor that keeps a count of nested underlined containers. Its visit hooks call
 * enterNode and the matching exit hooks call exitNode. Each node visited through visitLink is
 * treated as a paragraph, and its spans are restyled. A style with only a bottom border, on an
 * anchored span or on the paragraph and its narrow ancestors, is replaced by a copy whose
 * BORDER_COLOR_BOTTOM is COLOR_MASK. Underline, overline and strikethrough set to none are removed
 * from a copy of the span's style. Every new style is built with YjStyleUtils and then passed
 * through the StyleCacheManager before it is assigned.
 */
package com.amazon.yj.style.rules;

import com.amazon.reflow.layout.ContentNode;
import com.amazon.reflow.layout.DocumentModel;
import com.amazon.B.d.e.elements.ButtonContainer;
import com.amazon.B.d.e.elements.Container2;
import com.amazon.B.d.e.elements.FrameContainer;
import com.amazon.B.d.e.elements.GridContainer;
import com.amazon.B.d.e.elements.ItemHolder;
import com.amazon.B.d.e.elements.LayoutContainer;
import com.amazon.B.d.e.elements.ListContainer;
import com.amazon.B.d.e.elements.ScrollableContainer;
import com.amazon.B.d.e.elements.SlotContainer;
import com.amazon.B.d.e.elements.TextHolder;
import com.amazon.document.model.enums.ContentKind;
import com.amazon.document.model.enums.ElementType2;
import com.amazon.document.model.enums.PropertyKey;
import com.amazon.book.document.model.view.ViewSource;
import com.amazon.book.document.model.view.ViewState;
import com.amazon.document.model.value.PropertyMap;
import com.amazon.document.model.value.PropertyValue2;
import com.amazon.document.model.visitor.DefaultVisitor;
import com.amazon.f.stylecache.StyleCacheManager;
import com.amazon.style.YjStyleUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Tracks underlined containers, replaces bottom-border-only styles with a transparent bottom
 * border and drops text decorations that are set to none.
 */
public class UnderlineBorderVisitor extends DefaultVisitor
{
    private static final String NONE_VALUE = "none";
    private DocumentModel document;
    private StyleCacheManager styleFactory;
    /**
     * Number of entered but not yet exited containers whose stylesheet has an underline other than
     * none. It stays balanced only when every enter hook is matched by its exit hook.
     */
    private int underlineDepth;
    /**
     * Long value written as BORDER_COLOR_BOTTOM by withTransparentBottomBorder.
     */
    public static final long COLOR_MASK =  0x1FFFFFF;
    
    public UnderlineBorderVisitor(
        final DocumentModel document, final StyleCacheManager styleFactory)
    {
        this.document = document;
        this.styleFactory = styleFactory;
        this.underlineDepth = 0;
    }
    
    public boolean hasUnderline(ViewSource view)
    {
        // A missing UNDERLINE and an UNDERLINE of exactly none both count as no underline. The
        // string comparison is case-sensitive.
        if (view.getDescriptor().hasProperty(PropertyKey.UNDERLINE) &&
                !view.getDescriptor().getProperty(PropertyKey.UNDERLINE).getString().equals(NONE_VALUE)) {
            return true;
        } else {
            return false;
        }
    }
    
    public void enterNode(Container2 e)
    {
        ViewSource view = e.getStyleSheet();
        // Containers without a stylesheet leave the depth unchanged, which matches the same check
        // in exitNode.
        if (view == null) {
            return;
        }
        
        if (hasUnderline(view)) {
            underlineDepth++;
        }
    }

    public void exitNode(Container2 e)
    {
        ViewSource view = e.getStyleSheet();
        if (view == null) {
            return;
        }
        
        if (hasUnderline(view)) {
            underlineDepth--;
        }
    }
 
    public void processParagraph(TextHolder paragraph) {
        // Only TEXT containers whose container id is CONTENT are processed; every other node
        // returns at once.
        if (!paragraph.getContainerType().equals(ElementType2.TEXT) ||
                !paragraph.getContainerId().equals(ContentKind.CONTENT)) {
            return;
        }
        
        List<ViewState> spanList = paragraph.getViewStates();
        
        boolean skipBottomBorderChange = false;
        
        // Spans must be handled in order, because skipBottomBorderChange carries over from an
        // anchorless span to the anchored spans after it.
        for (ViewState span: spanList) {
            ViewSource view = span.getSource();

            if (view == null) {
                continue;
            }
            // a span without anchor decides whether the following anchors keep their border
            if(span.getAnchor() == null)
            {
                // For spans [plain span with a bottom-border-only style, anchor with a
                // bottom-border-only style], the anchor keeps its style. If the plain span had no
                // such border, the anchor would get a copy with the new bottom color. Anchorless
                // spans also skip the decoration cleanup below.
                skipBottomBorderChange = isBottomBorderOnly(view.getDescriptor());
                continue;
            }
            if (!skipBottomBorderChange)
            {
                if(isBottomBorderOnly(view.getDescriptor())) {
                    ViewSource updatedViewSource = withTransparentBottomBorder(view);
                    span.setSource(updatedViewSource);
                    // view now points to the new style, so the decoration check below reads the
                    // rewritten copy, not the original.
                    view = updatedViewSource;
                }
                else {
                    // An anchor whose own style is not bottom-border-only may take its border from
                    // an enclosing container. applyBottomBorder checks that for the whole
                    // paragraph, once for each such span.
                    applyBottomBorder(paragraph);
                }
            }
                
            // collect text decorations that are explicitly set to none
            List<PropertyKey> changedTextProperties  = new ArrayList<PropertyKey>();
            // Only decorations whose value is exactly none are collected. Absent ones and ones
            // with any other value are left alone.
            if (view.getDescriptor().hasProperty(PropertyKey.UNDERLINE) &&
                    view.getDescriptor().getProperty(PropertyKey.UNDERLINE).getString().equals(NONE_VALUE)) {
                changedTextProperties.add(PropertyKey.UNDERLINE);
            }
            
            if (view.getDescriptor().hasProperty(PropertyKey.OVERLINE) &&
                    view.getDescriptor().getProperty(PropertyKey.OVERLINE).getString().equals(NONE_VALUE)) {
                changedTextProperties.add(PropertyKey.OVERLINE);
            }
            
            if (view.getDescriptor().hasProperty(PropertyKey.STRIKETHROUGH) &&
                    view.getDescriptor().getProperty(PropertyKey.STRIKETHROUGH).getString().equals(NONE_VALUE)) {
                changedTextProperties.add(PropertyKey.STRIKETHROUGH);
            }
            
            // no changes found
            if (changedTextProperties.size() == 0) {
                continue;
            }
            
            // create style
            ViewSource newStyle = YjStyleUtils.createStyleWithDefaultName(view, document);
            
            PropertyMap styleProperties = newStyle.getDescriptor();
            for (PropertyKey property: changedTextProperties) {
                // The removal works on the copy made by createStyleWithDefaultName. The span then
                // receives whatever getCachedStyle returns for that copy.
                styleProperties.removeProperty(property);
            }
            
            span.setSource(styleFactory.getCachedStyle(newStyle));
        }
    }
    
    private ViewSource withTransparentBottomBorder(ViewSource original)
    {
        // The original style is copied, not edited. Only BORDER_COLOR_BOTTOM is set on the copy,
        // and the border style properties stay as they were.
        ViewSource newStyle = YjStyleUtils.createStyleWithDefaultName(original, document);
        PropertyMap styleProperties = newStyle.getDescriptor();
        PropertyValue2 colorValue = document.getValueFactory().createLongValue(
            COLOR_MASK);
        styleProperties.setProperty(PropertyKey.BORDER_COLOR_BOTTOM, colorValue);
        return styleFactory.getCachedStyle(newStyle);
    }
    
    
    private void applyBottomBorder(TextHolder paragraph)
    {
        // only single line paragraphs are subject to bottom border
        if (!isSingleLineRun(paragraph)) {
            // The single-line check runs first, so a paragraph that fails it leaves every ancestor
            // unchanged.
            return;
        }
        // search the ancestors for a style with only a bottom border
        Container2 container = paragraph;
        // The paragraph's own stylesheet is always checked. The walk then moves up while the
        // parent has at most one child, is not CONTENT and is not a STORYLINE. For a paragraph in
        // a one-child box inside a two-child box, the paragraph and the one-child box are checked
        // but the two-child box is not. Only the first match is changed.
        do {
            ViewSource source = container.getStyleSheet();
            if (source != null && isBottomBorderOnly(source.getDescriptor())) {
                ViewSource updatedViewSource = withTransparentBottomBorder(source);
                container.setStyleSheet(updatedViewSource);
                return;
            }
            container = container.getParent();
            
        } while (container.getContainerId() != ContentKind.CONTENT &&
                container.getChildCount() <= 1 && container.getContainerType() != ElementType2.STORYLINE);

    }
        
    private boolean isSingleLineRun(TextHolder paragraph)
    {
        // Only reached from inside processParagraph's span loop, so the view state list has at
        // least one entry for get(0). For text " Hi " the trimmed length is 2, so this returns
        // true only when the first view state's page index is 2.
        String text = paragraph.getText(' ').trim();
        List<ViewState> paragraphViewState = paragraph.getViewStates();
        ViewState state = paragraphViewState.get(0);
        // check bounds
        if (text.length() != state.getPageIndex()) {
            return false;
        }
        
        return true;
    }
    
    
    private boolean isBottomBorderOnly(PropertyMap properties)
    {
        // only a bottom border, no other borders and no bottom padding
        if (properties.hasProperty(PropertyKey.BORDER_STYLE_BOTTOM) == false) {
            // Without a bottom border style there is nothing to rewrite.
            return false;
        }
        
        if (properties.hasProperty(PropertyKey.BORDER_STYLE_TOP) || properties
                .hasProperty(PropertyKey.BORDER_STYLE_LEFT) || properties
                        .hasProperty(PropertyKey.BORDER_STYLE_RIGHT)) {
            return false;
        }
        
        // A PADDING_BOTTOM measure of 0 still counts as bottom-border-only; any nonzero measure
        // value does not.
        if (properties.hasProperty(PropertyKey.PADDING_BOTTOM) &&
                properties.getProperty(PropertyKey.PADDING_BOTTOM).getMeasure().getValue() != 0) {
            return false;
        }
        
        
        return true;
    }
    
    @Override
    public boolean visitElement(ContentNode event) {
        // Each visit hook calls enterNode before the superclass visit, and its exit hook calls
        // exitNode. For ContentNode the pair is visitElement and visitElementChildren.
        enterNode((Container2) event);
        return super.visitElement(event);
    }
    
    @Override
    public boolean visitElement(LayoutContainer e) {
        enterNode((Container2) e);
        return super.visitElement(e);
    }
    
     @Override
    public boolean visitLink(ScrollableContainer u) {
        enterNode((Container2) u);
        TextHolder paragraph = (TextHolder) u;
        // Links are the only nodes treated as paragraphs here. The cast to TextHolder throws
        // ClassCastException if a link is not one, and processing runs after enterNode but before
        // the superclass visit.
        processParagraph(paragraph);
        return super.visitLink(u);
     }
    
     @Override
    public boolean visitGroup(ItemHolder q) {
        enterNode((Container2) q);
        return super.visitGroup(q);
     }
      
     @Override
    public boolean visitText(ButtonContainer k) {
        enterNode((Container2) k);
        return super.visitText(k);
    }

     @Override
    public boolean visitBox(ListContainer o) {
        enterNode((Container2) o);
        return super.visitBox(o);
    }

     @Override
    public boolean visitRow(SlotContainer r) {
        enterNode((Container2) r);
        return super.visitRow(r);
    }

     @Override
    public boolean visitGrid(FrameContainer s) {
        enterNode((Container2) s);
        return super.visitGrid(s);
    }

     @Override
    public boolean visitCell(GridContainer t) {
        enterNode((Container2) t);
        return super.visitCell(t);
    }


     @Override
    public boolean visitElementChildren(ContentNode event) {
        exitNode((Container2) event);
        return super.visitElementChildren(event);
    }
    
    @Override
    public boolean canVisitElement(LayoutContainer e) {
        exitNode((Container2) e);
        return super.canVisitElement(e);
    }

     @Override
    public boolean canVisitLink(ScrollableContainer u) {
        exitNode((Container2) u);
        return super.canVisitLink(u);
    }

     @Override
    public boolean canVisitGroup(ItemHolder q) {
        exitNode((Container2) q);
        return super.canVisitGroup(q);
    }

     @Override
    public boolean canVisitText(ButtonContainer k) {
        exitNode((Container2) k);
        return super.canVisitText(k);
    }

     @Override
    public boolean canVisitBox(ListContainer o) {
        exitNode((Container2) o);
        return super.canVisitBox(o);
    }

     @Override
    public boolean canVisitRow(SlotContainer r) {
        exitNode((Container2) r);
        return super.canVisitRow(r);
    }

     @Override
    public boolean canVisitGrid(FrameContainer s) {
        exitNode((Container2) s);
        return super.canVisitGrid(s);
    }

     @Override
    public boolean canVisitCell(GridContainer t) {
        exitNode((Container2) t);
        return super.canVisitCell(t);
    }

}
