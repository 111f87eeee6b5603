/*
 * Opens a book through the native library, rejects books whose content features or capability
 * flags are not supported, and rebuilds the book as a reflow document model. loadBookWithOptions
 * drives the whole run: it opens the book, optionally checks compatibility, creates a fresh
 * DeserializationContext and then fills the document in a fixed order of reading orders with their
 * sections and navigation, fonts, document properties, metadata, content features, app data,
 * anchors and activators. The private steps share the opened book, the document and the context
 * through fields, so they work only after that method has opened the book and built the context.
 * The ElementLoader entry point load records the caller's options before delegating.
 */
package com.amazon.sdk.deserializer;

import com.amazon.error.CheckedLoggingException;
import com.amazon.kaf.error.KafException;
import com.amazon.kaf.jni.adapters.NativeLibrary;
import com.amazon.kaf.kfx.Attachments;
import com.amazon.kaf.kfx.DataBlock;
import com.amazon.kaf.kfx.DocumentStore;
import com.amazon.kaf.kfx.FeatureVersion;
import com.amazon.kaf.kfx.KafRegistry;
import com.amazon.kaf.kfx.EmbeddedFontApi;
import com.amazon.kaf.kfx.NavigationProviderApi;
import com.amazon.kaf.kfx.PropertyFactory;
import com.amazon.kaf.kfx.PropertyListApi;
import com.amazon.kaf.kfx.PropertyValueApi;
import com.amazon.kaf.kfx.ReadingOrderApi;
import com.amazon.kaf.kfx.SlotMap;
import com.amazon.kaf.kfx.StyleEnums;
import com.amazon.kaf.kfx.StyleEnums.NamespaceKind;
import com.amazon.kaf.kfx.StyleEnums.NavigationType;
import com.amazon.logging.Logger2;
import com.amazon.logging.MessageLoaderFactory;
import com.amazon.conversion.errors.MessageCode;
import com.amazon.svg.element.ElementLoader;
import com.amazon.kfx.serdes.ContentInfo;
import com.amazon.reflow.layout.DocumentFactory;
import com.amazon.reflow.layout.DocumentModel;
import com.amazon.reflow.layout.ReadingOrder;
import com.amazon.reflow.layout.Section;
import com.amazon.book.factory.BookFactory;
import com.amazon.book.model.MetadataMap;
import com.amazon.book.model.NamespacedFeature;
import com.amazon.document.model.enums.MetadataType;
import com.amazon.document.model.enums.PropertyKey;
import com.amazon.content.resource.FontDescriptor;
import com.amazon.document.model.value.PropertyMap;
import com.amazon.B.document.options.ToggleOptions;
import com.amazon.sdk.serdes.reader.deserializers.ActivatorDeserializer;
import com.amazon.sdk.serdes.reader.deserializers.AnchorDeserializer;
import com.amazon.kfx.serdes.style.StylePropertyLoader;

import java.io.File;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Deserializes an SDK yj book into a DocumentModel
 */
public class SdkBookDeserializer implements ElementLoader {
    /**
     * Null until loadBookWithOptions opens a book; the private steps and hasCapability dereference
     * it.
     */
    private com.amazon.kaf.kfx.DocumentModel yjBook;
    private final DocumentModel document;
    private final NativeLibrary sdkInstance;
    private final BookFactory documentDataFactory;
    /**
     * Set by load and read by loadBookWithOptions; it stays set for later loads on the same
     * instance.
     */
    private ContentInfo currentOptions;
    /**
     * Replaced on every load; null before the first one, which is what both context getters then
     * return.
     */
    private DeserializationContext context;
    private static final Logger2 LOGGER = MessageLoaderFactory.getInstance();
    private final ToggleOptions toggleOptions;

    public SdkBookDeserializer() throws CheckedLoggingException {
        this(new ToggleOptions());
    }

