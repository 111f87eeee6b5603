/*
 * Summarises one tag's style declarations into flags that later mapping code queries.
 * applyDeclarations scans the declaration list once. It collects property keys for the
 * prefix-based has queries, takes the tag from a declaration that names only a tag, and sets
 * box-kind flags from display, position and float. It also maps logical inline-size, inline-start
 * and inline-end to physical property names under the current writing mode and direction to set
 * the auto flags. Writing mode and text direction must be in place before that scan, which is why
 * constructors assign them first; the language is stored afterwards and plays no part in it. The
 * two string-only constructors skip the scan entirely.
 */
package com.amazon.yjhtmlmapper.style2;

import com.amazon.document.model.enums.Direction;
import com.amazon.document.model.enums.PropertyKey;
import com.amazon.document.model.enums.WritingMode;
import com.amazon.yj.style2.LogicalProperty;
import com.amazon.yj.style2.LogicalPropertyMapper;
import com.amazon.yjhtmlmapper.errors.MappingException2;

import annotation.Accessor;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Container type to extract and hold relevant style information about a tag during styled document mapping.
 *
 */
public class StyleContext
{
    /**
     * The display-kind flags are set only from exact display values. Nothing clears them during a
     * scan, so two display declarations leave two flags true.
     */
    private boolean block;
    private boolean inline;
    private boolean inlineBlock;

    // these properties are set to true before the declarations are applied.
    private boolean inlineSizeAuto;
    private boolean inlineStartAuto;
    private boolean inlineEndAuto;

    private boolean image;

    private boolean absolute;

    private boolean floated;

    private String language;

    // default text direction of the style, left-to-right
    private String textDirection = "ltr";

    /**
     * Read by applyDeclarations for the logical-to-physical mapping and for writingModesDiffer, so
     * it must hold its final value before the scan.
     */
    private WritingMode writingMode = WritingMode.HORIZONTAL_TB;
    private WritingMode blockWritingMode = WritingMode.HORIZONTAL_TB;

    /**
     * Whether exactly one of the writing modes is horizontal-tb.
     */
    private boolean writingModesDiffer;

    private boolean listItem;

    private boolean table;
    private boolean tableColumn;
    private boolean tableColumnGroup;
    private boolean tableCell;
    private boolean tableRow;
    private boolean tableRowGroup;
    private boolean tableHeaderGroup;
    private boolean tableCaption;
    private boolean tableFooterGroup;

    /**
     * Tag of the element, from the declaration that names only a tag; empty when there is none.
     */
    private String tagName = "";

    /**
     * Property keys of the declarations applied.
     */
    private final Set<String> declaredKeys = new HashSet<String>();

    /**
     * Keeps the default ltr direction and horizontal-tb writing modes for the mapping. The
     * language stays null.
     */
    public StyleContext(List<HtmlStyleInfo> declarations) throws MappingException2
    {
        this.applyDeclarations(declarations);
    }

    /**
     * No declarations are applied. Every flag stays false, the auto flags included, the tag name
     * stays empty and no keys are recorded.
     */
    public StyleContext(String language) { this.language = language; }

    public StyleContext(List<HtmlStyleInfo> declarations, String language) throws MappingException2
    {
        this.applyDeclarations(declarations);
        this.language = language;
    }

    /**
     * A null argument keeps the default. The three values are assigned before applyDeclarations
     * because the scan reads them once at its start; assigning them afterwards would leave the
     * auto flags computed for ltr horizontal-tb.
     */
    public StyleContext(List<HtmlStyleInfo> declarations, String language, String textDirection, WritingMode writingMode, WritingMode lineWritingMode) throws MappingException2
    {
        if (textDirection != null)
        {
            this.textDirection = textDirection;
        }

        if (writingMode != null)
        {
            this.writingMode = writingMode;
        }

        if (lineWritingMode != null)
        {
            this.blockWritingMode = lineWritingMode;
        }

        this.applyDeclarations(declarations);
        this.language = language;
    }

    /**
     * Constructor using text direction and writing mode values.
     *
     * @param textDirectionValue The text direction
     * @param writingModeValue The writing mode
     * @param lineWritingModeValue The line writing mode
     */
    public StyleContext(String textDirectionValue, String writingModeValue, String lineWritingModeValue)
    {
        // Only stores these values; no declarations are applied, so every flag stays false, the
        // auto flags and writingModesDiffer included, even when the two modes differ.
        if (textDirectionValue != null)
        {
            this.textDirection = textDirectionValue;
        }

        if (writingModeValue != null)
        {
            this.writingMode = WritingMode.getWritingModeFromString(writingModeValue);
        }

        if (lineWritingModeValue != null)
        {
            this.blockWritingMode = WritingMode.getWritingModeFromString(lineWritingModeValue);
        }

    }

    public String getLanguage()
    {
        return this.language;
    }

    /**
     * True when no declaration gave the mapped physical inline-size property a value other than
     * auto. False when no scan ran.
     */
    public boolean getInlineSizeAuto()
    {
        return this.inlineSizeAuto;
    }

