/*
 * Runs one table struct through a fixed pipeline and tags it with versions. analyze wraps the
 * struct in a TableModel. TableBuilder then lays out the cell grid, rows and columns,
 * TableFeatureDetector and TableProcessor add flags and set the table type, and assignVersions
 * maps the type and flags to versions. The model is held in a field, so getTable and getVersion
 * read the result of the latest analyze call and need one to have run first.
 */
package com.amazon.table;

import com.amazon.validation4.ValidationRule;
import com.amazon.conversion.ElementFinder;
import com.amazon.validation.ValidationContext;
import com.amazon.ion.IonStruct;

import java.util.List;

public class TableAnalyzer {

    /** Shared element finder. */
    private static final ElementFinder helper = new ElementFinder();

    /** Shared content inspector. */
    private static ContentInspector builder;

    /** Table. */
    private TableModel table;

    private ValidationContext resolver;

    private ValidationRule context;

    public TableAnalyzer(ValidationContext resolver, ValidationRule context) {
        this.resolver = resolver;
        this.context = context;
        builder = new ContentInspector(this.resolver);
    }

    /**
     * The steps run in this order because each reads what the earlier ones wrote to the shared
     * model: TableProcessor sizes the table from the row, column and cell counts the builder fills
     * in, and sets the table type that assignVersions reads.
     */
    public void analyze(IonStruct document) {
        this.table = new TableModel(document);

        TableBuilder tableBuilder = new TableBuilder(this.table, this.resolver);
        tableBuilder.process();

        TableFeatureDetector featureDetector =
            new TableFeatureDetector(this.table, this.resolver);
        featureDetector.detectFeatures();

        TableProcessor tableProcessor =
            new TableProcessor(this.table, this.resolver, this.context);
        tableProcessor.process();

        assignVersions();
    }

    /**
     * Checks run from V1 up to V8 and each match appends to the list, so the last entry is the
     * highest version matched, and a version such as V2 may be appended more than once.
     */
    private void assignVersions() {
        TableType tableType = table.getTableType();

        if (tableType.equals(TableType.LAYOUT_TABLE)
            || tableType.equals(TableType.DATA_TABLE)) {
            table.addVersion(TableVersion.TABLE_V1);
        }

        if (table.hasFlag(TableFlag.HAS_DOUBLE_BORDER)) {
            table.addVersion(TableVersion.TABLE_V2);
        }

        if (table.hasFlag(TableFlag.HAS_MULTIPLE_COLUMNS_WITH_BORDERS)
            && tableType.equals(TableType.LAYOUT_TABLE)) {
            table.addVersion(TableVersion.TABLE_V2);
        }

        if (table.hasFlag(TableFlag.HAS_EMPTY_COLUMN_WITH_PADDING)
            && tableType.equals(TableType.DATA_TABLE)) {
            table.addVersion(TableVersion.TABLE_V2);
        }

        // A layout table with a border counts as V2 only when it is also flagged as a potential
        // table of contents or as small.
        if (tableType == TableType.LAYOUT_TABLE
            && table.hasFlag(TableFlag.HAS_BORDER)
            && (table.hasFlag(TableFlag.POTENTIAL_TOC)
            || table.hasFlag(TableFlag.SMALL_TABLE))) {

            table.addVersion(TableVersion.TABLE_V2);
        }

        if (table.hasFlag(TableFlag.HAS_ROWSPAN)) {
            table.addVersion(TableVersion.TABLE_V3);
        }

        if (table.hasFlag(TableFlag.HAS_IMAGE)
            && tableType.equals(TableType.DATA_TABLE)) {

            table.addVersion(TableVersion.TABLE_V4);
        }

        if (tableType == TableType.LAYOUT_TABLE
            && table.hasFlag(TableFlag.HAS_BORDER_COLLAPSE_TRUE)) {
            table.addVersion(TableVersion.TABLE_V5);
        }

        if ((table.hasFlag(TableFlag.HAS_BACKGROUND_IMAGE)
            || table.hasFlag(TableFlag.HAS_SHADOWS_SIZINGBOUNDS_OUTLINE_PROPERTIES))
            && tableType.equals(TableType.DATA_TABLE)) {
            table.addVersion(TableVersion.TABLE_V5);
        }

        if (table.getTableType().equals(TableType.DATA_TABLE) &&
            table.hasFlag(TableFlag.MEDIUM_TABLE)) {
            table.addVersion(TableVersion.TABLE_V6);
        }

        if (table.hasFlag(TableFlag.HAS_CAPTION)) {
            table.addVersion(TableVersion.TABLE_V7);
        }

        // Any one of the three size flags is enough for V8 on a data table.
        if (tableType == TableType.DATA_TABLE
            && (table.hasFlag(TableFlag.LARGE_TABLE)
            || table.hasFlag(TableFlag.LONG_TABLE)
            || table.hasFlag(TableFlag.WIDE_TABLE))) {
            table.addVersion(TableVersion.TABLE_V8);
        }

    }

    public TableModel getTable() {
        return this.table;
    }

    /**
     * Reads only the last entry of the version list; a data table with a double border gets V1
     * then V2, so this returns 2.
     */
    public int getVersion() {
        // Returned unchanged when no version was assigned, or when the last one has no case below.
        int version = Integer.MAX_VALUE;
        List<TableVersion> tableVersions = this.table.getTableVersions();

        if (!tableVersions.isEmpty()) {
            TableVersion latestVersion =
                tableVersions.get(tableVersions.size() - 1);

            if (latestVersion == TableVersion.TABLE_V1) {
                version = 1;
            } else if (latestVersion == TableVersion.TABLE_V2) {
                version = 2;
            } else if (latestVersion == TableVersion.TABLE_V3) {
                version = 3;
            } else if (latestVersion == TableVersion.TABLE_V4) {
                version = 4;
            } else if (latestVersion == TableVersion.TABLE_V5) {
                version = 5;
            } else if (latestVersion == TableVersion.TABLE_V6) {
                version = 6;
            } else if (latestVersion == TableVersion.TABLE_V7) {
                version = 7;
            } else if (latestVersion == TableVersion.TABLE_V8) {
                version = 8;
            }

        }

        return version;
    }
}
