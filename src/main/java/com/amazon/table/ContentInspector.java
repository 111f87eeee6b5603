package com.amazon.table;

import com.amazon.conversion.ElementFinder;
import com.amazon.conversion.NodeCollector;
import com.amazon.table.ContentModel.ContentKind;
import com.amazon.table.ContentModel.ElementType;
import com.amazon.table.StyleKeys.StyleKey;
import com.amazon.entity.EntityDefinitions.EntityType;
import com.amazon.validation.ValidationContext;
import com.amazon.ion.IonDecimal;
import com.amazon.ion.IonFloat;
import com.amazon.ion.IonInt;
import com.amazon.ion.IonList;
import com.amazon.ion.IonString;
import com.amazon.ion.IonStruct;
import com.amazon.ion.IonSymbol;
import com.amazon.ion.IonType;
import com.amazon.ion.IonValue;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Provides access to common properties in content and styles.
 */
public class ContentInspector
{
    private static final ElementFinder finder = new ElementFinder();
    private static final NodeCollector collector = new NodeCollector();
    /**
     * The state field is static and shared by every instance; the style provider belongs to
     * each inspector.
     */
    private static TableModel state;
    private ValidationContext styleProvider;

    /**
     * Creates the inspector with a vdoc containing styles and entities for the content nodes.
     */
    public ContentInspector(ValidationContext styles)
    {
        // Sets the style provider for this inspector.
        this.styleProvider = styles;
    }

    /**
     * Records all table row nodes from the provided node into the provided list. 
     */
    public void collectTableRows(IonValue root, List<IonStruct> tableRows)
    {
        if(root.getType() == IonType.STRUCT)
        {
            IonStruct structNode = (IonStruct)root;
            IonValue type = structNode.getField("type");
            // A type field that is not a symbol throws here.
            if(type != null && ((IonSymbol)type).stringValue().equals("table_row"))
            {
                tableRows.add((IonStruct)root);
                // Rows are not searched for nested rows.
                return;
            }
            for(IonValue val: (IonStruct)root)
            {
                collectTableRows(val, tableRows);
            }
        }
        else if(root.getType() == IonType.LIST)
        {
            for(IonValue val: (IonList)root)
            {
                collectTableRows(val, tableRows);
            }
        }
    }
    
    /**
     * Records all struct elements of content_list in the provided node into the provided list. 
     */
    public void collectContentStructs(IonStruct root, List<IonStruct> cells)
    {
        // Throws if content_list is missing, since the loop dereferences it.
        IonList cellList = (IonList)root.getField("content_list");
        for(IonValue v: cellList)
        {
            if(v.getType() == IonType.STRUCT)
            {
                cells.add((IonStruct)v);
            }
        }
    }

    /**
     * Returns the rowspan of the the provided cell node.
     */
    public int getRowSpan(IonStruct cell)
    {
        IonStruct style = getStyleNode(cell);
        if(style == null)
        {
            return 1;
        }
        // Reads the span from the style node, not the cell; missing style or field means a span of
        // 1, while a non-int value throws.
        IonInt span = (IonInt)style.getField("table_row_span");
        if(span == null)
        {
            return 1;
        }
        return span.intValue();
    }

    /**
     * Returns the colspan of the the provided cell node.
     */
    public int getColumnSpan(IonStruct cell)
    {
        IonStruct style = getStyleNode(cell);
        if(style == null)
        {
            return 1;
        }
        IonInt span = (IonInt)style.getField("table_column_span");
        if(span == null)
        {
            return 1;
        }
        return span.intValue();
    }

