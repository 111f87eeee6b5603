/*
 * Walks a document's node tree and styles each visited container through TypeClassifier.optimise,
 * using the set of currently active element categories. A stack of TableTypeDetector objects
 * tracks nested groups. visitGroup pushes a detector and adds the group's data-table or
 * layout-table category. canVisitGroup pops it and restores the enclosing group's category, so the
 * two calls must come in matched pairs. Groups and links that are table captions also get a second
 * pass with only TABLE_CAPTION, and spacers also go through a SelectionStyler. install runs this
 * visitor together with UnderlineBorderVisitor over the same document and style cache.
 */
package com.amazon.yj.style.rules;

import com.amazon.adapter.activity.task.ActivityContext;
import com.amazon.reflow.layout.DocumentModel;
import com.amazon.B.d.e.elements.ButtonContainer;
import com.amazon.B.d.e.elements.ChoiceContainer;
import com.amazon.B.d.e.elements.Container2;
import com.amazon.B.d.e.elements.FrameContainer;
import com.amazon.B.d.e.elements.GridContainer;
import com.amazon.B.d.e.elements.ImageContainer;
import com.amazon.B.d.e.elements.ItemHolder;
import com.amazon.B.d.e.elements.LayoutAwareContainer;
import com.amazon.B.d.e.elements.LayoutContainer;
import com.amazon.B.d.e.elements.ListContainer;
import com.amazon.B.d.e.elements.MarkerContainer;
import com.amazon.B.d.e.elements.ResourceGroupContainer;
import com.amazon.B.d.e.elements.ScrollableContainer;
import com.amazon.B.d.e.elements.SlotContainer;
import com.amazon.B.d.e.elements.TextGroupContainer;
import com.amazon.B.d.e.elements.TextSpanContainer;
import com.amazon.document.model.visitor.DefaultVisitor;
import com.amazon.document.model.visitor.Visitable;
import com.amazon.error.CheckedLoggingException;
import com.amazon.error.UncheckedLoggingException;
import com.amazon.f.stylecache.StyleCacheManager;
import com.amazon.yj.constants.enums.TableKind;
import com.amazon.yj.container.util.ContainerUtils;
import com.amazon.yj.style.rules.StyleRules.ElementCategory;
import com.amazon.yj.style.rules.optimiser.SelectionStyler;
import com.amazon.yj.style.rules.optimiser.TypeClassifier;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.Stack;

/**
 * Applies table styles to data and layout tables
 */
public class TableStyleVisitor extends DefaultVisitor
{
    private DocumentModel document;
    private TableTypeDetector currentTable;
    private StyleCacheManager styleContext;
    /**
     * Holds the innermost group's category, any category left from enclosing groups, and
     * NON_RTL_TEXT when the app config enables it. Only DATA_TABLE and LAYOUT_TABLE are ever
     * removed here, so NON_RTL_TEXT stays for the visitor's whole life.
     */
    private Set<ElementCategory> activeStates;
    /**
     * One detector per open group, with the innermost on top. currentTable mirrors the top entry,
     * or is null when the stack is empty.
     */
    private Stack<TableTypeDetector> tableStack;
    private SelectionStyler styleVisitor;
    
    public TableStyleVisitor(
        final DocumentModel document, final StyleToggle styleToggle, final ActivityContext context)
        
    {
        this.document = document;
        this.activeStates = new HashSet<ElementCategory>();
        this.styleContext = context.getStyleCacheManager();
        this.currentTable = null;
        this.tableStack = new Stack<TableTypeDetector>();
        this.styleVisitor = new SelectionStyler(this.document);
        
        if (context.getAppConfig().isNonRtlTextEnabled()) {
            this.activeStates.add(ElementCategory.NON_RTL_TEXT);
        }
    }
    
    /*
     * For the activity install all visitors
     */
    public void install()
    {
        Visitable node = document.getNodeFactory().createFromBook(document);

        // Both visitors share the document and the style cache. This visitor is first in the list
        // handed to acceptAll.
        List visitors = new ArrayList();
        UnderlineBorderVisitor fixBottomBorder = new UnderlineBorderVisitor(document,styleContext);
        visitors.add(this);
        visitors.add(fixBottomBorder);
        node.acceptAll(visitors);
        
    }
    
    /*
     * Get the container and set table visitor which will be applied to its children
     * @param q
     */
    @Override
    public boolean visitGroup(ItemHolder q)
    {
        // Every group is classified on entry, nested ones included. Making it current lets
        // getCurrentState report the innermost group.
        currentTable = new TableTypeDetector(q);
        tableStack.push(currentTable);
        
        ElementCategory currentState = getCurrentState();
        
        // The enclosing group's category is not removed here. So inside a data table nested in a
        // layout table, DATA_TABLE and LAYOUT_TABLE are both active.
        if (currentState != null) {
            activeStates.add(currentState);
        }
        
        Container2 container = (Container2) q;
        
        applyStyle(container);
        // Every group also gets a caption pass that uses only TABLE_CAPTION, whatever activeStates
        // holds.
        applyCaptionStyle(container);
        return true;
    }
    
    /*
     * Remove table visitor if it exists after all children have been visited
     * @param q
     */
    @Override
    public boolean canVisitGroup(ItemHolder q)
    {
        // Must run exactly once for each visitGroup. Stack.pop throws EmptyStackException on an
        // empty stack, and an unmatched call would restore the wrong enclosing group.
        ElementCategory state = getCurrentState();
        if (state != null) {
            activeStates.remove(state);
        }
        
        tableStack.pop();
        
        this.currentTable = null;
        
        if (tableStack.size() > 0) {
            this.currentTable = tableStack.peek();
        }
        
        // Re-adding the enclosing group's category matters when it equals the inner one. For a
        // data table inside a data table, the remove above drops DATA_TABLE from the set, and this
        // step puts it back for the outer table's remaining children.
        state = getCurrentState();
        if (state != null) {
            activeStates.add(state);
        }
        
        return true;
    }
    
