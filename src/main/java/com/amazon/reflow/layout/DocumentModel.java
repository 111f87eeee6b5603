package com.amazon.reflow.layout;

import com.amazon.book.factory.BookFactory;
import com.amazon.book.factory.ValueFactory;
import com.amazon.book.factory.VisitorProvider;
import com.amazon.reflow.layout.drawing.path.PathRegistry;
import com.amazon.book.model.MetadataMap;
import com.amazon.book.model.MetadataStore;
import com.amazon.book.model.NamespacedFeature;
import com.amazon.document.model.anchor.Anchor;
import com.amazon.content.resource.FontDescriptor;
import com.amazon.content.resource.Resource;
import com.amazon.document.model.enums.Direction;
import com.amazon.document.model.enums.WritingMode;
import com.amazon.document.model.value.PropertyMap;

import java.util.List;

/**
 * The DocumentModel represents a document holding its reading orders,
 * resources, anchors, features, properties and settings.
 */
public interface DocumentModel {

    /**
     * Keys for the per-mode settings maps in getSettings.
     */
    enum Mode {
        CONVERSION, DICTIONARY
    }

    /**
     * Returns the model factory.
     * It can be used to create new Container nodes.
     *
     * @return
     */
    public BookFactory getModelFactory();

    /**
     * Returns the properyFactory.
     * It can be used to create new property values.
     *
     * @return
     */
    public ValueFactory getValueFactory();

    /**
     * Returns the node factory.
     *
     * @return
     */
    public VisitorProvider getNodeFactory();

    /**
     * Returns a list of readingOrders contained in the document.
     *
     * @return
     */
    public List<ReadingOrder> getReadingOrders();

    /**
     * Adds a reading order to the document
     *
     * @param aReadingOrder
     */
    public void addReadingOrder(ReadingOrder aReadingOrder);

    /**
     * Removes a reading order from the document
     *
     * @param aReadingOrder
     */
    public void removeReadingOrder(ReadingOrder aReadingOrder);

    /**
     * Returns the document properties object.
     *
     * For books: use this to access global authored attributes such as writing-mode.
     *
     * @return
     */
    public PropertyMap getProperties();

    /**
     * Returns the metadata object for the document
     *
     * @return
     */
    public MetadataStore getMetadataStore();

    /**
     * Returns metadata of the document, such as its language.
     *
     * @return Metadata of the document
     */
    public PropertyMap getMetadata();

    /**
     * Adds a new resource to the document.
     *
     * @param aResource
     */
    public void addFontResource(FontDescriptor aResource);

    /**
     * Removes the resource from the document
     *
     * @param aResource
     */
    public void removeFontResource(FontDescriptor aResource);

    /**
     * Adds a new document feature.
     *
     * @param aBookFeature
     */
    public void addBookFeature(NamespacedFeature aBookFeature);

    /**
     * Returns the list of document features.
     *
     * @return
     */
    public List<NamespacedFeature> getBookFeatures();

    /**
     * Returns the list of resources of the document.
     *
     * @return
     */
    public List<Resource> getResources();

    /**
     * Returns the list of font resources of the document.
     *
     * @return
     */
    public List<FontDescriptor> getFontResources();

    /**
     * Returns all anchors contained in the document.
     *
     * @return
     */
    public List<Anchor> getAnchors();

    /**
     * Returns the settings of the conversion mode.
     *
     * @return
     */
    public MetadataMap getDefaultSettings();

    /**
     * Fetches the settings associated with a specific mode.
     *
     * @param mode
     * @return
     */
    public MetadataMap getSettings(Mode mode);

    /**
     * Returns the path registry of the document.
     *
     * @return
     */
    public PathRegistry getKvgContainer();

    /**
     * Returns the Writing Mode used by the Document.
     *
     * @return WritingMode
     */
    public WritingMode getDirectionWritingMode();

    /**
     * Returns the Direction used by the Document.
     *
     * @return Direction
     */
    public Direction getDirection();

    /**
     * Set to compact or to normal line spacing.
     *
     * @param aUseCompact
     */
    public void setCompactMode(final boolean aUseCompact);

    /**
     * Returns whether the document is in compact line spacing mode.
     *
     * @return
     */
    public boolean isCompactMode();

    /**
     * Marks the document as a custom (fixed) layout book or not.
     *
     * @param aCustomLayout
     */
    public void setCustomLayout(final boolean aCustomLayout);

    /**
     * Returns a PropertyMap containing the following elements
     *
     * - Language
     * - Font Size
     * - Default Font
     * - Line Height based on language and mode
     * - Fill color
     * - Text Color
     *
     * The values are rebuilt when the language or the writing mode changes.
     */
    public PropertyMap getCurrentProperties();

}
