package com.amazon.yj.rules;

import com.amazon.adapter.activity.task.ActivityContext;
import com.amazon.reflow.layout.DocumentModel;
import com.amazon.book.factory.ValueFactory;
import com.amazon.B.d.e.elements.ButtonContainer;
import com.amazon.B.d.e.elements.Container2;
import com.amazon.B.d.e.elements.FrameContainer;
import com.amazon.B.d.e.elements.GridContainer;
import com.amazon.B.d.e.elements.ImageContainer;
import com.amazon.B.d.e.elements.ItemHolder;
import com.amazon.B.d.e.elements.LayoutAwareContainer;
import com.amazon.B.d.e.elements.LayoutContainer;
import com.amazon.B.d.e.elements.ListContainer;
import com.amazon.B.d.e.elements.MarkerContainer;
import com.amazon.B.d.e.elements.ScrollableContainer;
import com.amazon.B.d.e.elements.SlotContainer;
import com.amazon.B.d.e.elements.TextGroupContainer;
import com.amazon.B.d.e.elements.TextHolder;
import com.amazon.B.d.e.elements.TextSpanContainer;
import com.amazon.document.model.enums.ContentKind;
import com.amazon.document.model.enums.PropertyKey;
import com.amazon.document.model.enums.WritingMode;
import com.amazon.book.document.model.view.ViewSource;
import com.amazon.book.document.model.view.ViewState;
import com.amazon.content.node.TextNode2;
import com.amazon.document.model.value.AttributedText;
import com.amazon.document.model.value.PropertyMap;
import com.amazon.document.model.value.PropertyValue2;
import com.amazon.logging.Logger2;
import com.amazon.conversion.errors.MessageCode;
import com.amazon.error.LogShortcuts;
import com.amazon.anchor.Anchor;
import com.amazon.context.factory.SourceMap;
import com.amazon.aa.table.TableStrategy;
import com.amazon.yj.constants.enums.TableFeature;
import com.amazon.yj.constants.enums.TableKind;
import com.amazon.yj.constants.enums.TableVersion;
import com.amazon.yj.tables.ContinuityChecker;
import com.amazon.yj.rules.api.RuleVisitor;
import com.amazon.yj.table.analysis.Tally;
import com.amazon.yj.table.analysis.TableContext;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Analyzes table structures to identify table types and features.
 * This visitor traverses table elements to:
 * - Identify data tables vs layout tables
 * - Extract table features (rows, columns, borders, etc.)
 * - Categorize table complexity
 * - Tag table features for conversion
 */
public class TableSemanticAnalyzer extends com.amazon.fixer.collect.StyleValueCollector {

    private boolean inTable;
    private boolean skipNestedTable;
    private boolean inSection;
    private boolean dataTableFound;
    private GridContainer currentSection;
    private int sectionCount;
    private int cellCount;
    private long extraSpan;
    private com.amazon.yj.b.b.state.ItemTracker sectionInfo;
    private com.amazon.yj.rules.results.ResultCollector columnInfo;
    private com.amazon.yj.rules.stats.NodeStats cellInfo;
    private TableContext tableInfo;
    private List<TableContext> tables;
    private Tally textCounter;
    private Logger2        logger  = com.amazon.logging.MessageLoaderFactory
                                    .getInstance("");
    private Set<ItemHolder> dataTables;
    private Set<ItemHolder> layoutTables;
    private final ActivityContext        options;

    private final List<PropertyKey> shadowProperties = Collections.unmodifiableList(new ArrayList<PropertyKey>() {{
        add(PropertyKey.SHADOWS);
        add(PropertyKey.SIZING_BOUNDS);
        add(PropertyKey.OUTLINE_COLOR);
        add(PropertyKey.OUTLINE_OFFSET);
        add(PropertyKey.OUTLINE_STYLE);
        add(PropertyKey.OUTLINE_WEIGHT);
    }});      
    
  private final FlagHolder context;

    private static final List<PropertyKey> fontProperties2 = Collections.unmodifiableList(new ArrayList<PropertyKey>() {{
        add(PropertyKey.FONT_STYLE);
        add(PropertyKey.FONT_WEIGHT);        
    }}); 
    
    private static final List<PropertyKey> borderSpacingProperties = Collections.unmodifiableList(new ArrayList<PropertyKey>() {{
        add(PropertyKey.BORDER_SPACING_HORIZONTAL);
        add(PropertyKey.BORDER_SPACING_VERTICAL);
    }});


  public TableSemanticAnalyzer(DocumentModel document, FlagHolder context, ActivityContext options) {
    super(document, fontProperties2, false);
    this.context = context;
    this.options = options;
    inTable = false;
    inSection = false;
    sectionCount = 0;
    cellCount = 0;
    extraSpan = 0;
    dataTableFound = false;
    dataTables = new HashSet<ItemHolder>();
    layoutTables = new HashSet<ItemHolder>();
    textCounter = new Tally();
    tables = new ArrayList<TableContext>();
  }

  /**
   * Checks whether the element is a direct child of the current section.
   */
  private boolean computeStyleEventsUnused(Container2 element) {
    if (element == null) {
      return false;
    }

    Container2 parent = element.getParent();

    // A child of the current section is treated as a cell
    if (parent != null && parent.equals(currentSection)) {
      return true;
    } else {
      return false;
    }
  }

