package com.amazon.table;

import com.amazon.ion.IonStruct;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;

/**
 * Represent a table with metadata.
 *
 * This class contains virtual layout grid representation.
 */
public class TableModel {

    /** Position ID of this table. */
    private long positionId;

    /** Maximum position ID. */
    private long maxPid;

    private int tocLevel;

    /** Hash of content of this table. */
    private long contentHash;

    /** Number of rows in this table. */
    private int rowCount;

    /** Number of columns in this table. */
    private int columnCount;

    /** The classification of this table. */
    private TableType tableType;

    /** The versions assigned to this table. */
    private List<TableVersion> tableVersions;

    /** Rows of this table. */
    private List<CellStyle> rows;

    /** Columns of this table. */
    private List<TableRow> columns;

    /** The flags assigned to this table. */
    private Set<TableFlag> flags;

    /** All cells in this table. */
    private Set<ContentItem> cells;

    /** Map which collects layout grid of this table. */
    Map<Entry<Integer, Integer>, ContentItem> cellMap;

    /** The original table document. */
    private final IonStruct document;

    /**
     * Creates a new representation of Table with styled cells.
     *
     * @param document The original table structure.
     */
    public TableModel(final IonStruct document) {
        // The layout grid is filled later through putCell; until then every lookup misses.
        this.document = document;
        // Position IDs start at -1 so a table never loaded from the cache can be told apart from a
        // real ID of zero.
        positionId = -1;
        maxPid = -1;
        tocLevel = 0;
        contentHash = 0;
        rowCount = 0;
        columnCount = 0;
        columns = new ArrayList<>();
        rows = new ArrayList<>();
        flags = new HashSet<>();
        // Stays null until classification runs, so callers must not read the type before
        // processing.
        tableType = null;
        tableVersions = new ArrayList<>();
        cellMap = new HashMap<>();
    }

    /**
     * Returns the same struct passed in, which later steps read and the hash is computed from.
     */
    public IonStruct getDocument() { return document; }

    public void setPositionId(long positionId) { this.positionId = positionId; }

    public void setMaxPid(long maxPid) {
        this.maxPid = maxPid;
    }

    public void setTocLevel(int tocLevel) {
        this.tocLevel = tocLevel;
    }

    public void setRowCount(int rowCount) {
        this.rowCount = rowCount;
    }

    public void setColumnCount(int columnCount) {
        this.columnCount = columnCount;
    }

    public void setContentHash(long contentHash) {
        this.contentHash = contentHash;
    }

    public void addRow(CellStyle row) {
        rows.add(row);
    }

    /**
     * A spanning cell is stored under every grid position it covers, so one ContentItem can appear
     * under several keys.
     */
    public void putCell(Entry<Integer, Integer> position,
        ContentItem cellState) {
        cellMap.put(position, cellState);
    }

    public void addColumn(TableRow column) {
        columns.add(column);
    }

    /**
     * Keys compare by row and column values, so any Entry with equal numbers finds the cell.
     */
    public boolean hasCell(Entry<Integer, Integer> position) {
        return cellMap.containsKey(position);
    }

    public ContentItem getCell(Entry<Integer, Integer> position) {
        return cellMap.get(position);
    }

    public List<CellStyle> getRows() {
        return this.rows;
    }

    public int getRowCount() {
        return this.rowCount;
    }

    public int getColumnCount() {
        return this.columnCount;
    }

    public int getTocLevel() {
        return this.tocLevel;
    }

    public long getPositionId() {
        return this.positionId;
    }

    public long getMaxPid() {
        return this.maxPid;
    }

    public long getContentHash() {
        return this.contentHash;
    }

    public List<TableRow> getColumns() {
        return this.columns;
    }

    /**
     * Returns null for an index past the last column instead of throwing; a negative index still
     * throws.
     */
    public TableRow getColumn(int column) {
        if (this.columns.size() <= column) {
            return null;
        }

        return this.columns.get(column);
    }

    public TableType getTableType() {
        return this.tableType;
    }

    public void setTableType(TableType type) {
        this.tableType = type;
    }

    public void addFlag(TableFlag flag) {
        flags.add(flag);
    }

    public boolean hasFlag(TableFlag flag) {
        return flags.contains(flag);
    }

    public Set<TableFlag> getFlags() {
        return this.flags;
    }

    public List<TableVersion> getTableVersions() {
        return this.tableVersions;
    }

    public void addVersion(TableVersion version) {
        this.tableVersions.add(version);
    }

    /**
     * Null until setCells runs at the end of building, so size checks before that fail.
     */
    public Set<ContentItem> getCells() {
        return cells;
    }

    public void setCells(Set<ContentItem> cells) {
        this.cells = cells;
    }
}