    public boolean getInlineStartAuto()
    {
        return this.inlineStartAuto;
    }

    public boolean getInlineEndAuto()
    {
        return this.inlineEndAuto;
    }

    public boolean getBlock()
    {
        return this.block;
    }

    public boolean getInline()
    {
        return this.inline;
    }

    public boolean getInlineBlock() { return this.inlineBlock; }

    public boolean getImage()
    {
        return this.image;
    }

    public boolean getAbsolute()
    {
        return this.absolute;
    }

    public boolean getFloated()
    {
        return this.floated;
    }

    public boolean getListItem()
    {
        return this.listItem;
    }

    public boolean getTable()
    {
        return this.table;
    }

    public boolean getTableColumn()
    {
        return this.tableColumn;
    }

    public boolean getTableColumnGroup()
    {
        return this.tableColumnGroup;
    }

    public boolean getTableCell()
    {
        return this.tableCell;
    }

    public boolean getTableRow()
    {
        return this.tableRow;
    }

    public boolean getTableHeaderGroup()
    {
        return this.tableHeaderGroup;
    }

    public boolean getTableRowGroup() { return this.tableRowGroup; }

    public boolean getTableFooterGroup()
    {
        return this.tableFooterGroup;
    }

    public boolean getTableCaption()
    {
        return this.tableCaption;
    }

    public WritingMode getWritingMode()
    {
        return this.writingMode;
    }

    public WritingMode getBlockWritingMode()
    {
        return this.blockWritingMode;
    }

    public String getTextDirection()
    {
        return textDirection;
    }

    public String getTagName()
    {
        return this.tagName;
    }

    /**
     * The tag comes from the last declaration that names only a tag. The comparison is
     * case-sensitive, so BODY is not a root element.
     */
    public boolean isRootElement()
    {
        return "html".equals(this.tagName) || "body".equals(this.tagName);
    }

    /**
     * A float is laid out as a block whatever its display value, unless it is declared inline.
     */
    public boolean isFloatedBlock()
    {
        // An element declared inline-block and floated still counts, since only the inline flag
        // excludes it.
        return this.floated && !this.inline;
    }

    /**
     * The declarations of one element hold neither its ancestors nor its siblings, so an element is
     * never seen as nested or as a last child.
     */
    public boolean isNested()
    {
        return false;
    }

    public boolean isLastChild()
    {
        return false;
    }

    /**
     * Example: border-top-width and outline-color count, while border-radius,
     * border-top-left-radius, border-collapse and border-spacing do not.
     */
    public boolean hasBorder()
    {
        return declares("outline") || this.declaredKeys.stream().anyMatch(key -> key.startsWith("border")
                && !key.endsWith("radius") && !key.equals("border-collapse") && !key.equals("border-spacing"));
    }

    public boolean hasBackground()
    {
        // Prefix tests, so background-color and background-image count as well as background and
        // bgcolor.
        return declares("background") || declares("bgcolor");
    }

    public boolean hasMargin()
    {
        return declares("margin");
    }

    public boolean hasPadding()
    {
        return declares("padding");
    }

    public boolean hasBoxSize()
    {
        // Matches width and height keys and every min- or max- key, such as min-height;
        // line-height does not count, as it does not start with any of these prefixes.
        return declares("width") || declares("height") || declares("min-") || declares("max-");
    }

    public boolean hasBorderRadius()
    {
        // Any key ending in radius counts, so the same keys that hasBorder leaves out count here.
        return this.declaredKeys.stream().anyMatch(key -> key.endsWith("radius"));
    }

    public boolean hasPosition()
    {
        // Any key starting with one of these prefixes counts, for example top, left-offset or
        // position itself, whatever its value.
        return declares("position") || declares("top") || declares("left") || declares("right") || declares("bottom");
    }

    public boolean hasTextFormat()
    {
        // Covers keys such as text-align and text-indent, but not font or color keys.
        return declares("text-");
    }

    /**
     * Case-sensitive prefix test over the recorded property keys only; tag names are never in this
     * set, and duplicate keys were collapsed when recorded.
     */
    private boolean declares(String prefix)
    {
        return this.declaredKeys.stream().anyMatch(key -> key.startsWith(prefix));
    }

    @Accessor
    public boolean getWritingModesDiffer()
    {
        return this.writingModesDiffer;
    }