  /**
   * Flush the styles identified for the current table cell into the
   * cell, its section and its column.
   */
  private void flushCellStyles() {
    if (!inSection) {
      return;
    }

    if (cellCount == 0) {
      return;
    }

    // Get the most common style in this cell.
    com.amazon.yj.style.computed.ComputedStyle style = computeMostCommonStyle();

    // Record the font properties of that style for the cell,
    // section and column.
    for (PropertyKey property : fontProperties2) {
      if (style.getProperty(property) == null) {
        continue;
      }

      String value = style.getProperty(property).getString();
      com.amazon.yj.rules.RuleKey ruleKey = new com.amazon.yj.rules.RuleKey(property,
                                                 value);
      cellInfo.addRuleKey(ruleKey);
      sectionInfo.increment(ruleKey);
      columnInfo.recordKey(ruleKey);
    }

    // Append my info onto the set of columns
    columnInfo.addItem(cellInfo);
  }

  /**
   * Starts tracking a new cell of the current section.
   *
   * @param element
   *          the element
   */
  private void getCellWidthsByColumns(Container2 element) {
    if (!inSection) {
      return;
    }

    describeCacheSizes();

    // Update the ticker
    cellCount++;

    // Create new cell information
    cellInfo = new com.amazon.yj.rules.stats.NodeStats(cellCount);

    // Append the cell onto the current section
    sectionInfo.addItem(cellInfo);

    // Get a handle to the set of characteristics for this column
    if (tableInfo != null) {
      columnInfo = tableInfo.getColumn(cellCount);
    }

    // Mark cells of invisible containers as visited
    if (com.amazon.yj.container.util.ContainerUtils.isInvisibleContainer(element, false)) {
      cellInfo.setVisited(true);
      sectionInfo.incrementCount();
      columnInfo.incrementCount();
    }

    ViewSource sheet = element.getStyleSheet();

    if (sheet == null) {
      return;
    }

    PropertyValue2 spanDirection =
            sheet.getDescriptor().getProperty(PropertyKey.TABLE_ROW_SPAN);
    PropertyValue2 spanWidth =
            sheet.getDescriptor().getProperty(PropertyKey.TABLE_COLUMN_SPAN);

    if (spanDirection != null && (spanDirection.getLong() > 1)
            && spanWidth != null && (spanWidth.getLong() > 1)) {
      extraSpan += (spanDirection.getLong() * spanWidth.getLong()) - 1;
    } else if (spanDirection != null && (spanDirection.getLong() > 1)
            && spanWidth == null) {
      extraSpan += spanDirection.getLong() - 1;
    } else if (spanWidth != null && (spanWidth.getLong() > 1)
            && spanDirection == null) {
      extraSpan += spanWidth.getLong() - 1;
    }

    if (spanDirection != null && (spanDirection.getLong() > 1)) {
      cellInfo.setFlagged(true);
      tableInfo.addFeature(TableFeature.HAS_ROWSPAN);
    }

    if (spanWidth != null && (spanWidth.getLong() > 1)) {
      tableInfo.addFeature(TableFeature.HAS_COLSPAN);
    }

    // Does this cell have a border?
    if (com.amazon.style.YjStyleUtils.hasInconsistentBorder(sheet)) {
      tableInfo.addFeature(TableFeature.ATLEAST_A_CELL_HAS_BORDER);
    }

    // Does this cell have a background color?
    if (hasFillColor(sheet)) {
      com.amazon.yj.rules.RuleKey ruleKey = new com.amazon.yj.rules.RuleKey(PropertyKey.FILL_COLOR,
              sheet.getDescriptor().getProperty(PropertyKey.FILL_COLOR).toString());
      cellInfo.addRuleKey(ruleKey);
      sectionInfo.increment(ruleKey);
      columnInfo.recordKey(ruleKey);
    }

    // Does this cell have horizontal padding?
    PropertyValue2 left = sheet.getDescriptor().getProperty(PropertyKey.PADDING_LEFT);
    PropertyValue2 right = sheet.getDescriptor().getProperty(PropertyKey.PADDING_RIGHT);

    if ((left != null && left.getMeasure().getValue() > 0)
            || (right != null && right.getMeasure().getValue() > 0)) {
      cellInfo.setClosed(true);
    }

    // write mode check
    
    if(com.amazon.yj.container.util.ContainerUtils.getWritingMode(element, document) !=
            com.amazon.yj.container.util.ContainerUtils.getWritingMode(currentSection, document) ) {
        tableInfo.setScrollable(true);
    }
    
    
  }

  private boolean hasFillColor(ViewSource sheet) {
    if (sheet == null) {
      return false;
    }

    return sheet.getDescriptor().hasProperty(PropertyKey.FILL_COLOR);
  }

  /**
   * Keeps the most frequent rule keys of each column.
   *
   * @param cols
   *          the cols
   */
  private void applyColumnValues(List<com.amazon.yj.rules.results.ResultCollector> cols) {
    for (com.amazon.yj.rules.results.ResultCollector col : cols) {
      // Add the most commonly occurring RuleKeys, as
      // these are most likely to be indicative of a header section

       col.setRuleKeys(filterEntriesByThreshold(col.getFrequencies(),
                      col.getSize(), col.getCount()));
    }
  }

  /**
   * Filter entries by threshold.
   *
   * @param boxFrequencies
   *          the box frequencies
   * @param total
   *          the total
   * @param threshold
   *          the count subtracted from the total to get the minimum frequency
   * @return the kept keys
   */
  public Set<com.amazon.yj.rules.RuleKey> filterEntriesByThreshold(HashMap<com.amazon.yj.rules.RuleKey, Integer> boxFrequencies,
          int total, int threshold) {
    // Set up the return value
    Set<com.amazon.yj.rules.RuleKey> value = new HashSet<com.amazon.yj.rules.RuleKey>();

    // Minimum frequency a key needs
    threshold = total - threshold;

    // If there's no input, return now
    if (total == 0) {
      return value;
    }

    // Look through the frequency data and keep only entries
    // which reach the frequency threshold
    for (Map.Entry<com.amazon.yj.rules.RuleKey, Integer> entry : boxFrequencies
            .entrySet()) {
      if (threshold <= entry.getValue()) {
        value.add(entry.getKey());
      }
    }

    // Return the kept RuleKeys
    return value;
  }