    /**
     * Analyzes the provided cell for content and returns true if the node contains no 
     * inspectable content. This method evaluates the cell by content type to determine emptiness.
     */
    public boolean isEmptyCell(IonStruct cell)
    {
        //background images should be treated as non-empty cells
        if(isBackgroundImageNode(cell))
        {
            return false;
        }
        //separate checks for text, box, table section, list and image nodes
        if(isEmptyTextNode(cell))
        {
            return true;
        }
        if(isEmptyBoxNode(cell))
        {
            return true;
        }
        if(isEmptyTableSection(cell))
        {
            return true;
        }

        // Catches text nodes the empty-text check rejected, such as whitespace-only content.
        if(isBlankTextNode(cell))
        {
            return true;
        }

        if(isEmptyListNode(cell))
        {
            return true;
        }

        if(isBlankImageNode(cell))
        {
            return true;
        }

        return false;
    }

    /*
     * Checks if the specified node is a background image node.
     * A background image node is identified as a box, text, or image node ,
     * with a style that includes a background image.
     *
     * @param node The IonStruct node to be checked.
     * @return True if the node is a background image node, false otherwise.
     */
    public boolean isBackgroundImageNode(IonStruct node)
    {
        // Only box, text and image nodes can count as background image nodes.
        if((this.getNodeType(node) == ElementType.BOX) || (this.getNodeType(node) == ElementType.TEXT) || (this.getNodeType(node) == ElementType.IMAGE))
        {
            List<IonStruct> styleNodes = new ArrayList<IonStruct>();
            collectStyleNodes(node, styleNodes);
            if(styleNodes.size() == 0)
            {
                return false;
            }

            Set<StyleKey> styleSet = new HashSet<StyleKey>();
            collectStyleSet(node, styleSet);

            // collectStyleSet also reads the node's own fields, so a BACKGROUND_IMAGE key on the
            // node counts as well.
            if(styleSet.size() == 0)
            {
                return false;
            }
            if (styleSet.contains(StyleKey.BACKGROUND_IMAGE))
            {
                return true;
            }
        }

        return false;
    }

    /**
     * Checks if the specified node is an empty text node.
     * An empty text node is identified as a text node without content,
     * or where all nodes within a "content_list" are recursively empty.
     *
     * @param node The IonStruct node to be checked.
     * @return True if the node is an empty text node, false otherwise.
     */
    public boolean isEmptyTextNode(IonStruct node)
    {
        if(this.getNodeType(node) != ElementType.TEXT)
        {
            return false;
        }
        if(this.getContentKind(node) == ContentKind.EMPTY)
        {
            return true;
        }
        if(this.getContentKind(node) != ContentKind.CONTENT_LIST)
        {
            return false;
        }
        List<IonStruct> children = this.getContentList(node);
        // getContentList never returns null, so this branch is not reached.
        if(children == null)
        {
            return true;
        }
        for(IonStruct child: children)
        {
            // Recursion through isEmptyCell lets nested boxes, lists and text all count as empty.
            if(!isEmptyCell(child))
            {
                return false;
            }
        }
        return true;
    }


    /**
     * Checks if the specified node is an empty box node.
     * An empty box node is identified as a box without content,
     * or where all nodes within a "content_list" are empty.
     *
     * @param node The IonStruct node to be checked.
     * @return True if the node is an empty box node, false otherwise.
     */
    public boolean isEmptyBoxNode(IonStruct node)
    {
        if(this.getNodeType(node) != ElementType.BOX)
        {
            return false;
        }
        if(this.getContentKind(node) == ContentKind.EMPTY)
        {
            return true;
        }
        if(this.getContentKind(node) != ContentKind.CONTENT_LIST)
        {
            return false;
        }
        List<IonStruct> children = this.getContentList(node);
        for(IonStruct child: children)
        {
            if(!isEmptyCell(child))
            {
                return false;
            }
        }
        return true;
    }

    /**
     * Checks if the specified node is a table section node, representing the header or body.
     * Such section nodes are always treated as empty.
     *
     * @param node The IonStruct node to be checked.
     * @return True if the node is a table header or body node, false otherwise.
     */
    public boolean isEmptyTableSection(IonStruct node)
    {
        if((this.getNodeType(node) != ElementType.TABLE_HEADER) && (this.getNodeType(node) != ElementType.TABLE_BODY))
        {
            return false;
        }
        if(this.getContentKind(node) == ContentKind.EMPTY)
        {
            return true;
        }
        // Header and body sections are always empty, whatever their content.
        return true;
    }

