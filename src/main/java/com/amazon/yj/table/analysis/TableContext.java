package com.amazon.yj.table.analysis;

import com.amazon.adapter.activity.task.ActivityContext;
import com.amazon.aa.table.TableStrategy;
import com.amazon.reflow.layout.DocumentModel;
import com.amazon.B.d.e.elements.ItemHolder;
import com.amazon.yj.constants.enums.TableFeature;
import com.amazon.yj.constants.enums.TableKind;
import com.amazon.yj.constants.enums.TableVersion;
import com.amazon.yj.rules.results.ResultCollector;
import com.amazon.yj.b.b.state.ItemTracker;

import lombok.Generated;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * This class works as a storing node for essential information about table
 * analysis and is the context that all rules work against. It collects the
 * shared data and exposes the methods to be able to store and retrieve the
 * table analysis data.
 */
public class TableContext {
	
	private final ItemHolder domNode;
	private final ActivityContext adapter;

	private long timestampMillis;

	private boolean paginated = false;

	private boolean scrollable = false;

	private int columnCount;
	private int rowCount;
	private long startOffset;
	private TableKind tableType;
	private final List<TableVersion> attributes;

	private final List<ItemTracker> rows;
	private final List<ResultCollector> columns;
	private final Set<TableFeature> features;

	private final DocumentModel document;

	// dimensions
	private long coveredArea;
	private long pageArea;
	private long reservedCells;
	private Tally tocCounter;

	private TableStrategy scoreEntry;


	public TableContext(ItemHolder domNode, ActivityContext adapter,	DocumentModel document) {
		
		this.domNode = domNode;
		columnCount = 0;
		rowCount = 0;

		timestampMillis = 0;
		startOffset = 0;

		// dynamically allocated expanding rows
		rows = new ArrayList<ItemTracker>();

		columns = new ArrayList<ResultCollector>();

		features = new HashSet<TableFeature>();

		tableType = null;

		// dimension areas start at -1
		setCoveredArea(-1);
		setPageArea(-1);
		reservedCells = 0;

		// toc counter is set later
		tocCounter = null;

		attributes = new ArrayList<TableVersion>();
		this.adapter = adapter;
		this.document = document;
		scoreEntry = null;
	}

	public ItemHolder getDomNode() {
		return domNode;
	}

	public DocumentModel getDocument() {
		return document;
	}

	public ActivityContext getAdapter() {
		return adapter;
	}

	// set number of column;
	public void setColumnCount(int columnCount) {
		this.columnCount = columnCount;
	}

	// set number of rows;
	public void setRowCount(int rowCount) {
		this.rowCount = rowCount;
	}

	// set number of cells;
	public void setReservedCells(long cellCount) {
		this.reservedCells = cellCount;
	}

	public void addRow(ItemTracker itemCollector) {
		rows.add(itemCollector);
	}

	public List<ItemTracker> getRowList() {
		return rows;
	}

	public int getColumnCount() {
		return columnCount;
	}

	public int getRowCount() {
		return rowCount;
	}

	public long getReservedCells() {
		return reservedCells;
	}

	public long getEffectiveCellCount() {
		long result = columnCount * rowCount;
		result = result - reservedCells > 0 ? result - reservedCells : result;
		return result;
	}

	public List<ItemTracker> getRows() {
		return rows;
	}

	public List<ResultCollector> getColumns() {
		return columns;
	}

	public long getStartOffset() {
		return startOffset;
	}

	public void setStartOffset(long start_offset) {
		this.startOffset = start_offset;
	}

	public TableKind getTableType() {
		return tableType;
	}

	public void setTableType(TableKind tableType) {
		this.tableType = tableType;
	}
	
	public TableStrategy getScoreEntry() {
		return scoreEntry;
	}

	public void setScoreEntry(TableStrategy scoreEntry) {
		this.scoreEntry = scoreEntry;
	}

	public void addFeature(TableFeature feature) {
		features.add(feature);
	}

	public boolean hasFeature(TableFeature feature) {
		return features.contains(feature);
	}

	public ResultCollector getColumn(int index) {
		if ((index > 0) && (index <= columns.size())) {
			return columns.get(index - 1);
		}
		return null;

	}

	public Set<TableFeature> getFeatures() {
		return features;
	}

	public long getCoveredArea() {
		return coveredArea;
	}


	public void setCoveredArea(long coveredArea) {
		this.coveredArea = coveredArea;
	}

	public long getPageArea() {
		return pageArea;
	}

	public void setPageArea(long pageArea) {
		this.pageArea = pageArea;
	}

	public Tally getTocCounter() {
		return tocCounter;
	}

	public void setTocCounter(Tally tocCounter) {
		this.tocCounter = tocCounter;
	}

	public List<TableVersion> getAttributes() {
		return attributes;
	}

	public void addAttribute(TableVersion attribute) {
		attributes.add(attribute);
	}

	@Generated
	public long getTimestampMillis() {
		return timestampMillis;
	}

	/**
	 * Will be used in multiple rules to apply additional analysis on longer
	 * tables
	 * */
	@Generated
	public void setTimestampMillis(long timestampMillis) {
		this.timestampMillis = timestampMillis;
	}

	@Generated
	public boolean isPaginated() {
		return paginated;
	}

	@Generated
	public void setPaginated(boolean paginated) {
		this.paginated = paginated;
	}

	@Generated
	public boolean isScrollable() {
		return scrollable;
	}

	@Generated
	public void setScrollable(boolean scrollable) {
		this.scrollable = scrollable;
	}

}