  /**
   * Ensure column count.
   *
   * @param size
   *          the size
   */
  public void ensureColumnCount(int size) {
    List<com.amazon.yj.rules.results.ResultCollector> columns = tableInfo.getColumns();
    int cursize = columns.size();

    // If we don't have sufficient columns, add some more
    if (cursize < size) {
      int amount = size - cursize;

      for (int i = 0; i < amount; i++) {
        columns.add(new com.amazon.yj.rules.results.ResultCollector());
      }
    }
  }

  /**
   * Visit element.
   *
   * @param element
   *          the element
   * @return true, if visit element
   */
  @Override
  public boolean visitElement(LayoutContainer element) {
    if (computeStyleEventsUnused(element)) {
      flushCellStyles();
      getCellWidthsByColumns(element);
    }

    super.visitElement(element);
    getCellWidthFromStyle(element);
    return true;
  }

  /**
   * Visit link.
   *
   * @param element
   *          the element
   * @return true, if visit link
   */
  @Override
  public boolean visitLink(ScrollableContainer element) {
    if (computeStyleEventsUnused(element)) {
      flushCellStyles();
      getCellWidthsByColumns(element);
    }

    super.visitLink(element);

    if (tableInfo != null && hasNonEmptyContent(element)) {
      tableInfo.addFeature(TableFeature.HAS_LINKS);
    }

    getCellWidthFromStyle(element);
    return true;
  }

  /**
   * Visit text.
   *
   * @param element
   *          the element
   * @return true, if visit text
   */
  @Override
  public boolean visitText(ButtonContainer element) {
    if (computeStyleEventsUnused(element)) {
      flushCellStyles();
      getCellWidthsByColumns(element);
    }

    super.visitText(element);
    getCellWidthFromStyle(element);
    return true;
  }

  /**
   * Visit label.
   *
   * @param element
   *          the element
   * @return true, if visit label
   */
  @Override
  public boolean visitLabel(TextGroupContainer element) {
    if (computeStyleEventsUnused(element)) {
      flushCellStyles();
      getCellWidthsByColumns(element);
    }

    super.visitLabel(element);
    getCellWidthFromStyle(element);
    return true;
  }

  /**
   * Visit box.
   *
   * @param element
   *          the element
   * @return true, if visit box
   */
  @Override
  public boolean visitBox(ListContainer element) {
    super.visitBox(element);
    getCellWidthFromStyle(element);
    return true;
  }

  /**
   * Visit table.
   *
   * @param element
   *          the element
   * @return true, if visit table
   */
  @Override
  public boolean visitTable(TextSpanContainer element) {
    super.visitTable(element);
    getCellWidthFromStyle(element);
    return true;
  }

  private boolean hasHeaderAttributes(AttributedText attributes) {
    if (attributes == null) {
      return false;
    }

    boolean hasHeaders = false;
    boolean hasDefault = false;
    boolean hasScope = false;

    Iterator attrEntry = attributes.getPropertyEntries();

    while (attrEntry.hasNext()) {
      Map.Entry entry = (Map.Entry)attrEntry.next();

      if ("headers".equals(entry.getKey())) {
        hasHeaders = true;
      } else if ("".equals(entry.getKey())) {
        hasDefault = true;
      } else if ("scope".equals(entry.getKey())) {
        hasScope = true;
      }
    }

    // Both "headers" and the empty key, or "scope", are present
    if ((hasHeaders && hasDefault) || hasScope) {
      return true;
    } else {
      return false;
    }
  }

  /**
   * Visit group.
   *
   * @param element
   *          the element
   * @return true, if visit group
   */
  @Override
  public boolean visitGroup(ItemHolder element) {
    if (computeStyleEventsUnused(element)) {
      flushCellStyles();
      getCellWidthsByColumns(element);
    }

    super.visitGroup(element);

    if (!inTable) {
      inTable = true;

      tableInfo = new TableContext(element, options, document);
      sectionCount = 0;
      cellCount = 0;
      extraSpan = 0;

      // Does this table have a border as a whole?
      ViewSource sheet = element.getStyleSheet();

      if (sheet != null) {
        if (com.amazon.style.YjStyleUtils.hasInconsistentBorder(sheet)) {
          tableInfo.addFeature(TableFeature.HAS_TABLE_BORDER);
        }
      }

      if (hasHeaderAttributes(element.getAttributes())) {
        tableInfo.addFeature(TableFeature.HAS_DATA_TABLE_ATTRIBUTES);
      }

      tableInfo.setCoveredArea(textCounter.getTotal());

      tableInfo.setTocCounter(textCounter);

      if (element.getProperties().hasProperty(PropertyKey.TABLE_BORDER_COLLAPSE)
              && element.getProperties().getProperty(PropertyKey.TABLE_BORDER_COLLAPSE)
                      .getBoolean()) {
        tableInfo.addFeature(TableFeature.HAS_BORDER_COLLAPSE_TRUE);
      }

      getCellWidthFromStyle(element);

      if(com.amazon.yj.container.util.ContainerUtils.hasDefaultWritingMode(element,document)) {
          tableInfo.setPaginated(true);
            
      }
      return true;
    } else {
        if(tableInfo.getFeatures().contains(TableFeature.HAS_NESTED_TABLE)) {
            skipNestedTable = true;
            return false; // Skip the nested table
        }
      
      // Skip a nested table that is itself marked as an IS_AMZN_TABLE_NODE
      if (element.getAttributes().getProperty("isAmznTableNode") != null) {
          logger.info(MessageCode.YJ_TABLE_SEMANTIC_ANALYZER_INFO,
                      "Skipping IS_AMZN_TABLE_NODE nested table, Container ID: "
                      + element.getId());
          skipNestedTable = true;
          return false;
      }

      // Skip a nested table whose enclosing table is marked as an
      // IS_AMZN_TABLE_NODE
      if (tableInfo.getDomNode().getAttributes().getProperty("isAmznTableNode") != null) {
        logger.info(MessageCode.YJ_TABLE_SEMANTIC_ANALYZER_INFO,
                    "Skipping nested table inside IS_AMZN_TABLE_NODE parent, Container ID: "
                    + element.getId());

        skipNestedTable = true;
        return false;
      }
      tableInfo.addFeature(TableFeature.HAS_NESTED_TABLE);
      skipNestedTable = true;
      
      Anchor anchor = SourceMap.getInstance().createSource(element,0);
      LogShortcuts.log(MessageCode.YJ_TABLE_SEMANTIC_ANALYZER_NESTED_TABLE_FOUND, anchor.resolve(),
              new String[]{});

      return false;
    }
  }

