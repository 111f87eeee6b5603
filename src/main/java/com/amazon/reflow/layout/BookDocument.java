/*
 * Holds a book's content (reading orders, media and font resources, anchors, features and the path
 * registry) together with its document properties, metadata and per-mode settings. Content grows
 * through the add methods, and ModelFactoryImpl also calls addAnchor and addResource whenever it
 * creates an anchor or an external resource. getCurrentProperties returns a derived layout map
 * that PropertyFactoryImpl builds from three inputs: the writing mode in getProperties, the
 * language in getMetadata (falling back to "en") and the compact flag. That map is cached. It is
 * rebuilt lazily when the language or the writing mode no longer matches the cached copy, and at
 * once when compact mode flips.
 */
package com.amazon.reflow.layout;

import com.amazon.book.factory.BookFactory;
import com.amazon.book.factory.ValueFactory;
import com.amazon.book.factory.VisitorProvider;
import com.amazon.reflow.layout.drawing.path.PathRegistry;
import com.amazon.reflow.layout.drawing.path.PathRegistryImpl;
import com.amazon.book.model.MetadataMap;
import com.amazon.book.model.MetadataMapImpl;
import com.amazon.book.model.MetadataStore;
import com.amazon.book.model.MetadataStoreImpl;
import com.amazon.book.model.NamespacedFeature;
import com.amazon.document.model.anchor.Anchor;
import com.amazon.content.resource.FontDescriptor;
import com.amazon.content.resource.Resource;
import com.amazon.document.model.enums.Direction;
import com.amazon.document.model.enums.PropertyKey;
import com.amazon.document.model.enums.WritingMode;
import com.amazon.document.model.value.PropertyMap;
import com.amazon.document.model.value.PropertyMapImpl;
import com.amazon.document.model.value.PropertyValue2;

import lombok.NonNull;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The main DocumentModel. Lists keep insertion order and allow duplicates. Sets for fonts and
 * features drop duplicates and have no defined order. Getters for content return read-only views
 * or copies; the maps from getProperties and getMetadata are returned live and can be edited.
 */
public class BookDocument implements DocumentModel {

    // ########################################################################
    // Model and ViewModel
    // ########################################################################

    private final BookFactory modelFactory = new ModelFactoryImpl(this);

    /** Interface for creating properties.  */
    private final ValueFactory propertyFactory;

    /** Interface for creating different view types. */
    private final VisitorProvider nodeFactory;

    // ########################################################################
    // Content
    // ########################################################################

    /** The following is a list of structural objects that make up the DOM. */
    private final List<ReadingOrder> readingOrders = new ArrayList<>();

    /** The resources of the document */
    private final List<Resource> mediaResources;

    /** The font resources of the document */
    private final Set<FontDescriptor> fontResources;

    /** The anchors of the document */
    private final List<Anchor> anchors;

    /** A set of features of this document */
    private final Set<NamespacedFeature> bookFeatures;

    /**
     * Created once in the constructor. getKvgContainer returns this same instance on every call,
     * so all callers share one registry.
     */
    private final PathRegistry kvgContainer;

    // ########################################################################
    // Styles
    // ########################################################################

    /** Document properties such as writing mode and direction */
    private final PropertyMap layoutProperties;

    /** Metadata of the document such as its language */
    private final PropertyMap metadata;

    /** Metadata store of this document */
    private final MetadataStore metadataStore;
    /**
     * Filled lazily by getSettings, which creates one MetadataMap per Mode on first request and
     * keeps it. Later calls for that mode get the same map and see earlier edits.
     */
    private final Map<Mode, MetadataMap> modeSettings;

    /**
     * Drives the choice of line height in refreshProperties. needsRefresh never compares this
     * flag, so setCompactMode has to rebuild the map itself when the value changes.
     */
    private boolean compactMode;

    /** Whether the book has a custom (fixed) layout. */
    private boolean customLayout;

    /** The properties to use for the layout, rebuilt when the language
     *  or the writing mode changes. */
    private PropertyMap currentProperties;