    /**
     * Checks if the specified node is empty or contains only whitespace characters.
     * A blank text node is identified as a text node with a "content" field whose value is blank,
     * or where the strings within its "content_list" are all blank.
     *
     * @param node The IonStruct node to check.
     * @return True if the node is blank, false otherwise.
     */
    public boolean isBlankTextNode(IonStruct node)
    {
        if(this.getNodeType(node) != ElementType.TEXT)
        {
            return false;
        }
        if(this.getContentKind(node) == ContentKind.EMPTY)
        {
            return true;
        }

        if(isBackgroundImageNode(node))
        {
            return false;
        }

        IonValue content = node.getField("content");
        if(content == null)
        {
            // Reaches here only when content_list exists, since getContentKind returned non-EMPTY
            // without a content field.
            IonList contentList = (IonList)node.getField("content_list");
            boolean blank = false;
            for(IonValue child: contentList)
            {
                if(child.getType() == IonType.STRING)
                {
                    IonString text = (IonString)child;
                    // Any string with text makes the node non-blank.
                    if(text.stringValue().trim().length() > 0)
                    {
                        return false;
                    }
                    blank = true;
                }
            }
            return blank;
            
        }
        else
        {
            IonString text = (IonString)content;
            if(text.stringValue().trim().length() > 0)
            {
                return false;
            }
            return true;
        }
    }

    /*
     * Checks if the specified node is an empty list or list item node.
     * An empty list node is identified as a list or list item without content,
     * or where all nodes within a "content_list" are empty.
     *
     * @param node The IonStruct node to be checked.
     * @return True if the node is an empty list or list item node, false otherwise.
     */
    public boolean isEmptyListNode(IonStruct node)
    {
        if((this.getNodeType(node) != ElementType.LIST) && (this.getNodeType(node) != ElementType.LIST_ITEM))
        {
            return false;
        }
        if(this.getContentKind(node) == ContentKind.EMPTY)
        {
            return true;
        }
        if(this.getContentKind(node) != ContentKind.CONTENT_LIST)
        {
            return false;
        }

        List<IonStruct> children = this.getContentList(node);
        for(IonStruct child: children)
        {
            if(!isEmptyCell(child))
            {
                return false;
            }
        }
        return true;
    }

    /**
     * Checks if the specified node is a blank image node.
     * A blank image node is identified by each of its styles having a height and/or width of zero.
     *
     * @param node The IonStruct node to be checked.
     * @return True if the node is an image node with a height or width of zero, false otherwise.
     */
    public boolean isBlankImageNode(IonStruct node)
    {
        if(this.getNodeType(node) != ElementType.IMAGE)
        {
            return false;
        }

        if(isBackgroundImageNode(node))
        {
            return false;
        }

        List<IonStruct> styleNodes = new ArrayList<IonStruct>();
        collectStyleNodes(node, styleNodes);
        if(styleNodes.size() == 0)
        {
            return false;
        }

        for(IonStruct style: styleNodes)
        {
            IonValue width = style.getField("width") ;
            IonValue height = style.getField("height");
            double widthValue = 0;
            double heightValue = 0;
            if(width != null)
            {
                widthValue = getNumericValue(width);
            }
            if(height != null)
            {
                heightValue = getNumericValue(height);
            }
            // One style with every present dimension positive makes the image non-blank; a missing
            // dimension counts as positive here.
            if(((width == null ) || (widthValue > 0)) && ((height == null) || (heightValue > 0)))
            {
                return false;
            }
        }
        return true;
    }