  /**
   * Can visit group.
   *
   * @param element
   *          the element
   * @return true
   */
  @Override
  public boolean canVisitGroup(ItemHolder element) {
    super.canVisitGroup(element);

    if (skipNestedTable) {
      skipNestedTable = false;
      return true;
    }

    tableInfo.setColumnCount(sectionCount);
    tableInfo.setReservedCells(extraSpan);
    applyColumnValues(tableInfo.getColumns());

    // Does this table have a border somehow?
    if (tableInfo.hasFeature(TableFeature.ATLEAST_A_CELL_HAS_BORDER)
            || tableInfo.hasFeature(TableFeature.HAS_TABLE_BORDER)
            || tableInfo.hasFeature(TableFeature.HAS_HORIZONTAL_RULE)
            || tableInfo.hasFeature(TableFeature.HAS_TABLE_ROW_BORDER)) {
      tableInfo.addFeature(TableFeature.HAS_BORDER);
    }

    tableInfo.setPageArea(textCounter.getTotal() - 1);
    tableInfo.setTimestampMillis(tableInfo.getPageArea() - tableInfo.getCoveredArea() + 1);

    if (computeColumns(element)) {
      tableInfo.addFeature(TableFeature.HAS_DOUBLE_BORDER);
    }
    
    // Does this table have more than one column and any border?
    if(hasMultipleColumnsWithBorders()) {
        tableInfo.addFeature(TableFeature.HAS_MULTIPLE_COLUMNS_WITH_BORDERS);
    }

    tables.add(tableInfo);

    tableInfo = null;

    inTable = false;

    return true;
  }

  /**
   * Checks for non empty content.
   *
   * @param text
   *          the text
   * @return true, if succeeds
   */
  private boolean hasNonEmptyContent(TextHolder text) {
    if (!ContentKind.CONTENT.equals(text.getContainerId())) {
      return false;
    }

    Iterator<ViewState> entries = text.getViewStates().iterator();

    while (entries.hasNext()) {
      ViewState styleEvent = entries.next();

      if (styleEvent.getAnchor() != null) {
        // Must have had text, so return true
        return true;
      }
    }

    return false;
  }

  /**
   * Checks the borders present in the cells and the border collapse
   * and spacing values of the table.
   *
   * @param grid
   *          the grid
   * @return true if the table is considered to have double borders.
   */
  private boolean computeColumns(ItemHolder grid) {
    if ((tableInfo.hasFeature(TableFeature.HAS_TABLE_ROW_BORDER) && tableInfo
            .hasFeature(TableFeature.HAS_TABLE_BORDER))
            || (tableInfo.hasFeature(TableFeature.HAS_TABLE_ROW_BORDER) && tableInfo
                    .hasFeature(TableFeature.ATLEAST_A_CELL_HAS_BORDER))) {
      return true;
    }

    if (tableInfo.hasFeature(TableFeature.HAS_TABLE_BORDER)
            && tableInfo
                    .hasFeature(TableFeature.ATLEAST_A_CELL_HAS_BORDER)) {

      // If the border collapse is set to true then return
      if (tableInfo.hasFeature(TableFeature.HAS_BORDER_COLLAPSE_TRUE)){
        return true;
      }

      // Otherwise check if border spacing is zero.
      PropertyMap s = grid.getProperties();

      // Find if border spacing is set to zero in any direction
      for (PropertyKey spacingProp : borderSpacingProperties) {
          if (s.hasProperty(spacingProp)
                  && s.getProperty(spacingProp).getMeasure().getValue() == 0) {
              return true;
          }
      }
    }

    return false;
  }
  
  
  private boolean hasMultipleColumnsWithBorders() {
     if ((tableInfo.getColumns().size()>1) && hasAnyTableBorder()) {
      return true;
    }
    return false;
  }

  private boolean hasAnyTableBorder() {
    return tableInfo.hasFeature(TableFeature.HAS_TABLE_BORDER)
            || tableInfo.hasFeature(TableFeature.HAS_TABLE_ROW_BORDER)
            || tableInfo.hasFeature(TableFeature.ATLEAST_A_CELL_HAS_BORDER);
  }
  
  private boolean isLargeTable(TableContext tableContext) {
    boolean isLargeTable = tableContext.getEffectiveCellCount() > 1800L
            ? true : tableContext.getTimestampMillis() > 20000L
            ? true : false;

    return isLargeTable;
  }
  