    public SdkBookDeserializer(ToggleOptions toggleOptions) throws CheckedLoggingException {
        try {
            // The native library is obtained once per instance; a link error and a library error
            // are both reported with the same message code.
            sdkInstance = NativeLibrary.getInstance();
        } catch (UnsatisfiedLinkError ex) {
            throw new CheckedLoggingException(MessageCode.KCFUNIFIEDSDKSERDES_COMMON_SDK_INSTANCE_CREATION_FAILURE, ex);
        } catch (KafException kex) {
            throw new CheckedLoggingException(MessageCode.KCFUNIFIEDSDKSERDES_COMMON_SDK_INSTANCE_CREATION_FAILURE, kex);
        }

        try {
            // The document is created once here, so every load on this instance adds into and
            // returns this same model.
            document = DocumentFactory.create();
        } catch (Exception ex) {
            // Only a fixed message is passed on here; the caught exception is not attached.
            throw new CheckedLoggingException(MessageCode.KCFUNIFIEDSDKSERDES_DESERIALIZER_DOCUMENT_FAILURE,
                "Document creation failed");
        }
        this.yjBook = null;
        this.documentDataFactory = document.getModelFactory();
        this.toggleOptions = toggleOptions;
    }

    /**
     * Opens the yj book and loads it with the given storage
     */
    private void registerBook(String bookPath, String libraryName, String libraryPath) throws KafException, CheckedLoggingException {
        // Both a null path and a path without the .yj suffix are rejected before any storage is
        // created.
        if (bookPath == null || !bookPath.endsWith(".yj")) {
            throw new CheckedLoggingException(MessageCode.ERROR_OPENING_YJ, "Error in opening yj");
        } else {
            DataBlock storage = sdkInstance.getStorageFactory().createStorage(libraryPath, libraryName, StyleEnums.StorageBackend.SQLITE);
            // Property keys are reset before the book is opened, the same order
            // loadBookWithOptions uses.
            StylePropertyLoader.resetProperties(PropertyKey.getNamespacedPropertyKeys(), sdkInstance.getBookFactory());
            sdkInstance.getBookFactory().openBook(bookPath).loadWith(storage, true, true);
        }
    }

    /**
     * loads the SDK book.
     *
     * @param bookPath the book path
     * @return SDK DocumentModel
     */
    public DocumentModel loadBook(String bookPath) throws CheckedLoggingException {
        // Loads without skipping null-valued document properties.
        return loadBookWithOptions(bookPath, false);
    }

