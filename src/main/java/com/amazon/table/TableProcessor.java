package com.amazon.table;

import com.amazon.validation4.ValidationRule;
import com.amazon.conversion.NodeCollector;
import com.amazon.validation.ValidationContext;
import com.amazon.ion.IonStruct;
import com.amazon.ion.IonSymbol;
import com.amazon.ion.IonValue;
import com.amazon.ion.IonInt;
import com.amazon.ion.IonList;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Mutates table model and processes table features.
 *
 * This processor captures table metadata.
 */
public class TableProcessor {

    @lombok.Generated
    private static final Logger LOGGER = LogManager.getLogger(
        TableProcessor.class);

    /** Hash handler. */
    private static final NodeCollector hasher = new NodeCollector();

    /** Table. */
    private TableModel table;

    private ValidationContext resolver;

    private ValidationRule context;

    /**
     * Creates a new processor for the given table.
     *
     * @param table Table to process.
     */
    TableProcessor(final TableModel table, final ValidationContext resolver, ValidationRule context) {
        this.table = table;
        this.context = context;
        this.resolver = resolver;
    }

    /**
     * Order matters: size detection reads the cells set by the builder, and classification reads
     * HAS_TOC_PATTERN, which must already be set.
     */
    public void process() {
        loadPositionIds();
        buildLayout();
        resolveStructure();
        detectSize();
        resolveFeatures();
        classifyTable();
    }

    private void loadPositionIds() {
        final IonStruct document = table.getDocument();

        // Reads the shared cache for this context; missing entries for the map, max_pid or this
        // table's id cause a ClassCastException or NullPointerException here.
        IonStruct cache = resolver.getCache(context);
        IonStruct positionIDMap = (IonStruct) cache.b("position_id_map");
        IonInt maxIdIon = (IonInt) cache.b("max_pid");

        final IonInt idIon = (IonInt) document.b("id");

        // Position IDs are keyed by the table's numeric id rendered as a decimal string, for
        // example id 42 looks up "42".
        IonInt positionIdIon =
            (IonInt) positionIDMap.b(Integer.toString(idIon.a()));

        // The content hash is the number of characters of text in the whole table struct.
        long hash = hasher.computeHash(document);
        table.setMaxPid((long) maxIdIon.a());
        table.setPositionId((long) positionIdIon.a());
        table.setContentHash(hash);
    }

    private void buildLayout() {
        TocPatternDetector layoutProcessor = new TocPatternDetector(table, resolver, context);
        layoutProcessor.detectTocPattern();
    }

    private void classifyTable() {
        // A missing toc_count entry counts as zero, so no table is then marked as a potential
        // contents table.
        int tocCount = 0;
        final IonValue tocCountIon = resolver.getCache(context).b("toc_count");

        if (tocCountIon != null) {
            tocCount = ((IonInt) tocCountIon).a();
        }

        // Only when exactly one table in the cache has the contents pattern is it promoted to
        // POTENTIAL_TOC.
        if (tocCount == 1 && table.hasFlag(TableFlag.HAS_TOC_PATTERN)) {
            table.addFlag(TableFlag.POTENTIAL_TOC);
        }

        final IonStruct document = table.getDocument();
        final IonValue tableFeaturesIon = document.b("yj.table_features");
        // Without a feature list every table is treated as a layout table.
        if (tableFeaturesIon == null) {
            table.setTableType(TableType.LAYOUT_TABLE);
            return;
        }

        boolean isPanZoomPresent = false;

        final IonList tableFeaturesIonList = (IonList) tableFeaturesIon;
        // Each feature entry is cast to a string node; a non-string entry throws here.
        for (IonValue tableFeatureIon : tableFeaturesIonList) {
            IonSymbol tableFeatureIonString = (IonSymbol) tableFeatureIon;
            if (tableFeatureIonString.a().equals("pan_zoom")) {
                isPanZoomPresent = true;
                break;
            }
        }

        // A single pan_zoom feature is enough to make the table a data table.
        if (isPanZoomPresent == true) {
            table.setTableType(TableType.DATA_TABLE);
        } else {
            table.setTableType(TableType.LAYOUT_TABLE);
        }
    }

    private void resolveStructure() {
        SmallTableDetector detector = new SmallTableDetector();
        detector.classify(table);
    }

    private void detectSize(){
        // Create an instance of TableSizeClassifier
        TableSizeClassifier sizeClassifier = new TableSizeClassifier();

        // instance of NodeCollector
        NodeCollector checker = new NodeCollector();

        // The character count of the document is passed to the size classifier.
        long id = checker.computeHash(table.getDocument());

        // Classify the table size and get the appropriate TableFlag
        TableFlag sizeFlag = sizeClassifier.classify(
            table.getRowCount(),
            table.getColumnCount(),
            table.getCells().size(),
            id
        );
        // Only the three oversized flags are logged; the flag is added in every case.
        if (sizeFlag == TableFlag.LARGE_TABLE
            || sizeFlag == TableFlag.WIDE_TABLE
            || sizeFlag == TableFlag.LONG_TABLE) {
                LOGGER.debug("\n" + sizeFlag.toString()
                    + ": kfx_id: "
                    + table.getDocument().b("kfx_id")
                    + "\n\n");
            }
        // Add the classified size flag to the table
        table.addFlag(sizeFlag);

    }

    /** Detects the features in table. */
    private void resolveFeatures() {
        EmptyTableRule rule = new EmptyTableRule();
        rule.apply(table);
    }

    /**
     * Constants used in table processing.
     */
    public final class TableConstants {

        /** Epsilon value.*/
        public static final double EPSILON = 1e-7;

        public static final int ROWSPAN_LIMIT = 3;

        public static final int COLSPAN_LIMIT = 4;

        public static final int BORDER_WIDTH_LIMIT = 3;

        public static final int PADDING_LIMIT = 3;

        /** Predefined value of font weight which can be checked. */
        public static final String FONT_WEIGHT_ULTRA_BOLD = "ultra_bold";

        /** Predefined value of font style which can be checked. */
        public static final String FONT_STYLE_ITALIC = "italic";

        /** Predefined value of ATTR_HEADERS attribute of entity. */
        public static final String ATTR_HEADERS = "headers";

        /** Predefined value of ATTR_SCOPE attribute of entity. */
        public static final String ATTR_SCOPE = "scope";

        /** Predefined value of ATTR_ID attribute of entity. */
        public static final String ATTR_ID = "id";

        /** Predefined value of ATTR_SUMMARY attribute of entity. */
        public static final String ATTR_SUMMARY = "summary";

        /** Predefined value of table entity. */
        public static final String TAG_TABLE = "table";

        /** Predefined value of tableData entity. */
        public static final String TAG_TD = "td";

        /** Predefined value of tableHeader entity. */
        public static final String TAG_TH = "th";

        /**
         * Header, data and layout levels are two-bit values ranked 3, 2 and 1.
         */
        public static final int CELL_TYPE_HEADER_LEVEL = 0b11;

        public static final int CELL_TYPE_DATA_LEVEL = 0b10;

        public static final int CELL_TYPE_LAYOUT_LEVEL = 0b01;

        /** Prevent object creation. */
        private TableConstants() { }

    }
}