  public void analyze() {
    // Create the rule checks
    List<RuleVisitor> checkers = RuleFactory.createChecks(context);

    //Run the rule analyzer
    for (TableContext tableInfo : tables) {
      for (RuleVisitor rule : checkers) {
        rule.visit(tableInfo);
      }
    }

    //Run the default check.
    RuleVisitor defaultRule = RuleFactory.createDefaultCheck();

    //Run the default rule analyzer
    for (TableContext t : tables) {
      defaultRule.visit(t);
    }

    //Run the continuity check
    ContinuityChecker checker = new ContinuityChecker(tables);

    checker.apply();

    //Capture the final output
    for (TableContext t : tables) {
        
      logTableInfo(t);
        
      TableKind tableType = t.getTableType();
      
      ItemHolder domNode = t.getDomNode();

      tagTableType(domNode, tableType);
      registerTable(tableType, domNode);
      markEmptyColumn(tableType, t);
      
      // Tag the table with versions.
      assignTableVersions(t, tableType);
      
      // Tag the table features.
      tagTableFeatures(t, domNode);

      // apply column layout
      applyColumnLayout(t);
      
      // add table metadata
      writeTableMetadata(t);
      
    }
  }
  
  private void writeTableMetadata(TableContext tableContext) {
     TableKind tableType = tableContext.getTableType();
    //only for non-layout, large tables
    if(TableKind.LAYOUT_TABLE.equals(tableType)) {
       return;
    }
    if(!isLargeTable(tableContext)) {
      return;
    }
      
    ValueFactory vf = tableContext.getDocument().getValueFactory();

    PropertyValue2 metaDataValue = vf.createEmptyValue();
    PropertyMap metaData = metaDataValue.getComposite();

    metaData.setProperty(PropertyKey.TABLE_ROW_COUNT,
                          vf.createLongValue(tableContext.getColumnCount()));
    metaData.setProperty(PropertyKey.TABLE_COLUMN_COUNT,
                          vf.createLongValue(tableContext.getRowCount()));
    metaData.setProperty(PropertyKey.TABLE_CELL_COUNT,
                          vf.createLongValue(tableContext.getEffectiveCellCount()));
    metaData.setProperty(PropertyKey.TABLE_CHARACTER_COUNT,
                          vf.createLongValue(tableContext.getTimestampMillis()));

    tableContext.getDomNode().getProperties().setProperty(PropertyKey.TABLE_METADATA, metaDataValue);
              
  }

  private void applyColumnLayout(TableContext tableContext) {
    
    TableKind tableType = tableContext.getTableType();
 
    // Skip for layout tables
    if (TableKind.LAYOUT_TABLE.getValue().equals(tableType.getValue())) {
      return;
    }
    TableStrategy entry = tableContext.getScoreEntry();
    if (entry == null) {
      return;
    }
    int columnCnt = (int)tableContext.getEffectiveCellCount();

    ItemHolder domNode = tableContext.getDomNode();

     // Only apply for horizontal writing mode
    if(com.amazon.yj.container.util.ContainerUtils.getWritingMode(domNode, document) != WritingMode.HORIZONTAL_TB) {
        return;
    }
      
    entry.render(columnCnt, tableContext.getDocument(), domNode, tableContext.getAdapter().getStyleCacheManager());
  }

  private void markEmptyColumn(TableKind tableType, TableContext tableContext) {
    boolean hasEmptyColumnWithPadding = hasEmptyColumnWithPadding(tableContext);
    if (hasEmptyColumnWithPadding) {
      tableContext.addFeature(TableFeature.HAS_EMPTY_COLUMN_WITH_PADDING);
      logger.info(MessageCode.YJ_TABLE_SEMANTIC_ANALYZER_INFO, "TABLELOG::Empty column with padding detected");
    }
  }

  private void registerTable(TableKind tableType, ItemHolder domNode) {
      if (tableType == TableKind.DATA_TABLE) {
        dataTableFound = true;
        dataTables.add(domNode);
      } else {
        layoutTables.add(domNode);
      }
  }

  private void tagTableType(ItemHolder domNode, TableKind tableType) {
    domNode.getAttributes().setProperty("table_type", valueFactory.createStringValue(tableType.getValue()));
  }

