package com.amazon.B.document;

import com.amazon.reflow.layout.ContentNode;
import com.amazon.reflow.layout.DocumentFactory;
import com.amazon.reflow.layout.DocumentModel;
import com.amazon.reflow.layout.ReadingOrder;
import com.amazon.reflow.layout.Section;
import com.amazon.book.model.MetadataStore;
import com.amazon.B.d.e.elements.StoryLineHolder2;
import com.amazon.document.model.enums.MetadataType;
import com.amazon.document.model.enums.PropertyKey;
import com.amazon.document.model.enums.UnitType;
import com.amazon.book.factory.BookFactory;
import com.amazon.book.factory.ValueFactory;
import com.amazon.document.model.value.PropertyMap;

import org.apache.commons.lang.math.RandomUtils;

/**
 * Static helpers that build a new book model with the fixed structure the exporter relies on.
 */
public final class BookBuilder {

    /**
     * The default line height in em.
     */
    private static final double LINE_HEIGHT = 1.2;

    /**
     * Utility class, not to be instantiated.
     */
    private BookBuilder() {
    }

    /**
     * Sets up a book and its core structure including default styles, metadata, a reading order and a section.
     * 
     * @return The book
     */
    public static DocumentModel createBook() {
        DocumentModel dm = DocumentFactory.create();

        BookFactory factory = dm.getModelFactory();
        // The random suffix keeps reading order names apart between books; uniqueness is not
        // checked, so a repeated number gives a repeated name.
        ReadingOrder readingOrder = factory.createManifest("ReadingOrder-" + RandomUtils.nextInt());
        dm.addReadingOrder(readingOrder);
        Section section = factory.createSection("Section-" + RandomUtils.nextInt());
        readingOrder.addSection(section);

        ValueFactory valueFactory = dm.getValueFactory();

        // Styles and metadata are applied after the reading order and section exist, so the
        // returned model is always complete.
        applyDefaultStyles(dm, valueFactory);
        applyMetadata(dm, valueFactory);
        addReflowStyle(dm, factory);
        return dm;
    }

    /**
     * Creates a storyline and adds it to the first section of the first reading order.
     * 
     * @param dm
     *            The document model
     * 
     * @return The Storyline
     */
    public static ContentNode createStoryline(DocumentModel dm) {
        BookFactory factory = dm.getModelFactory();
        StoryLineHolder2 storlineHolder = factory.createReadingOrder();
        ContentNode storyline = factory.createResource("Storyline-" + RandomUtils.nextInt());
        storlineHolder.setStoryLine(storyline);
        // Assumes the model holds at least one reading order with at least one section; otherwise
        // get(0) throws IndexOutOfBoundsException.
        Section mainSection = dm.getReadingOrders().get(0).getSections().get(0);
        mainSection.addContent(factory.createContainer(storlineHolder));
        return storyline;
    }

    /**
     * Sets up the basic set of styles the book requires along with some necessary default items.
     * 
     * @param book
     *            The book
     * @param valueFactory
     *            The value factory
     */
    private static void applyDefaultStyles(DocumentModel book, ValueFactory valueFactory) {
        // The map returned here is used as the book's default style and is changed in place.
        PropertyMap defaultStyle = book.getProperties();
        defaultStyle.setProperty(PropertyKey.DIRECTION, valueFactory.createStringValue("ltr"));
        defaultStyle.setProperty(PropertyKey.SPACING_PERCENT_BASE, valueFactory.createStringValue("width"));
        defaultStyle.setProperty(PropertyKey.WRITING_MODE, valueFactory.createStringValue("horizontal_tb"));
        // The base font size is 1 em, and line height is 1.2 times that; for example, a 10pt font
        // gives 12pt lines.
        defaultStyle.setProperty(PropertyKey.FONT_SIZE, valueFactory.createLongValueWithUnit(1L, UnitType.UNIT_EM));
        defaultStyle.setProperty(PropertyKey.LINE_HEIGHT, valueFactory.createDoubleValueWithUnit(LINE_HEIGHT, UnitType.UNIT_EM));
        defaultStyle.setProperty(PropertyKey.YJ_DICT_TEXT, valueFactory.createStringValue("dictionary"));

        defaultStyle.setProperty(PropertyKey.SOURCE_ATTR_WIDTH, valueFactory.createStringValue("100px"));

        // Checks that the dictionary key is still present right after it was set; the call fails
        // fast if the map drops it.
        if (!defaultStyle.getKeys().contains(PropertyKey.YJ_DICT_TEXT)) {
            throw new AssertionError();
        }
    }

    private static void addReflowStyle(DocumentModel book, BookFactory factory) {
        // Declares the reflow-style feature with version range 1 to 0.
        book.addBookFeature(factory.createFeature("reflow-style", "com.amazon.yjconversion", factory.createRange(1, 0)));
    }

    /**
     * Adds the audit and ebook metadata.
     */
    private static void applyMetadata(DocumentModel dm, ValueFactory valueFactory) {
        MetadataStore mdStore = dm.getMetadataStore();

        // These audit values are fixed strings and do not come from the input.
        mdStore.addProperty(MetadataType.AUDIT, PropertyKey.CREATOR_VERSION, valueFactory.createStringValue("2.15.0"));
        mdStore.addProperty(MetadataType.AUDIT, PropertyKey.FILE_CREATOR, valueFactory.createStringValue("YJConversionTools"));

        mdStore.addProperty(MetadataType.EBOOK, PropertyKey.SELECTION, valueFactory.createStringValue("enabled"));
    }
}