    /**
     * refreshProperties must run last. It reads propertyFactory, layoutProperties and
     * metadata, so it needs them all assigned first. It also makes sure currentProperties
     * is never null for needsRefresh.
     */
    public BookDocument() {
        nodeFactory = new DefaultViewCreator();
        propertyFactory = new PropertyFactoryImpl();
        metadata = new PropertyMapImpl();
        layoutProperties = new PropertyMapImpl();
        metadataStore = new MetadataStoreImpl();
        modeSettings = new HashMap<>();
        anchors = new ArrayList<>();
        bookFeatures = new HashSet<>();
        fontResources = new HashSet<>();
        mediaResources = new ArrayList<>();
        compactMode = false;
        kvgContainer = new PathRegistryImpl();
        refreshProperties();
    }

    // ########################################################################
    // DOM structure
    // ########################################################################

    @Override
    public void addReadingOrder(@NonNull ReadingOrder aReadingOrder) {
        // Duplicates are kept. A reading order added twice appears twice in getReadingOrders.
        this.readingOrders.add(aReadingOrder);
    }

    @Override
    public void removeReadingOrder(@NonNull ReadingOrder aReadingOrder) {
        // List.remove drops only the first equal entry. A reading order added twice needs two
        // removals, and removing one that is absent does nothing.
        this.readingOrders.remove(aReadingOrder);
    }

    @Override
    public PropertyMap getProperties() {
        // Returns the live map. Writes change getDirectionWritingMode and getDirection
        // immediately, and a new WRITING_MODE makes the next getCurrentProperties call rebuild.
        return this.layoutProperties;
    }

    @Override
    public BookFactory getModelFactory() {
        return this.modelFactory;
    }

    @Override
    public ValueFactory getValueFactory() {
        return this.propertyFactory;
    }

    @Override
    public MetadataStore getMetadataStore() {
        return this.metadataStore;
    }

    @Override
    public PropertyMap getMetadata() {
        // Returns the live map. Setting LANGUAGE here makes the next getCurrentProperties call
        // rebuild with the new language.
        return this.metadata;
    }

    @Override
    public void addFontResource(@NonNull FontDescriptor aResource) {
        // Membership follows FontDescriptor's equals and hashCode, so adding an equal descriptor
        // again leaves a single entry.
        this.fontResources.add(aResource);
    }

    @Override
    public void removeFontResource(@NonNull FontDescriptor aResource) {
        this.fontResources.remove(aResource);
    }

    @Override
    public void addBookFeature(@NonNull NamespacedFeature aBookFeature) {
        bookFeatures.add(aBookFeature);
    }

    @Override
    public VisitorProvider getNodeFactory() {
        return nodeFactory;
    }

    public void addAnchor(@NonNull Anchor aAnchor) {
        anchors.add(aAnchor);
    }

    public void addResource(@NonNull Resource aResource) {
        mediaResources.add(aResource);
    }

    @Override
    public List<ReadingOrder> getReadingOrders() {
        // Read-only view over the live list. Later adds and removes show through, but callers
        // cannot change the list through it.
        return Collections.unmodifiableList(readingOrders);
    }

    @Override
    public List<Resource> getResources() {
        return Collections.unmodifiableList(mediaResources);
    }

    @Override
    public List<Anchor> getAnchors() {
        return Collections.unmodifiableList(anchors);
    }

    @Override
    public List<NamespacedFeature> getBookFeatures() {
        // Copies the set into a new list before wrapping it. The result is a snapshot in HashSet
        // iteration order and does not reflect later addBookFeature calls.
        return Collections.unmodifiableList(new ArrayList<>(bookFeatures));
    }

    @Override
    public List<FontDescriptor> getFontResources() {
        return Collections.unmodifiableList(new ArrayList<>(fontResources));
    }

    @Override
    public MetadataMap getDefaultSettings() {
        // Returns the same map as getSettings(CONVERSION), creating it on first use.
        return getSettings(DocumentModel.Mode.CONVERSION);
    }