  private void assignTableVersions(TableContext tableContext, com.amazon.yj.constants.enums.TableKind tableType) {
    
      if(tableContext.getTableType().equals(com.amazon.yj.constants.enums.TableKind.LAYOUT_TABLE)) {
         tableContext.addAttribute(com.amazon.yj.constants.enums.TableVersion.TABLE_V1);
      }
      
      if(tableContext.getTableType().equals(com.amazon.yj.constants.enums.TableKind.DATA_TABLE)) {
          tableContext.addAttribute(com.amazon.yj.constants.enums.TableVersion.TABLE_VIEWER_V1);
      }

      if (tableType == com.amazon.yj.constants.enums.TableKind.LAYOUT_TABLE && tableContext.hasFeature(TableFeature.HAS_BORDER)
              && (tableContext.hasFeature(TableFeature.POTENTIAL_TOC) || tableContext.hasFeature(TableFeature.SMALL_TABLE))) {
          tableContext.addAttribute(TableVersion.TABLE_V2);
      }

      if (tableType == com.amazon.yj.constants.enums.TableKind.LAYOUT_TABLE && tableContext.hasFeature(TableFeature.HAS_BORDER_COLLAPSE_TRUE)) {
          tableContext.addAttribute(com.amazon.yj.constants.enums.TableVersion.TABLE_V5);
      }
      
      if (tableContext.hasFeature(TableFeature.LARGE_LAYOUT_TABLE)) {
          tableContext.addAttribute(com.amazon.yj.constants.enums.TableVersion.LARGE_LAYOUT_TABLE);
      }

      if (tableContext.getTableType().equals(com.amazon.yj.constants.enums.TableKind.DATA_TABLE) && tableContext.hasFeature(TableFeature.MEDIUM_TABLE)) {
          tableContext.addAttribute(TableVersion.TABLE_V6);
      }

      if (tableContext.getTableType().equals(com.amazon.yj.constants.enums.TableKind.DATA_TABLE)
              && (tableContext.hasFeature(TableFeature.LONG_TABLE) || tableContext.hasFeature(TableFeature.WIDE_TABLE) || tableContext.hasFeature(TableFeature.LARGE_TABLE))) {
          tableContext.addAttribute(TableVersion.TABLE_V8);
          if (isLargeTable(tableContext)) {
              tableContext.addAttribute(TableVersion.TABLE_V11);
          }
      }

      if (tableContext.hasFeature(TableFeature.EMPTY_TABLE)) {
          tableContext.addAttribute(TableVersion.EMPTY_TABLE);
      }

      if (tableContext.hasFeature(TableFeature.HAS_LINKS) && tableType.equals(com.amazon.yj.constants.enums.TableKind.DATA_TABLE)) {
            tableContext.addAttribute(TableVersion.TABLE_VIEWER_V2);
      }

      if (tableContext.hasFeature(TableFeature.HAS_DOUBLE_BORDER)) {
            tableContext.addAttribute(TableVersion.TABLE_V2);
      }
      
      if(tableContext.hasFeature(TableFeature.HAS_MULTIPLE_COLUMNS_WITH_BORDERS) &&
              tableType.equals(com.amazon.yj.constants.enums.TableKind.LAYOUT_TABLE) ) {
            tableContext.addAttribute(TableVersion.TABLE_V2);
      }
      
      if(tableContext.hasFeature(TableFeature.HAS_EMPTY_COLUMN_WITH_PADDING) && 
              tableType.equals(com.amazon.yj.constants.enums.TableKind.DATA_TABLE)) {
           tableContext.addAttribute(TableVersion.TABLE_V2);
      }
      
      if(tableContext.hasFeature(TableFeature.HAS_ROWSPAN)) {
           tableContext.addAttribute(TableVersion.TABLE_V3);
      }
        
      if(tableContext.hasFeature(TableFeature.HAS_IMAGE) && tableType.equals(TableKind.DATA_TABLE)) {
            tableContext.addAttribute(TableVersion.TABLE_V4);
      }
        
      if( (tableContext.hasFeature(TableFeature.HAS_BACKGROUND_IMAGE) ||
            tableContext.hasFeature(TableFeature.HAS_SHADOWS_SIZINGBOUNDS_OUTLINE_PROPERTIES)) && 
            tableType.equals(TableKind.DATA_TABLE)) {
            tableContext.addAttribute(TableVersion.TABLE_V5);
      }      
  }

  private void tagTableFeatures(TableContext tableContext, ItemHolder domNode) {
    List<com.amazon.yj.constants.enums.TableVersion> attributes =  tableContext.getAttributes();
    if(attributes.size() == 0) {
      return;
    }

    List<PropertyValue2> pvList = new ArrayList<PropertyValue2>(attributes.size());
    for(com.amazon.yj.constants.enums.TableVersion attribute: tableContext.getAttributes()) {
      pvList.add(valueFactory.createStringValue(attribute.getValue()));
    }

    domNode.getAttributes().setProperty("table_features", valueFactory.createListValue(pvList));

  }

  /**
   * Visit grid.
   *
   * @param element
   *          the element
   * @return true, if visit grid
   */
  @Override
  public boolean visitGrid(FrameContainer element) {
    tableInfo.addFeature(TableFeature.HAS_TABLE_HEADER_CONTAINER);
    super.visitGrid(element);
    getCellWidthFromStyle(element);
    return true;
  }

  /**
   * Visit cell.
   *
   * @param element
   *          the element
   * @return true, if visit cell
   */
  @Override
  public boolean visitCell(GridContainer element) {
    // Compute style events
    if (computeStyleEventsUnused(element)) {
      flushCellStyles();
      getCellWidthsByColumns(element);
    }

    if (tables == null) {
      return false;
    }

    super.visitCell(element);

    // Increment the section ticker
    sectionCount++;

    // Update flags
    inSection = true;

    // Clear the cell count
    cellCount = 0;

    // Set the current section
    currentSection = element;

    // Create new area information
    sectionInfo = new com.amazon.yj.b.b.state.ItemTracker(element, sectionCount);

    if (tableInfo != null) {
      tableInfo.addRow(sectionInfo);

      // Get the children
      List<Container2> children = element.getChildren2();
      int colSpan = (int)countColumnSpan(children);
      long links = countLinks(children);

      tableInfo.setRowCount(Math.max(colSpan, tableInfo.getRowCount()));
      tableInfo.setStartOffset(links);

      ensureColumnCount(element.getChildren2().size());
    }

    ViewSource sheet = element.getStyleSheet();

    if (hasFillColor(sheet)) {
      com.amazon.yj.rules.RuleKey ruleKey = new com.amazon.yj.rules.RuleKey(PropertyKey.FILL_COLOR,
              sheet.getDescriptor().getProperty(PropertyKey.FILL_COLOR).toString());
      sectionInfo.addRuleKey(ruleKey);
    }

    // Does this table row have a border?
    if (com.amazon.style.YjStyleUtils.hasInconsistentBorder(element.getStyleSheet())) {
      tableInfo.addFeature(TableFeature.HAS_TABLE_ROW_BORDER);
    }

    // Does this row have a background image?
    getCellWidthFromStyle(element);
    return true;
  }

  /**
   * Can visit cell.
   *
   * @param element
   *          the element
   * @return true
   */
  @Override
  public boolean canVisitCell(GridContainer element) {
    // Compute style events
    if (element.getChildCount() != 0) {
      flushCellStyles();
    }

    // Keep the most frequent rule keys of the section
    Set<com.amazon.yj.rules.RuleKey> keysToKeep0 = filterEntriesByThreshold(sectionInfo.getOccurrences(),
            sectionInfo.getItemCount(), sectionInfo.getCount());
    sectionInfo.setRuleKeys(keysToKeep0);

    // Update flag
    inSection = false;

    // Remove the current section
    currentSection = null;

    // Remove the area
    sectionInfo = null;

    // Reset the cell info
    cellInfo = null;
    return true;
  }

