/*
 * Holds the shared state of one deserialization run: the native library, both document models, the
 * target model's two factories, and lookup maps that the deserializers fill as they create
 * fragments, resources, anchors, view sources and nodes. Each map starts empty and is returned
 * live, so a deserializer that puts an object and a later one that reads it by id see the same
 * map. Fragments are kept twice, keyed by page and by page id, and only putFragment keeps those
 * two maps in step.
 */
package com.amazon.sdk.deserializer;

import com.amazon.kaf.jni.adapters.NativeLibrary;
import com.amazon.kaf.kfx.KafRegistry;
import com.amazon.kaf.kfx.KfxProperty;
import com.amazon.kaf.kfx.Page;
import com.amazon.reflow.layout.ContentNode;
import com.amazon.reflow.layout.DocumentModel;
import com.amazon.book.factory.BookFactory;
import com.amazon.book.factory.ValueFactory;
import com.amazon.document.model.anchor.Anchor;
import com.amazon.B.d.e.elements.Container2;
import com.amazon.content.resource.Resource;
import com.amazon.book.document.model.view.ViewSource;
import com.amazon.sdk.serdes.reader.model.ContentBinding;
import com.amazon.f.stylecache.StyleCacheManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Deserialization Context holds
 * <ul>
 * <li> created Fragments </li>
 * <li> created Resources </li>
 * <li> created Anchors </li>
 * <li> created ViewSources </li>
 * <li> created Nodes </li>
 * </ul>
 */
public class DeserializationContext {

    private final NativeLibrary nativeLibrary;
    private final DocumentModel document;
    private final BookFactory bookFactory;
    private final ValueFactory valueFactory;
    private final com.amazon.kaf.kfx.DocumentModel yjBook;
    /**
     * Fragments keyed by their page; putFragment also files each entry under the page id in
     * fragmentsById.
     */
    private final Map<Page, Container2> fragments;
    private final Map<Long, Container2> fragmentsById;
    private final Map<Long, Resource> resources;
    private final Map<Long, Anchor> anchors;
    private final Map<Long, ViewSource> viewSources;
    private final Map<Long, ContentNode> nodes;
    /**
     * Set of content bindings, returned live by getPendingFeatures for callers to add to and
     * drain.
     */
    private final Set<ContentBinding> pendingFeatures;
    private final StyleCacheManager styleCacheManager;
    /**
     * Own copy of the categories passed in, or an empty list when none were given.
     */
    private final List<String> categories;
    private final List<Page> readingOrders;

    public DeserializationContext(NativeLibrary nativeLibrary, com.amazon.kaf.kfx.DocumentModel yjBook, DocumentModel document) {
        this(nativeLibrary, yjBook, document, null);
    }

    public DeserializationContext(NativeLibrary nativeLibrary, com.amazon.kaf.kfx.DocumentModel yjBook, DocumentModel document, List<String> categories) {
        this.nativeLibrary = nativeLibrary;
        this.yjBook = yjBook;
        this.document = document;
        // Both factories are fetched once from the target model, so every deserializer sharing
        // this context builds objects through the same factory instances.
        this.bookFactory = document.getModelFactory();
        this.valueFactory = document.getValueFactory();

        this.fragments = new HashMap<>();
        this.fragmentsById = new HashMap<>();
        this.resources = new HashMap<>();
        this.anchors = new HashMap<>();
        this.viewSources = new HashMap<>();
        this.pendingFeatures = new HashSet<>();
        this.nodes = new HashMap<>();
        // A new cache manager per context, so nothing cached in one run carries over to the next.
        this.styleCacheManager = new StyleCacheManager();
        this.categories = new ArrayList<>();
        this.readingOrders = new ArrayList<>();
        // A null categories argument, as passed by the three-argument constructor, leaves the list
        // empty rather than null.
        if (categories != null) {
            this.categories.addAll(categories);
        }
    }

    public StyleCacheManager getMetadataRegistry() {
        return styleCacheManager;
    }

    public List<String> getCategories() {
        return categories;
    }

    public Set<ContentBinding> getPendingFeatures() {
        return pendingFeatures;
    }

    public BookFactory getDocumentDataFactory() {
        return bookFactory;
    }

    public ValueFactory getDocumentData() {
        return valueFactory;
    }

    public NativeLibrary getSdkInstance() {
        return nativeLibrary;
    }

    public com.amazon.kaf.kfx.DocumentModel getYjBook() {
        return yjBook;
    }

    public DocumentModel getSdk() {
        return document;
    }

    /**
     * @return Map of YJ Fragment identifier pairs and YJ Fragments, created in deserialization
     */
    public Map<Page, Container2> getFragments() {
        // The live map is returned, so putting into it directly updates only the page-keyed map
        // and leaves getFragmentById unaware of the entry.
        return fragments;
    }

    public void putFragment(Page page, Container2 container) {
        // Writes both maps with the same container; for a page whose getId() is 42,
        // getFragmentById(42) then returns that container.
        fragments.put(page, container);
        fragmentsById.put(page.getId(), container);
    }

    /**
     * @return Map of Fragment IDs and SDK Resources, created in deserialization
     */
    public Map<Long, Resource> getResources() {
        return resources;
    }

    public void putResource(long id, Resource resource) {
        // A second put with the same id replaces the earlier resource; the same holds for anchors,
        // view sources and nodes.
        resources.put(id, resource);
    }

    /**
     * @return Map of Fragment IDs and SDK Anchors, created in deserialization
     */
    public Map<Long, Anchor> getAnchors() {
        return anchors;
    }

    public void putAnchor(Long id, Anchor anchor) {
        anchors.put(id, anchor);
    }

    /**
     * @return Map of content fragment IDs and view sources
     */
    public Map<Long, ViewSource> getViewSources() {
        return viewSources;
    }

    public void putViewSource(long id, ViewSource viewSource) {
        viewSources.put(id, viewSource);
    }

    /**
     * @return Kaf Registry for key
     */
    public KafRegistry lookupProperty(KfxProperty property) {
        // Delegates to the book's property factory, so the registry returned is whatever that
        // factory maps the property to.
        return yjBook.getBackup().forProperty(property);
    }

    public void putNode(long id, ContentNode node) {
        nodes.put(id, node);
    }

    public ContentNode getNode(long id) {
        // Returns null when no node was stored under the id.
        return nodes.get(id);
    }

    public Container2 getFragmentById(long fragmentId) {
        // Returns null for an id that no putFragment call has recorded.
        return fragmentsById.get(fragmentId);
    }

    public List<Page> getReadingOrders() {
        return readingOrders;
    }
}