    public DocumentModel loadBookWithOptions(String bookPath, boolean skipNullProperties) throws CheckedLoggingException {
        if (bookPath == null) {
            // A null path fails before the native library is touched.
            throw new CheckedLoggingException(MessageCode.ERROR_OPENING_YJ, "Error in opening SDK yj");
        } else {
            try {
                // Resets the namespaced property keys on the book factory before each open, so
                // keys from an earlier load are not reused.
                StylePropertyLoader.resetProperties(PropertyKey.getNamespacedPropertyKeys(), sdkInstance.getBookFactory());
                if (bookPath.endsWith(".yj")) {
                    this.yjBook = sdkInstance.getBookFactory().openBook(bookPath);
                } else {
                    // A path without the .yj suffix is read as a file inside a storage directory;
                    // for /data/lib/books/book.db the storage is created with location /data/lib
                    // and name books.
                    File bookPathFile = new File(bookPath);
                    File dbPath = new File(bookPathFile.getParent());
                    DataBlock storage = sdkInstance.getStorageFactory().createStorage(dbPath.getParent(), dbPath.getName(), StyleEnums.StorageBackend.SQLITE);
                    this.yjBook = sdkInstance.getBookFactory().openBookFromStorage(storage);
                }
            } catch (Exception ex) {
                // Any failure while opening is reported under one message code without the cause
                // attached.
                throw new CheckedLoggingException(MessageCode.KCFUNIFIEDSDKSERDES_COMMON_SDK_BOOK_FAILURE);
            }
        }

        // Compatibility is checked only when no content info was given or it reports visible, and
        // the toggle options are active; otherwise the checks are skipped and loading continues.
        boolean validBook = true;
        List<String> tags = null;
        if (currentOptions != null) {
            validBook = currentOptions.isVisible();
            tags = currentOptions.getTags();
        }
        if (validBook) {
            validBook = toggleOptions.isActive();
        }
        if (validBook) {
            checkCompatibility();
        }
        // Tags from the content info become the context's categories; with no content info they
        // are null and the context gets an empty list.
        context = new DeserializationContext(sdkInstance, yjBook, document, tags);
        LOGGER.debug(MessageCode.KCFUNIFIEDSDKSERDES_COMMON_DEBUG, "Deserialization process started");

        // These steps run in this order against the shared context, which is why the context is
        // built just above; deserializeNavigation, called from the reading-order step, reads the
        // book through it.
        deserializeReadingOrders();
        deserializeFontResources();
        deserializeDocumentData(skipNullProperties);
        deserializeBookMetadata();
        deserializeBookFeatures();
        deserializeAppData();

        // Anchors are built and then linked, and activators follow, after all the steps above have
        // run on the same context.
        AnchorDeserializer anchorDeserializer = new AnchorDeserializer(context);
        anchorDeserializer.deserialize();
        try {
            anchorDeserializer.linkAnchors();
        } catch (KafException ex) {
            throw new CheckedLoggingException(MessageCode.KCFUNIFIEDSDKSERDES_DESERIALIZER_ANCHOR_FAILURE, ex);
        }

        new ActivatorDeserializer(context).deserialize();
        LOGGER.debug(MessageCode.KCFUNIFIEDSDKSERDES_DESERIALIZER_DOCUMENT_CREATION_SUCCESS,
            "SDK book to YJDocument deserialization completed successfully");

        return this.document;
    }

    /**
     * Content features are checked before capability flags, so a book failing both is reported for
     * its content feature; library errors from either check become an unsupported-document error.
     */
    private void checkCompatibility() throws CheckedLoggingException {
        try {
            checkContentFeatures();
            checkCapabilities();
        } catch (KafException ex) {
            throw new CheckedLoggingException(MessageCode.KCFUNIFIEDSDKSERDES_DESERIALIZER_DOCUMENT_UNSUPPORTED, ex);
        }
    }