    /**
     * Returns the style node for the provided node from its <i>style</i> field, either as an 
     * inline struct or looked up by style name. Returns null if no style node is found.
     */
    public IonStruct getStyleNode(IonStruct node)
    {
        IonStruct styleNode = null;
        if(node == null)
        {
            return styleNode;
        }

        IonValue s = node.getField("style");
        if(s == null)
        {
            return styleNode;
        }
        if(s.getType() == IonType.STRUCT)
        {
            styleNode = (IonStruct)s;
        }
        else if(s.getType() == IonType.SYMBOL)
        {
            IonSymbol styleName = (IonSymbol)s;
            // Assumes the named style exists; an unknown name makes getEntity's result
            // null-dereference here.
            styleNode = (IonStruct)styleProvider.getYjFile().getEntity(EntityType.STYLE, styleName.stringValue()).getData();
        }
        return styleNode;
    }

    /**
     * Records the style node(s) for the provided node.  Specifically this method looks for
     * multinode <i>style_event</i> lists and adds all the styles contained there to the 
     * provided list of nodes.  If there is no <i>style_event</i> list, the method will add the associated
     * single style node if one is found.
     */
    public void collectStyleNodes(IonStruct node, List<IonStruct> styles)
    {
        // When style_events is present, the node's own style field is ignored.
        IonValue styleList = node.getField("style_events");
        if(styleList != null)
        {
            for(IonValue event: (IonList)styleList)
            {
                // Each event must be a struct or the cast throws.
                IonStruct styleNode = getStyleNode((IonStruct)event);
                if(styleNode != null)
                {
                    styles.add(styleNode);
                }
            }
            return;
        }
        IonStruct style = getStyleNode(node);
        if(style != null)
        {
            styles.add(style);
        }
    }

    /**
     * Records the style nodes of all struct nodes below the provided value and of all 
     * events in its <i>style_events</i> lists.
     */
    public void collectStyleNodesFromEvents(IonValue root, List<IonStruct> styles)
    {
        List<IonStruct> matches = new ArrayList<IonStruct>();
        // Style nodes of matched structs come first, then those of style_events; a style reached
        // both ways is added twice.
        collector.collect(root, matches);

        List<IonValue> events = new ArrayList<IonValue>();
        finder.findAll(root, "style_events", events);
        for(IonStruct event: matches)
        {
            IonStruct styleNode = getStyleNode(event);
            if(styleNode != null)
            {
                styles.add(styleNode);
            }
        }
        for(IonValue element: events)
        {
            IonList list = (IonList)element;
            for(IonValue event: list)
            {
                IonStruct styleNode = getStyleNode((IonStruct)event);
                if(styleNode != null)
                {
                    styles.add(styleNode);
                }
            }
        }
    }

    /** 
     * Records all content node style properties of this node into the provided map.
     * This method records the styles from specific event style_event property sets found. 
     */
    public void collectStyleProperties(IonStruct node, Map<StyleKey, IonValue> properties)
    {
        List<IonStruct> styleNodes = new ArrayList<IonStruct>();
        collectStyleNodes(node, styleNodes);
        for(IonStruct style: styleNodes)
        {
            putStyleProperties(style, properties);
        }
        // The node's own fields go last, so they override style values with the same key.
        putStyleProperties(node, properties);
    }

    /**
     * Records style type properties and their associated values into the provided map.
     */
    public void putStyleProperties(IonStruct node, Map<StyleKey, IonValue> properties)
    {
        Iterator<IonValue> iterator = node.iterator();
        while(iterator.hasNext())
        {
            IonValue field = iterator.next();
            // Fields whose names are not a StyleKey are skipped.
            StyleKey type = StyleKey.getTypeForString(field.getFieldName());
            if(type != null)
            {
                properties.put(type, field);
            }
        }
    }

    /** 
     * Records all content node style properties of this node into the provided set.
     * This method records the styles from each of the event style_event property sets found. 
     */
    public void collectStyleSet(IonStruct node, Set<StyleKey> properties)
    {
        List<IonStruct> styleNodes = new ArrayList<IonStruct>();
        collectStyleNodes(node, styleNodes);
        for(IonStruct style: styleNodes)
        {
            addStyleSet(style, properties);
        }
        addStyleSet(node, properties);
    }