  /**
   * Visit spacer.
   *
   * @param element
   *          the element
   * @return true, if visit spacer
   */
  @Override
  public boolean visitSpacer(ImageContainer element) {

    // Record images inside a table
    if (inTable) {
      tableInfo.addFeature(TableFeature.HAS_IMAGE);
      markShadowProperties(element);
    }

    // Compute style events
    if (computeStyleEventsUnused(element)) {
      flushCellStyles();
      getCellWidthsByColumns(element);
    }

    super.visitSpacer(element);
    getCellWidthFromStyle(element);
    return true;
  }

  /**
   * Visit divider.
   *
   * @param element
   *          the element
   * @return true, if visit divider
   */
  @Override
  public boolean visitDivider(MarkerContainer element) {
    // Compute style events
    if (computeStyleEventsUnused(element)) {
      flushCellStyles();
      getCellWidthsByColumns(element);
    }

    if (inSection) {
      tableInfo.addFeature(TableFeature.HAS_HORIZONTAL_RULE);
    }

    super.visitDivider(element);
    getCellWidthFromStyle(element);
    return true;
  }

  /**
   * Visit shape.
   *
   * @param element
   *          the element
   * @return true, if visit shape
   */
  @Override
  public boolean visitShape(LayoutAwareContainer element) {
    // Compute style events
    if (computeStyleEventsUnused(element)) {
      flushCellStyles();
      getCellWidthsByColumns(element);
    }

    super.visitShape(element);
    return true;
  }

  /**
   * Visit row.
   *
   * @param element
   *          the element
   * @return true, if visit row
   */
  @Override
  public boolean visitRow(SlotContainer element) {
    tableInfo.addFeature(TableFeature.HAS_TABLE_FOOTER_CONTAINER);
    super.visitRow(element);
    getCellWidthFromStyle(element);
    return true;
  }

  /**
   * Visit annotation.
   *
   * @param element
   *          the element
   * @return true, if visit annotation
   */
  @Override
  public boolean visitTextNode(TextNode2 element) {
    // Get size
    int size = element.getSize();

    // Add to total
    textCounter.addToTotal(size);

    // Send data to table
    if (inTable) {
      // Hand text node size to table info
      if (cellInfo != null) {
        cellInfo.addBytes(size);
      }
    }

    return true;
  }

  /**
   * Checks for shadow properties.
   *
   * @param spacer
   *          the spacer
   * @return true, if succeeds
   */
  private boolean hasShadowProperties(ImageContainer spacer) {

    ViewSource styleSheetObject = spacer.getStyleSheet();

    if (styleSheetObject == null) {
      return false;
    }

    return com.amazon.style.YjStyleUtils.hasAnyKey(styleSheetObject, shadowProperties);
  }

  /**
   * Mark shadow properties.
   *
   * @param spacer
   *          the spacer
   */
  private void markShadowProperties(ImageContainer spacer) {
    if (hasShadowProperties(spacer)) {
      tableInfo.addFeature(TableFeature.HAS_SHADOWS_SIZINGBOUNDS_OUTLINE_PROPERTIES);
    }
  }

  /**
   * Checks whether the element's style has a background image.
   *
   * @param element
   *          the element
   * @return true, if a background image is set
   */
  private boolean getCellWidth(Container2 element) {
    ViewSource sheet = element.getStyleSheet();

    if (sheet == null) {
      return false;
    }

    if (sheet.getDescriptor().hasProperty(PropertyKey.BACKGROUND_IMAGE)) {
      return true;
    }

    return false;
  }

  /**
   * Records a background image of the element on the current table.
   *
   * @param element
   *          the element
   */
  private void getCellWidthFromStyle(Container2 element) {
    if (tableInfo != null) {
      if (getCellWidth(element)) {
        tableInfo.addFeature(TableFeature.HAS_BACKGROUND_IMAGE);
      }
    }
  }