    private void checkCapabilities() throws CheckedLoggingException, KafException {
        // Eight capability flags are tested in turn and the first one set ends the load with an
        // unsupported-document error naming that key.
        if (hasCapability(MetadataType.CAPABILITY, PropertyKey.YJ_FIXED_LAYOUT)) {
            throw new CheckedLoggingException(MessageCode.KCFUNIFIEDSDKSERDES_DESERIALIZER_DOCUMENT_UNSUPPORTED,
                "Error in opening this SDK book due to Capability Metadata :" + PropertyKey.YJ_FIXED_LAYOUT);
        }
        if (hasCapability(MetadataType.CAPABILITY, PropertyKey.YJ_TEXTBOOK)) {
            throw new CheckedLoggingException(MessageCode.KCFUNIFIEDSDKSERDES_DESERIALIZER_DOCUMENT_UNSUPPORTED,
                "Error in opening this SDK book due to Capability Metadata :" + PropertyKey.YJ_TEXTBOOK);
        }
        if (hasCapability(MetadataType.CAPABILITY, PropertyKey.YJ_ILLUSTRATED_LAYOUT)) {
            throw new CheckedLoggingException(MessageCode.KCFUNIFIEDSDKSERDES_DESERIALIZER_DOCUMENT_UNSUPPORTED,
                "Error in opening this SDK book due to Capability Metadata :" + PropertyKey.YJ_ILLUSTRATED_LAYOUT);
        }
        if (hasCapability(MetadataType.CAPABILITY, PropertyKey.YJ_HAS_ANIMATIONS)) {
            throw new CheckedLoggingException(MessageCode.KCFUNIFIEDSDKSERDES_DESERIALIZER_DOCUMENT_UNSUPPORTED,
                "Error in opening this SDK book due to Capability Metadata :" + PropertyKey.YJ_HAS_ANIMATIONS);
        }
        if (hasCapability(MetadataType.CAPABILITY, PropertyKey.YJ_FIXED_MANGA)) {
            throw new CheckedLoggingException(MessageCode.KCFUNIFIEDSDKSERDES_DESERIALIZER_DOCUMENT_UNSUPPORTED,
                "Error in opening this SDK book due to Capability Metadata :" + PropertyKey.YJ_FIXED_MANGA);
        }
        if (hasCapability(MetadataType.CAPABILITY, PropertyKey.YJ_FIXED_COMIC)) {
            throw new CheckedLoggingException(MessageCode.KCFUNIFIEDSDKSERDES_DESERIALIZER_DOCUMENT_UNSUPPORTED,
                "Error in opening this SDK book due to Capability Metadata :" + PropertyKey.YJ_FIXED_COMIC);
        }
        if (hasCapability(MetadataType.CAPABILITY, PropertyKey.YJ_FIXED_CHILDRENS)) {
            throw new CheckedLoggingException(MessageCode.KCFUNIFIEDSDKSERDES_DESERIALIZER_DOCUMENT_UNSUPPORTED,
                "Error in opening this SDK book due to Capability Metadata :" + PropertyKey.YJ_FIXED_CHILDRENS);
        }
        if (hasCapability(MetadataType.CAPABILITY, PropertyKey.YJ_MAGAZINE)) {
            throw new CheckedLoggingException(MessageCode.KCFUNIFIEDSDKSERDES_DESERIALIZER_DOCUMENT_UNSUPPORTED,
                "Error in opening this SDK book due to Capability Metadata :" + PropertyKey.YJ_MAGAZINE);
        }
    }

    /**
     * Reads the feature names listed under the conversion namespace; the book must list
     * reflow-style, and listing any of three named features rejects it.
     */
    private void checkContentFeatures() throws KafException, CheckedLoggingException {
        // Check if content features contain the reflowable content feature
        List<String> features = this.yjBook.getValues("com.amazon.yjconversion");
        if (!features.contains("reflow-style")) {
            // The message names the reflowable-content key even though the test is on the literal
            // reflow-style entry.
            throw new CheckedLoggingException(MessageCode.KCFUNIFIEDSDKSERDES_DESERIALIZER_DOCUMENT_UNSUPPORTED,
                                              "Error in opening this SDK book due to content feature :" + PropertyKey.YJ_REFLOWABLE_CONTENT + "Not present");
        }
        for (String feature : features) {
            if ("yj.illustrated_layout".equals(feature) ||
                    "yj.conditional_structure".equals(feature) ||
                    "yj_non_pdf_fixed_layout".equals(feature)) {
                // The version pair is fetched only to log it, with major shown as the minimum and
                // minor as the maximum, before the book is rejected.
                FeatureVersion values = this.yjBook.findPair("com.amazon.yjconversion", feature);
                int minVersion = (int) values.getMajor();
                int maxVersion = (int) values.getMinor();
                LOGGER.debug(MessageCode.KCFUNIFIEDSDKSERDES_COMMON_DEBUG,
                          "SDK ContentFeature " + feature + " with major " + minVersion + " minor " + maxVersion + " is present in the book");
                throw new CheckedLoggingException(MessageCode.KCFUNIFIEDSDKSERDES_DESERIALIZER_DOCUMENT_UNSUPPORTED,
                                                  "Error in opening this SDK book due to content features :" + feature);
            }
        }
    }