    /**
     * Records style type properties into the provided set.
     */
    public void addStyleSet(IonStruct node, Set<StyleKey> properties)
    {
        Iterator<IonValue> iterator = node.iterator();
        while(iterator.hasNext())
        {
            IonValue field = iterator.next();
            StyleKey type = StyleKey.getTypeForString(field.getFieldName());
            if(type != null)
            {
                properties.add(type);
            }
        }
    }

    /**
     * Returns the node type for the provided node.
     */
    public ElementType getNodeType(IonStruct node)
    {
        IonStruct struct = node;
        // Throws if the type field is missing or not a symbol; an unknown name yields whatever
        // getTypeForString returns.
        return ElementType.getTypeForString(((IonSymbol)struct.getField("type")).stringValue());
    }


    /**
     * Returns the type of content a node contains.  If the node has a content list containing 
     * struct nodes, this method will return CONTENT_LIST; a content list without struct nodes 
     * yields CONTENT and an empty content list yields EMPTY.
     *
     * @see ContentKind
     */
    public ContentKind getContentKind(IonStruct node)
    {
        IonValue content = node.getField("content");
        IonValue contentList = node.getField("content_list");
        if(contentList != null)
        {
            // An empty content_list is EMPTY even if a content field is present.
            if(((IonList)contentList).size() == 0)
            {
                return ContentKind.EMPTY;
            }
            
            for(IonValue val: (IonList)contentList)
            {
                if(val.getType() == IonType.STRUCT)
                {
                    return ContentKind.CONTENT_LIST;
                }
            }
            // A list of only strings or scalars counts as CONTENT.
            return ContentKind.CONTENT;
        }
        if(content != null)
        {
            return ContentKind.CONTENT;
        }
        return ContentKind.EMPTY;
    }

    /**
     * Returns the struct nodes collected from the content list of a node.  If the node has
     * no content list, the method will return an empty list.
     */
    public List<IonStruct> getContentList(IonStruct node)
    {
        List<IonStruct> childNodes = new ArrayList<IonStruct>();
        if(node.getField("content_list") !=  null)
        {
            // Every struct under content_list is collected, so grandchildren are included too.
            collector.collect(node.getField("content_list"), childNodes);
        }
        return childNodes;
    }



    /**
     * Returns true if the specified node has any padding style values set.
     */
    public boolean hasPadding(IonStruct node)
    {
        List<IonStruct> styleNodes = new ArrayList<IonStruct>();
        collectStyleNodes(node, styleNodes);
        if(styleNodes.size() == 0)
        {
            return false;
        }
        for(IonStruct style: styleNodes)
        {
            IonValue left = style.getField("padding_left");
            IonValue right = style.getField("padding_right");
            
            // The names are crossed, but only whether either value exceeds 0 matters, so the
            // result is unaffected.
            double rightPadding = getNumericValue(left);
            double leftPadding = getNumericValue(right);
            if(leftPadding > 0 || rightPadding > 0)
            {
                return true;
            }
        }
        return false;
    }

    /**
     * Returns the numeric value of the provided value.  
     * If the value is not numeric or does not have a numeric value, it will return 0. 
     */
    public double getNumericValue(IonValue number)
    {
        // A struct is read through its value field, e.g. a struct whose value field holds 1.5
        // returns 1.5.
        if(number != null && (number.getType() == IonType.STRUCT))
        {
            IonStruct struct = (IonStruct)number;
            return getNumber(struct.getField("value"));
        }
        else
        {
            return getNumber(number);
        }
    }
    private double getNumber(IonValue number)
    {
        if( number != null && (number.getType() == IonType.FLOAT))
        {
            return ((IonFloat)number).doubleValue();
        }
        else if(number != null && (number.getType() == IonType.DECIMAL))
        {
            return ((IonDecimal)number).doubleValue();
        }
        else if( number != null && (number.getType() == IonType.INT))
        {
            // Read through intValue, so a very large int loses its high bits.
            return ((IonInt)number).intValue();
        }
        // Null, missing and non-numeric values all read as 0.
        return 0;
    }
}