    @Override
    public boolean visitSpacer(ImageContainer i)
    {
        Container2 container = (Container2) i;
        
        try {
            // Spacers are classified like any other container first, and only then passed to the
            // SelectionStyler.
            TypeClassifier.optimise(container,this.styleContext, this.document,
                Collections.unmodifiableSet(activeStates));
            
            styleVisitor.applySelection(i);
        }
        catch (CheckedLoggingException ex) {
            // Rethrown in unchecked form with the same level and args, so the failure propagates
            // out of the visit method.
            throw new UncheckedLoggingException(ex.getLevel(), ex.getArgs());
        }
        
        return true;
    }
    
    /*
     * Apply style which is also applied to children
     * @param container
     */
    @Override
    public boolean visitElement(LayoutContainer e)
    {
        Container2 container = (Container2) e;
        
        applyStyle(container);
        
        return true;
    }
    
    @Override
    public boolean visitLink(ScrollableContainer u)
    {
        Container2 container = (Container2) u;
        
        applyStyle(container);
        
        // Only links that ContainerUtils reports as table captions get the extra TABLE_CAPTION
        // pass, which runs after the normal one.
        if (ContainerUtils.isTableCaption(u)) {
            applyCaptionStyle((Container2) u);
        }
        
        return true;
    }
    
    @Override
    public boolean visitText(ButtonContainer k)
    {
        // This method and the visit methods below it differ only in node type. Each casts to
        // Container2 and applies the active categories; a node that is not a Container2 throws
        // ClassCastException.
        Container2 container = (Container2) k;
        
        applyStyle(container);
        return true;
    }
    
    @Override
    public boolean visitLabel(TextGroupContainer l)
    {
        Container2 container = (Container2) l;
        
        applyStyle(container);
        return true;
    }
    
    @Override
    public boolean visitTable(TextSpanContainer p)
    {
        Container2 container = (Container2) p;
        
        applyStyle(container);
        return true;
    }
    
    @Override
    public boolean visitCell(GridContainer t)
    {
        Container2 container = (Container2) t;
        
        applyStyle(container);
        
        return true;
    }
    
    @Override
    public boolean visitDivider(MarkerContainer h)
    {
        Container2 container = (Container2) h;
        
        applyStyle(container);
        
        return true;
    }
    
    @Override
    public boolean visitShape(LayoutAwareContainer w)
    {
        Container2 container = (Container2) w;
        
        applyStyle(container);
        
        return true;
    }
    
    @Override
    public boolean visitGrid(FrameContainer s)
    {
        Container2 container = (Container2) s;
        
        applyStyle(container);
        
        return true;
    }
    
    @Override
    public boolean visitBox(ListContainer o)
    {
        Container2 container = (Container2) o;
        
        applyStyle(container);
        
        return true;
    }
    
    @Override
    public boolean visitRow(SlotContainer r)
    {
        Container2 container = (Container2) r;
        
        applyStyle(container);
        
        return true;
    }
    
    @Override
    public boolean visitFooter(ResourceGroupContainer v)
    {
        Container2 container = (Container2) v;
        
        applyStyle(container);
        
        return true;
    }
    
    @Override
    public boolean visitHeader(ChoiceContainer j)
    {
        Container2 container = (Container2) j;
        
        applyStyle(container);
        
        return true;
    }
    
    /*
     * Returns the element category which matches the current table type eg: TableKind.Data_TABLE =
     * ElementCategory.DATA_TABLE
     * @return ElementCategory elementCategory
     */
    private ElementCategory getCurrentState()
    {
        // Returns null when no group is open, or when the type is neither DATA_TABLE nor
        // LAYOUT_TABLE. Callers treat null as nothing to add or remove.
        ElementCategory elementCategory = null;
        if (this.currentTable == null) {
            return elementCategory;
        }
        
        if (this.currentTable.getTableType().equals(TableKind.DATA_TABLE)) {
            elementCategory = ElementCategory.DATA_TABLE;
        } else if (this.currentTable.getTableType().equals(TableKind.LAYOUT_TABLE)) {
            elementCategory = ElementCategory.LAYOUT_TABLE;
        }
        
        return elementCategory;
    }
    
    /*
     * Apply style based on classification type which is determined and coupled with
     * element classification
     * @param container
     */
    private void applyStyle(Container2 container)
    {
        try {
            // The set is wrapped read-only, so TypeClassifier cannot alter this visitor's state.
            // Any attempt to modify it throws UnsupportedOperationException.
            TypeClassifier.optimise(container,this. styleContext, this.document,
                Collections.unmodifiableSet(activeStates));
        }
        catch (CheckedLoggingException ex) {
            throw new UncheckedLoggingException(ex.getLevel(), ex.getArgs());
        }
    }
    
    private void applyCaptionStyle(Container2 container)
    {
        // A fresh single-entry set on each call, so the caption pass ignores table categories and
        // NON_RTL_TEXT.
        Set<ElementCategory> tableCaptionElement = new HashSet<ElementCategory>();
        tableCaptionElement.add(ElementCategory.TABLE_CAPTION);
        try {
            TypeClassifier.optimise(container,this. styleContext, this.document,
                tableCaptionElement);
        }
        catch (CheckedLoggingException ex) {
            throw new UncheckedLoggingException(ex.getLevel(), ex.getArgs());
        }
    }
    
}