    /**
     * Looks up the key's registry entry by name and reads the child of the given metadata category
     * for it; a missing entry means the capability is absent.
     */
    public boolean hasCapability(MetadataType metadataType, PropertyKey key) throws CheckedLoggingException, KafException {
        KafRegistry ar = this.yjBook.getBackup().forName(key.getName());
        PropertyValueApi categoryMetadata = this.yjBook.getChildOf(metadataType.getValue(), ar);
        if (categoryMetadata == null) {
            return false;
        }
        switch (categoryMetadata.getType()) {
            case kInt:
                // Only an integer value of exactly 1 counts as set; for example 0 or 2 returns
                // false.
                return categoryMetadata.getLongValue() == 1L;
            default:
                // Any non-integer value type is rejected rather than read as false.
                throw new CheckedLoggingException(MessageCode.KCFUNIFIEDSDKSERDES_DESERIALIZER_DOCUMENT_UNSUPPORTED,
                    "Categorized metadata \"" + metadataType.getValue() + "\" has " +
                        "unsupported categorized-value type: " + categoryMetadata.getType() +
                        " for key \"" + key.getName() + "\"");
        }
    }

    /**
     * @return the DeserializationContext
     */
    public DeserializationContext getContext() {
        return context;
    }

    /**
     * Deserialize reading orders
     */
    private void deserializeReadingOrders() throws CheckedLoggingException {
        try {
            // Get reading orders from the yj book
            List<ReadingOrderApi> readingOrders = this.yjBook.getAllNodes();
            // A null list is an error, while an empty list simply adds no reading orders.
            if (readingOrders == null) {
                throw new CheckedLoggingException(MessageCode.KCFUNIFIEDSDKSERDES_DESERIALIZER_READINGORDER_FAILURE,
                    "ReadingOrders does not exist in YJDocument");
            }

            for (ReadingOrderApi apiReadingOrder : readingOrders) {
                // Each reading order keeps the name it has in the book.
                String manifestId = apiReadingOrder.getName();
                LOGGER.debug(MessageCode.KCFUNIFIEDSDKSERDES_COMMON_DEBUG, "Deserialization has started for ReadingOrder: " + manifestId);
                String res = null;
                // Each reading order is created under its name in the book, filled with its
                // sections in the order the section deserializer returns them, given navigation,
                // and only then added to the document.
                ReadingOrder readingOrder = documentDataFactory.createManifest(manifestId);
                // Deserialize sections
                List<Section> sections = this.deserializeReadingOrderContent(apiReadingOrder);
                for (Section section : sections) {
                    readingOrder.addSection(section);
                }
                deserializeNavigation(readingOrder, apiReadingOrder);
                this.document.addReadingOrder(readingOrder);

                LOGGER.debug(MessageCode.KCFUNIFIEDSDKSERDES_COMMON_DEBUG, "Deserialization has finished for ReadingOrder: " + manifestId);
            }
        } catch (CheckedLoggingException ex) {
            // Errors that already carry a message code pass through unchanged; anything else is
            // wrapped as a reading-order failure.
            throw ex;
        } catch (Exception ex) {
            throw new CheckedLoggingException(MessageCode.KCFUNIFIEDSDKSERDES_DESERIALIZER_READINGORDER_FAILURE, ex);
        }
    }

