/*
 * Turns a col element into a style entry on the enclosing table. The constructor takes a
 * ContentRef from the book factory, and handleElement adds it to the innermost frame when that
 * frame is a table, logging and adding nothing otherwise. processDone computes the paragraph-kind
 * style for the col's class and its own node, then copies every resulting property except border
 * spacing onto that reference's resource.
 */
package com.amazon.adapter.common.render.handlers.table;

import com.amazon.B.d.e.elements.ItemHolder;
import com.amazon.book.document.model.view.ViewSource;
import com.amazon.document.model.value.PropertyIterator;
import com.amazon.document.model.value.PropertyValue2;
import com.amazon.book.model.ContentRef;
import com.amazon.adapter.common.transform2.AbstractElementTransformer;
import com.amazon.adapter.common.transform2.NodeRendererFactory;
import com.amazon.adapter.common.transform2.RenderContext;
import com.amazon.adapter.html.style.StyledNode;
import com.amazon.document.model.enums.ElementType2;
import com.amazon.document.model.enums.PropertyKey;
import com.amazon.error.CheckedLoggingException;
import com.amazon.error.LogUtil;
import com.amazon.conversion.errors.MessageCode;
import com.amazon.f.stylecache.StyleCacheKey;
import com.amazon.f.stylecache.StyleKind;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class TableColumnTransformer extends AbstractElementTransformer {
    /**
     * One reference per col element, shared between handleElement, which adds it to the table, and
     * processDone, which fills in its properties.
     */
    private final ContentRef tableStyle;

    /**
     * Keys in this set are never copied onto the column style in processDone, whatever value the
     * computed style holds for them.
     */
    private static final Set<PropertyKey> ignoredStyles = Collections.unmodifiableSet(
            new HashSet<PropertyKey>() {
                {
                    add(PropertyKey.BORDER_SPACING_HORIZONTAL);
                    add(PropertyKey.BORDER_SPACING_VERTICAL);
                }
            }
    );

    public TableColumnTransformer(StyledNode styled, NodeRendererFactory registry, RenderContext context) {
        super(styled, registry, context);
        this.tableStyle = getBookState().getBookFactory().getFactoryIndex();
    }

    @Override
    public void prepare() {
    };

    @Override
    public void handleElement() throws CheckedLoggingException {
        if (context.getStoryContext().peekFrameNode().getContainerType() != ElementType2.TABLE) {
            // Logged with no arguments, so the message carries no source location for the col.
            LogUtil.log(MessageCode.YJ_ADAPTER_TABLE_COL_NOT_INSIDE_TABLE, new String[0]);
            return;
        }

        ((ItemHolder)context.getStoryContext().peekFrameNode()).addItem(tableStyle);
    }

    @Override
    public void processPreamble() throws CheckedLoggingException {
    };

    @Override
    public void processAfter() {
    };

   @Override
   public void processDone() throws CheckedLoggingException {
       // Map.get returns null when the col has no class attribute, so the key then carries a null
       // class name.
       String classNames = element.getAttributes().get("class");
       StyleCacheKey key = new StyleCacheKey();
       key.setKind(StyleKind.PARA);
       key.setClassName(classNames);

       List<StyledNode> nodes = new ArrayList<StyledNode>();
       nodes.add(element);

       // The style is computed from this single col element only.
       ViewSource source = transformNodesWith(key, nodes);

       applySourceInfo(source);

       // A null source leaves the column reference with no properties from this element.
       if (source != null) {
           PropertyIterator it = source.getDescriptor().getEntryIterator();
           while (it.hasNext()) {
               final Map.Entry entry = (Map.Entry) it.next();
               // For example, a BORDER_SPACING_VERTICAL entry is skipped, while an entry for any
               // other key is set on the resource.
               if (!ignoredStyles.contains(entry.getKey()))
               tableStyle.getResource().setProperty((PropertyKey) entry.getKey(), (PropertyValue2) entry.getValue());
           }
       }
    };

    @Override
    public void finish() throws CheckedLoggingException {
    };

}