    @Override
    public MetadataMap getSettings(Mode aMode) {
        final MetadataMap returnVal;
        // Only this method puts into modeSettings, and it never stores null, so the containsKey
        // branch always yields a non-null map.
        if (modeSettings.containsKey(aMode)) {
            returnVal = modeSettings.get(aMode);
        } else {
            returnVal = new MetadataMapImpl();
            modeSettings.put(aMode, returnVal);
        }
        return returnVal;
    }

    @Override
    public PathRegistry getKvgContainer() {
        return this.kvgContainer;
    }

    @Override
    public WritingMode getDirectionWritingMode() {
        // A missing WRITING_MODE falls back to HORIZONTAL_TB. A present value is parsed from its
        // string.
        final PropertyValue2 property = getProperties().getProperty(PropertyKey.WRITING_MODE);
        return property == null
            ? WritingMode.HORIZONTAL_TB
            : WritingMode.getWritingModeFromString(property.getString());
    }

    @Override
    public Direction getDirection() {
        // A missing DIRECTION falls back to LEFT_TO_RIGHT. A present value is parsed from its
        // string.
        final PropertyValue2 property = getProperties().getProperty(PropertyKey.DIRECTION);
        return property == null
            ? Direction.LEFT_TO_RIGHT
            : Direction.getDirectionFromString(property.getString());
    }

    @Override
    public void setCompactMode(final boolean aUseCompact) {
        // The comparison must happen before the assignment, or it would always see equal values.
        // For example, false to true triggers a refresh, while true to true does not.
        final boolean needsRefresh = aUseCompact != compactMode;
        this.compactMode = aUseCompact;
        if (needsRefresh) {
            refreshProperties();
        }
    }

    @Override
    public boolean isCompactMode() {
        return compactMode;
    }

    @Override
    public void setCustomLayout(final boolean aCustomLayout) {
        this.customLayout = aCustomLayout;
    }

    @Override
    public PropertyMap getCurrentProperties() {

        // Changes made through getMetadata or getProperties since the last build are picked up
        // here, not at the moment they were written.
        if (needsRefresh()) {
            refreshProperties();
        }

        return currentProperties;
    }

    private boolean needsRefresh() {
        final PropertyMap theCurrentProperties = this.currentProperties;
        // currentProperties always comes from createValueLookup, which always sets WRITING_MODE,
        // so this entry is present.
        final String currentMode = theCurrentProperties.getProperty(PropertyKey.WRITING_MODE).getString();
        final WritingMode currentWritingMode = WritingMode.getWritingModeFromString(currentMode);

        // The old language is read from the cached map's LANGUAGE entry, and the new one from
        // metadata, both through the same "en" fallback. A document with no language therefore
        // compares "en" with "en" and keeps its cache.
        final String oldLang = languageOf(theCurrentProperties);
        final String newLang = languageOf(getMetadata());
        final WritingMode newWritingMode = getDirectionWritingMode();

        // Both values must match to keep the cache. For example, if metadata LANGUAGE changes from
        // "en" to "ja" while the writing mode stays the same, this still returns true.
        if (newLang.equals(oldLang) && newWritingMode.equals(currentWritingMode)) {
            return false;
        }
        return true;
    }

    private void refreshProperties() {
        final WritingMode writingMode = getDirectionWritingMode();

        final String language = languageOf(getMetadata());

        final boolean compact = this.compactMode;
        // Replaces the cached map with a new one rather than editing it, so maps handed out
        // earlier keep their old values.
        this.currentProperties = getValueFactory().createValueLookup(writingMode, language, compact);
    }

    private String languageOf(@NonNull final PropertyMap properties) {
        final PropertyValue2 langValue = properties.getProperty(PropertyKey.LANGUAGE);
        // A missing LANGUAGE resolves to "en". This is used for both the metadata and the cached
        // map, which keeps the comparison in needsRefresh consistent.
        return langValue != null ? langValue.getString() : "en";
    }
}