    private void deserializeNavigation(ReadingOrder readingOrder, ReadingOrderApi apiReadingOrder) throws CheckedLoggingException {
        try {
            // Deserialize navigation
            NavigationProviderApi navNodeSet = this.context.getYjBook().getNodeSet();
            NavigationDeserializer navigationDeserializer = new NavigationDeserializer(this.context);
            // Six navigation types are tried; a HashSet has no fixed iteration order, so the order
            // in which bundles are added is not the order listed here.
            Set<NavigationType> navTypes = new HashSet<NavigationType>();
            navTypes.add(NavigationType.Landmarks);
            navTypes.add(NavigationType.PageList);
            navTypes.add(NavigationType.Scrubbers);
            navTypes.add(NavigationType.Thumbnails);
            navTypes.add(NavigationType.TOC);
            navTypes.add(NavigationType.Headings);
            for (NavigationType navigationType : navTypes) {
                if (navNodeSet.contains(navigationType)) {
                    // deserialize navigation
                    readingOrder.addNavigationBundle(navigationDeserializer.deserializeNavigation(navNodeSet.get(navigationType), navigationType));
                }
            }
        } catch (Exception ex) {
            // Every failure, including one that already carries a message code, is wrapped as a
            // navigation failure.
            throw new CheckedLoggingException(MessageCode.KCFUNIFIEDSDKSERDES_DESERIALIZER_NAVIGATION_FAILURE, ex,
                "processing for navigation failed");
        }
    }

    private void deserializeFontResources() throws CheckedLoggingException {
        FontDeserializer fontDeserializer = new FontDeserializer(this.context);
        try {
            // Fonts are loaded first, then each is converted and added to the document in list
            // order.
            List<EmbeddedFontApi> fonts = fontDeserializer.loadFonts();
            for (EmbeddedFontApi font : fonts) {
                LOGGER.debug(MessageCode.KCFUNIFIEDSDKSERDES_COMMON_DEBUG, "YJ font resource creation has started for: " + font.toString());
                FontDescriptor descriptor = fontDeserializer.deserializeFont(font);
                this.document.addFontResource(descriptor);
                LOGGER.debug(MessageCode.KCFUNIFIEDSDKSERDES_COMMON_DEBUG, "YJ font resource creation has finished for: " + font.toString());
            }
        } catch (CheckedLoggingException ex) {
            throw ex;
        } catch (Exception ex) {
            throw new CheckedLoggingException(MessageCode.KCFUNIFIEDSDKSERDES_DESERIALIZER_FONTRESOURCE_FAILURE, ex);
        }
    }

    private void deserializeDocumentData(boolean skipNullProperties) throws CheckedLoggingException {
        try {
            LOGGER.debug(MessageCode.KCFUNIFIEDSDKSERDES_COMMON_DEBUG, "Deserlization of SDK DocumentData has started");
            Attachments attachments = this.yjBook.getSymbolTable().getAttachments();
            PropertyMap map = this.document.getProperties();
            PropertyDeserializer deserializer = new PropertyDeserializer(context);
            List<KafRegistry> keys = attachments.getAttachments();
            // Collects every attachment of the book's symbol table into one new property list,
            // then hands that list to the property deserializer to fill the document's property
            // map.
            PropertyListApi properties = this.yjBook.getBackup().createPropertyList(this.yjBook);
            for (KafRegistry property : keys) {
                try {
                    // With skipNullProperties set, keys whose attachment is null are left out;
                    // otherwise they are added with a null value.
                    if (skipNullProperties && attachments.getAttachment(property) == null) {
                        continue;
                    }
                    properties.add(property, attachments.getAttachment(property));
                } catch (KafException ex) {
                    // This error is itself caught by the outer catch below and wrapped again as a
                    // document-data failure.
                    throw new CheckedLoggingException(MessageCode.KCFUNIFIEDSDKSERDES_DESERIALIZER_PROPERTYADD_FAILURE, ex);
                }
            }

            deserializer.deserializeProperties(properties, map);
            LOGGER.debug(MessageCode.KCFUNIFIEDSDKSERDES_COMMON_DEBUG, "Deserialization of SDK DocumentData has finished");
        } catch (Exception ex) {
            throw new CheckedLoggingException(MessageCode.KCFUNIFIEDSDKSERDES_DESERIALIZER_DOCUMENTDATA_FAILURE, ex);
        }
    }