  /**
   * Log diagnostic output for table information.
   *
   * @param tableInfo
   *          the table info
   */
  private void logTableInfo(TableContext tableInfo) {
    logger.info(MessageCode.YJ_TABLE_SEMANTIC_ANALYZER_INFO,
                "Row Count = " + tableInfo.getColumnCount());
    logger.info(MessageCode.YJ_TABLE_SEMANTIC_ANALYZER_INFO,
                "Column Count = " + tableInfo.getRowCount());
    logger.info(MessageCode.YJ_TABLE_SEMANTIC_ANALYZER_INFO,
                "Link Count = " + tableInfo.getStartOffset());
    logger.info(MessageCode.YJ_TABLE_SEMANTIC_ANALYZER_INFO,
                "Has Links = " + tableInfo.hasFeature(TableFeature.HAS_LINKS));
    logger.info(
                MessageCode.YJ_TABLE_SEMANTIC_ANALYZER_INFO,
                "Has Border = " + tableInfo.hasFeature(TableFeature.HAS_BORDER));
    logger.info(MessageCode.YJ_TABLE_SEMANTIC_ANALYZER_INFO,
                "Has Caption = "
                + tableInfo.hasFeature(TableFeature.HAS_TABLE_CAPTION_CONTAINER));
    logger.info(MessageCode.YJ_TABLE_SEMANTIC_ANALYZER_INFO,
                "Has Footer = " + tableInfo.hasFeature(TableFeature.HAS_FOOTER));
    logger.info(MessageCode.YJ_TABLE_SEMANTIC_ANALYZER_INFO,
                "Has Header = " + tableInfo.hasFeature(TableFeature.HAS_HEADER));
    logger.info(MessageCode.YJ_TABLE_SEMANTIC_ANALYZER_INFO,
                "Has Nested Table = "
                + tableInfo.hasFeature(TableFeature.HAS_NESTED_TABLE));
    logger.info(MessageCode.YJ_TABLE_SEMANTIC_ANALYZER_INFO,
                "Has Data table specific attributes = "
                + tableInfo.hasFeature(TableFeature.HAS_DATA_TABLE_ATTRIBUTES));
    logger.info(MessageCode.YJ_TABLE_SEMANTIC_ANALYZER_INFO,
                    "Large Layout Table = "
                    + tableInfo.hasFeature(TableFeature.LARGE_LAYOUT_TABLE));    
    logger.info(MessageCode.YJ_TABLE_SEMANTIC_ANALYZER_INFO,
                    "Potential TOC = "
                    + tableInfo.hasFeature(TableFeature.POTENTIAL_TOC));    
    logger.info(MessageCode.YJ_TABLE_SEMANTIC_ANALYZER_INFO,
                    "Two Column Border Content = "
                    + tableInfo.hasFeature(TableFeature.SMALL_TABLE));    
    logger.info(MessageCode.YJ_TABLE_SEMANTIC_ANALYZER_INFO,
                    "Long Table = "
                    + tableInfo.hasFeature(TableFeature.LONG_TABLE));    
    logger.info(MessageCode.YJ_TABLE_SEMANTIC_ANALYZER_INFO,
                    "Wide Table = "
                    + tableInfo.hasFeature(TableFeature.WIDE_TABLE));    
    logger.info(MessageCode.YJ_TABLE_SEMANTIC_ANALYZER_INFO,
                    "Large Table = "
                    + tableInfo.hasFeature(TableFeature.LARGE_TABLE));    
    logger.info(MessageCode.YJ_TABLE_SEMANTIC_ANALYZER_INFO,
                    "Empty Table = "
                    + tableInfo.hasFeature(TableFeature.EMPTY_TABLE));    
    
    logger.info(MessageCode.YJ_TABLE_SEMANTIC_ANALYZER_INFO,
                    "Is continuous data Table = "
                    + tableInfo.hasFeature(TableFeature.IS_CONTINUOUS_DATA_TABLE));    
    
    logger.info(MessageCode.YJ_TABLE_SEMANTIC_ANALYZER_INFO,
                    "Type Of Table = "
                    + tableInfo.getTableType().getValue());   
    
    logger.info(MessageCode.YJ_TABLE_SEMANTIC_ANALYZER_INFO,
                    "Mixed Layout Table = "
                    + tableInfo.isPaginated());    
    
    logger.info(MessageCode.YJ_TABLE_SEMANTIC_ANALYZER_INFO,
                    "Mixed Layout Table Cell = "
                    + tableInfo.isScrollable());
  }

  /**
   * Returns true if a table was identified as a data table.
   *
   * @return whether a data table was found
   */
  public boolean hasDataTable() {
    return dataTableFound;
  }

  /**
   * Returns set of occurrences of layout tables.
   *
   * @return the layout tables
   */
  public Set<ItemHolder> getLayoutTables() {
    return layoutTables;
  }

  /**
   * Returns set of occurrences of data tables.
   *
   * @return the data tables
   */
  public Set<ItemHolder> getDataTables() {
    return dataTables;
  }

  /**
   * Checks whether a column has only visited cells, at least one of them
   * with padding.
   *
   * @param tableContext
   *          the table
   * @return true, if such a column exists
   */
  private boolean hasEmptyColumnWithPadding(TableContext tableContext) {
    for (com.amazon.yj.rules.results.ResultCollector columnContext : tableContext.getColumns()) {
      boolean isEmpty = true;
      boolean hasPadding = false;
      for (com.amazon.yj.rules.stats.NodeStats nodeStat : columnContext.getItems()) {
        if (!nodeStat.isVisited()) {
          isEmpty = false;
          break;
        }

        if (nodeStat.isClosed()) {
          hasPadding = true;
        }
      }

      if(isEmpty && hasPadding) {
        return true;
      }
    }

    return false;
  }

  /**
   * Counts the columns of a row, including column spans.
   *
   * @param children
   *          the cells of the row
   * @return the column count
   */
  private long countColumnSpan(List<Container2> children) {
    long foundColumns = 0;

    // Look through the cells for the expected row width
    for (Container2 element : children) {
      // We found a column, so track it
      foundColumns++;

      // Get the style sheet for this element
      ViewSource sheet = element.getStyleSheet();

      // Ensure we have characteristics to analyze
      if (sheet == null) {
        continue;
      }

      // Get any column span from the style
      PropertyValue2 colSpan =
              sheet.getDescriptor().getProperty(PropertyKey.TABLE_COLUMN_SPAN);

      // Ensure we have a column span value
      if (colSpan == null) {
        continue;
      }

      // Add the column span to the found columns, but take off 1 as the
      // current cell will be counted
      foundColumns += colSpan.getLong() - 1;
    }

    return foundColumns;
  }

  /**
   * Count the links in a row.
   *
   * @param children
   *          The list of elements to analyze
   * @return The number of link elements in the list
   */
  private long countLinks(List<Container2> children) {
    long count = 0L;

    for (Container2 element : children) {
      if (ContentKind.CONTENT.equals(element.getContainerId())) {
        TextHolder text = (TextHolder)element;
        List<ViewState> events = text.getViewStates();

        if (events.size() == 0) {
          continue;
        }

        Iterator<ViewState> ks = events.iterator();

        while (ks.hasNext()) {
          ViewState styleEvent = ks.next();
          if (styleEvent.getAnchor() != null) {
            count++;
          }
        }
      }
    }

    return count;
  }
}