    /**
     * Called once by each declaration-based constructor. An empty list leaves the box flags false,
     * the three auto flags true and the tag name empty, and still sets writingModesDiffer.
     */
    private void applyDeclarations(List<HtmlStyleInfo> declarations) throws MappingException2
    {
        // Default to true and invalidate if a non-auto value is found.
        this.inlineStartAuto = true;
        this.inlineEndAuto = true;
        this.inlineSizeAuto = true;

        this.image = false;
        this.absolute = false;
        this.block = false;
        this.inline = false;
        this.inlineBlock = false;
        this.floated = false;
        this.listItem = false;

        this.table = false;
        this.tableColumn = false;
        this.tableColumnGroup = false;
        this.tableCell = false;
        this.tableRow = false;
        this.tableHeaderGroup = false;
        this.tableFooterGroup = false;
        this.tableCaption = false;

        // Taken once before the loop. No declaration changes them, so each logical property maps
        // to the same physical key on every pass.
        WritingMode propWritingMode = this.writingMode;
        Direction direction = Direction.getDirectionFromString(this.textDirection);

        for (HtmlStyleInfo analyzeDecl : declarations)
        {
            // A declaration with both a key and a tag name records only the key here. A later
            // name-only declaration replaces an earlier tag.
            if (analyzeDecl.getPropertyKey() != null)
            {
                this.declaredKeys.add(analyzeDecl.getPropertyKey());
            }
            else if (analyzeDecl.getTagName() != null)
            {
                this.tagName = analyzeDecl.getTagName();
            }

            // the "display" property decides the kind of box of the tag

            if ("display".equals(analyzeDecl.getPropertyKey()))
            {
                if ("block".equals(analyzeDecl.getPropertyValue()))
                {
                    this.block = true;
                }
                else if ("inline".equals(analyzeDecl.getPropertyValue()))
                {
                    this.inline = true;
                }
                else if ("inline-block".equals(analyzeDecl.getPropertyValue()))
                {
                    this.inlineBlock = true;
                }
                else if ("list-item".equals(analyzeDecl.getPropertyValue()))
                {
                    this.listItem = true;
                }
                else if ("table".equals(analyzeDecl.getPropertyValue()))
                {
                    this.table = true;
                }
                else if ("table-column".equals(analyzeDecl.getPropertyValue()))
                {
                    this.tableColumn = true;
                }
                else if ("table-column-group".equals(analyzeDecl.getPropertyValue()))
                {
                    this.tableColumnGroup = true;
                }
                else if ("table-cell".equals(analyzeDecl.getPropertyValue()))
                {
                    this.tableCell = true;
                }
                else if ("table-row".equals(analyzeDecl.getPropertyValue()))
                {
                    this.tableRow = true;
                }
                else if ("table-header-group".equals(analyzeDecl.getPropertyValue()))
                {
                    this.tableHeaderGroup = true;
                }
                else if ("table-footer-group".equals(analyzeDecl.getPropertyValue()))
                {
                    this.tableFooterGroup = true;
                }
                else if ("table-caption".equals(analyzeDecl.getPropertyValue()))
                {
                    this.tableCaption = true;
                }
                else if ("table-row-group".equals(analyzeDecl.getPropertyValue()))
                {
                    this.tableRowGroup = true;
                }
            }

            // aggregated boolean values for the inlineSizeAuto, inlineStartAuto & inlineEndAuto properties
            PropertyKey propInlSize = LogicalPropertyMapper.toPhysicalProperty(LogicalProperty.INLINE_SIZE,
                    propWritingMode, direction);
            PropertyKey propInlStart = LogicalPropertyMapper.toPhysicalProperty(LogicalProperty.INLINE_START,
                    propWritingMode, direction);

            PropertyKey propInlEnd = LogicalPropertyMapper.toPhysicalProperty(LogicalProperty.INLINE_END,
                    propWritingMode, direction);

            // Any value other than auto, null included, clears the flag. Once cleared it stays
            // cleared, so a value of 10em followed by auto for the same key still leaves
            // inlineSizeAuto false.
            if (propInlSize.getName().equals(analyzeDecl.getPropertyKey()))
            {
                // auto is treated the same as not specified.
                if (!"auto".equals(analyzeDecl.getPropertyValue()))
                {
                    this.inlineSizeAuto = false;
                }
            }

            if (propInlStart.getName().equals(analyzeDecl.getPropertyKey()))
            {
                if (!"auto".equals(analyzeDecl.getPropertyValue()))
                {
                    this.inlineStartAuto = false;
                }
            }

            if (propInlEnd.getName().equals(analyzeDecl.getPropertyKey()))
            {
                // auto is treated the same as not specified.
                if (!"auto".equals(analyzeDecl.getPropertyValue()))
                {
                    this.inlineEndAuto = false;
                }
            }

            // Checked on every declaration, so a tag name of img marks an image even when the same
            // declaration also carries a property key.
            if ("img".equals(analyzeDecl.getTagName()))
            {
                this.image = true;
            }

            if ("position".equals(analyzeDecl.getPropertyKey()))
            {
                // Only the exact value absolute sets the flag; a later declaration such as static
                // does not clear it.
                if ("absolute".equals(analyzeDecl.getPropertyValue()))
                {
                    this.absolute = true;
                }
            }

            if ("float".equals(analyzeDecl.getPropertyKey()))
            {
                // Any value other than none, null included, marks the element as floated.
                if ((!"none".equals(analyzeDecl.getPropertyValue())))
                {
                    this.floated = true;
                }
            }
        }

        // Exclusive or of the two horizontal-tb tests. vertical-rl with horizontal-tb gives true.
        // vertical-rl with vertical-lr gives false, unlike the != test in ContextSettings.
        this.writingModesDiffer = (this.writingMode == WritingMode.HORIZONTAL_TB ^ this.blockWritingMode == WritingMode.HORIZONTAL_TB);
    }

}