    private void deserializeBookMetadata() throws CheckedLoggingException {
        LOGGER.debug(MessageCode.KCFUNIFIEDSDKSERDES_COMMON_DEBUG, "Deserialization of SDK Document BookMetadata has started");
        // No wrapping here: a failure from the metadata deserializer reaches the caller with its
        // own message code.
        new MetadataDeserializer(context).deserializeMetadata();
        LOGGER.debug(MessageCode.KCFUNIFIEDSDKSERDES_COMMON_DEBUG, "Deserialization of SDK Document BookMetadata has finished");
    }

    private void deserializeBookFeatures() throws CheckedLoggingException {
        try {
            ContentFeatureDeserializer deserializer = new ContentFeatureDeserializer(this.context);
            //Get contentFeatures node.
            for (String namespace : this.yjBook.getAllKeys()) {
                for (String key : this.yjBook.getValues(namespace)) {
                    LOGGER.debug(MessageCode.KCFUNIFIEDSDKSERDES_COMMON_DEBUG, "Deserialization of SDK BookFeatures has started for: " + key);
                    NamespacedFeature contentFeature = deserializer.deserialize(namespace, key);
                    this.document.addBookFeature(contentFeature);
                    LOGGER.debug(MessageCode.KCFUNIFIEDSDKSERDES_COMMON_DEBUG, "Deserialization of SDK BookFeature has finished for: " + key);
                }
            }
        } catch (CheckedLoggingException ex) {
            throw ex;
        } catch (Exception ex) {
            throw new CheckedLoggingException(MessageCode.KCFUNIFIEDSDKSERDES_DESERIALIZER_CONTENTFEATURES_FAILURE, ex);
        }
    }

    /**
     * Deserialize section list
     *
     * @param section section
     * @return List of sections
     * @throws CheckedLoggingException CheckedLoggingException
     */
    public List<Section> deserializeReadingOrderContent(ReadingOrderApi section) throws CheckedLoggingException {
        // A new section deserializer is made for each reading order and shares this instance's
        // context.
        SectionDeserializer sectionDeserializer = new SectionDeserializer(section, this.context);
        return sectionDeserializer.deserializeSections();
    }

    private void deserializeAppData() throws CheckedLoggingException {
        try {
            // App data is read only when the toggle options are enabled.
            if (!toggleOptions.isEnabled()) {
                return;
            }

            DocumentStore symbolTable = this.yjBook.getSymbolTable();
            SlotMap conversionSlotMap = symbolTable.getSymbolTable(symbolTable.getAttachments().getNamespaceSymbol(
                        NamespaceKind.Conversion));
            // A book without a conversion slot map adds no app data.
            if (conversionSlotMap == null) {
                return;
            }
            List<String> appDataNames = conversionSlotMap.getKeys();
            PropertyFactory factory = this.yjBook.getBackup();
            MetadataMap metadata = this.document.getDefaultSettings();
            PropertyDeserializer propertyDeserializer = new PropertyDeserializer(context);
            // Each key name is resolved to its registry entry, its slot value is deserialized, and
            // the result is stored under the same name in the document's default settings; a
            // repeated name overwrites the earlier value.
            for (String appDataName : appDataNames) {
                metadata.putMetadata(appDataName, propertyDeserializer.deserializeValue(
                            conversionSlotMap.getSlot(factory.forName(appDataName))));
            }
        } catch (KafException ex) {
            // Only library errors are wrapped here; other exceptions reach the caller as thrown.
            throw new CheckedLoggingException(MessageCode.KCFUNIFIEDSDKSERDES_DESERIALIZER_APPDATA_FAILURE, ex,
                "Failed in processing for YJ app data");
        }
    }

    @Override
    public DocumentModel load(String bookPath, ContentInfo info) throws CheckedLoggingException {
        // The content info is stored before loading because loadBookWithOptions reads it to decide
        // on the compatibility checks and the context categories.
        currentOptions = info;
        return loadBook(bookPath);
    }

    public DeserializationContext getDeserializationContext() {
        // Returns the same context as getContext: the one built by the latest load, or null before
        // any load.
        return context;
    }
}
