package com.amazon.B.c.c.serialization;

import com.amazon.adapter.epub2.TimingTracker;
import com.amazon.error.CheckedLoggingException;
import com.amazon.kaf.error.KafException;
import com.amazon.kaf.kfx.Attachments;
import com.amazon.kaf.kfx.DocumentStore;
import com.amazon.kaf.kfx.KafRegistry;
import com.amazon.kaf.kfx.PathBundleApi;
import com.amazon.kaf.kfx.PropertyListApi;
import com.amazon.kaf.kfx.PropertyValueApi;
import com.amazon.kaf.kfx.SectionApi;
import com.amazon.logging.Logger2;
import com.amazon.logging.MessageLoaderFactory;
import com.amazon.conversion.errors.MessageCode;
import com.amazon.kfx.serdes.ConversionSettings;
import com.amazon.svg.attribute.ElementAttributes;
import com.amazon.svg.element.ElementResolver;
import com.amazon.reflow.layout.DocumentModel;
import com.amazon.book.model.MetadataStore;
import com.amazon.book.model.NamespacedFeature;
import com.amazon.document.model.enums.MetadataType;
import com.amazon.document.model.enums.PropertyKey;
import com.amazon.reflow.layout.drawing.path.PathBundle;
import com.amazon.reflow.layout.drawing.path.PathRegistry;
import com.amazon.document.model.value.PropertyMap;
import com.amazon.B.document.options.PropertyLookup;
import com.amazon.B.c.c.kvg.PathBundleSerializer;

import java.util.List;

import org.apache.commons.lang.Validate;

/**
 * Serializes a whole document model into a KFX book and returns its state reference and string
 * map.
 */
public class BookSerializer
		implements ElementResolver {
	private ConversionSettings config;
	private static final Logger2 logger =
			MessageLoaderFactory.getInstance();
	private com.amazon.kaf.kfx.DocumentModel container = null;

	@Override
	public ElementAttributes resolve(DocumentModel documentModel, String bookDir, ConversionSettings serializerConfig, String bookFile) throws CheckedLoggingException {
		Validate.notNull(serializerConfig, "SerializerConfig cannot be null");
		this.config = serializerConfig;
		try {
			SerializationContext context = new SerializationContext(bookDir, bookFile);
			return serializeInternal(documentModel, serializerConfig, context);
		} catch (CheckedLoggingException checkedLoggingException) {
			throw checkedLoggingException;
		}
	}

	@Override
	public ElementAttributes resolve(DocumentModel documentModel, String bookDir, ConversionSettings serializerConfig)
			throws CheckedLoggingException {
		Validate.notNull(serializerConfig, "SerializerConfig cannot be null");
		this.config = serializerConfig;

		try {
			SerializationContext context = new SerializationContext(bookDir);
			return serializeInternal(documentModel, serializerConfig, context);
		} catch (CheckedLoggingException checkedLoggingException) {
			throw checkedLoggingException;
		}
	}

	private ElementAttributes serializeInternal(
			DocumentModel documentModel, ConversionSettings serializerConfig,
			SerializationContext context) throws CheckedLoggingException {

		// The same true value is passed to both flag setters below.
		boolean isNewBook = true;
		context.setBatchMode(this.config.getEnabled());
		try {
			TimingTracker obs = TimingTracker.getInstance();
			serializeDocument(documentModel, context, serializerConfig.getOutputPath());
			long changeRunningTime = System.nanoTime();
			// In batch mode stale entries are cleared between the two flag writes.
			if (this.config.getEnabled()) {
				context.getBookStore().setFlag(isNewBook);
				clearStaleEntries(context);
				context.getBookStore().setFlag(isNewBook);
			} else {
				context.getBookStore().setFlags(context.getBookFile(), isNewBook);
			}
			this.container = context.getBookStore();
			long localChangeRunningTime = System.nanoTime();
			obs.accumulate(localChangeRunningTime - changeRunningTime, getClass(), "totalTime");
			obs.accumulate(localChangeRunningTime - changeRunningTime, getClass(), "writeToTextOrDB");
		} catch (KafException e) {
			e.printStackTrace();
			throw new CheckedLoggingException(MessageCode.KCFUNIFIEDSDKSERDES_COMMON_SDK_SAVE_FAILURE, e);
		}
		return new ElementAttributes(context.getStateStoreRef(), context.getStringMap());
	}

	// Only the sections of the first reading order are cleared from the index.
	private void clearStaleEntries(SerializationContext context) throws KafException {
		com.amazon.kaf.kfx.DocumentModel documentStore = context.getBookStore();

		for (String itemId : documentStore.getAllNodes().get(0).getSectionNames()) {
			long sectionId = documentStore.getIdOf(itemId);
			SectionApi kfxSection = documentStore.getSymbolTable().getSectionById(sectionId);
			documentStore.getIndex().remove(kfxSection.getId());
		}
	}

	/**
	 * Bundles must be written and given their ids before any path is serialized, because named
	 * path references read those ids.
	 */
	private void serializeAnchors(SerializationContext context, DocumentModel documentModel) throws CheckedLoggingException {
		PathRegistry pathRegistry = documentModel.getKvgContainer();
		pathRegistry.assignPathsToBundles();
		context.setSettings(pathRegistry);
		PathBundleSerializer pathBundleSerializer = new PathBundleSerializer(context);
		for (PathBundle bundle : pathRegistry.getBundles()) {
			PathBundleApi kfxPathBundle = pathBundleSerializer.writePathBundle(bundle);
			bundle.setId(kfxPathBundle.getId());
		}
	}

	private void serializeItems(SerializationContext context, DocumentModel documentModel) throws CheckedLoggingException {
		List readingOrders = documentModel.getReadingOrders();
		ReadingOrderSerializer readingOrderSerializer = new ReadingOrderSerializer(context);
		readingOrderSerializer.writeReadingOrder(readingOrders);
	}

	private void serializeTargets(SerializationContext context, DocumentModel documentModel) throws CheckedLoggingException, KafException {
		MetadataStore metadata = documentModel.getMetadataStore();
		MetadataSerializer metadataSerializer = new MetadataSerializer(context);
		metadataSerializer.serialize(metadata);
	}

	private void serializeContentFeatures(SerializationContext context, DocumentModel documentModel) throws CheckedLoggingException {
		List<NamespacedFeature> namespaceMap = documentModel.getBookFeatures();
		ContentFeaturesSerializer contentFeaturesSerializer = new ContentFeaturesSerializer(context);
		contentFeaturesSerializer.serializeContentFeatures(namespaceMap);
	}

	private void serializeIndexes(SerializationContext context) throws CheckedLoggingException {
		PageSerializer pageSerializer = new PageSerializer(context);
		pageSerializer.serializeContentStyles();
		pageSerializer.serializeActivators();
		pageSerializer.serializePageTemplates();
		pageSerializer.serializeLinkTargets();
	}

	private void serializeProperties(SerializationContext context,
									 DocumentModel documentModel) throws CheckedLoggingException, KafException {
		PropertyMap properties = documentModel.getProperties();
		DocumentStore bookContent = null;
		try {
			bookContent = context.getBookStore().getSymbolTable();
		} catch (KafException kafException) {
			throw new CheckedLoggingException(MessageCode.KCFUNIFIEDSDKSERDES_COMMON_SDK_BOOKCONTENT_FAILURE, kafException);
		}
		Attachments attachments = bookContent.getRoot();

		PropertySerializer propertySerializer = new PropertySerializer(context);
		PropertyListApi propertyList = propertySerializer.serializeProperties(properties);

		for (KafRegistry registry : propertyList.getKeys()) {
			try {
				attachments.attach(registry, propertyList.get(registry));
			} catch (KafException kafException) {
				throw new CheckedLoggingException(MessageCode.KCFUNIFIEDSDKSERDES_SERIALIZER_PROPERTYADD_FAILURE, kafException);
			}
		}
	}

	private boolean serializeMetadata(SerializationContext context,
									  DocumentModel documentModel) throws CheckedLoggingException {
		boolean isNewBook = false;
		try {
			PropertyMap metaData = documentModel.getMetadata();
			for (PropertyKey slot : metaData.getKeys()) {
				ReferencePropertySerializer refSerializer = new ReferencePropertySerializer(context);
				KafRegistry property = PropertyLookup.lookupProperty(context.getValueFactory(), slot, context.getSdk().getSession());
				PropertyValueApi value = refSerializer.serializeMeasure(metaData.getProperty(slot));
				context.getBookStore().setChild(MetadataType.TITLE.getValue(), property, value);
				isNewBook = true;
			}
		} catch (KafException kafException) {
			throw new CheckedLoggingException(MessageCode.KCFUNIFIEDSDKSERDES_SERIALIZER_METADATA_FAILURE, kafException);
		}
		return isNewBook;
	}

	private void serializeImages(SerializationContext context, DocumentModel documentModel) throws CheckedLoggingException {
		List fonts = documentModel.getFontResources();

		FontResourceSerializer fontSerializer = new FontResourceSerializer(context);
		fontSerializer.serialize(fonts);
	}

	private void serializeSourceIds(SerializationContext context,
									DocumentModel documentModel, String srcIdInfoJsonPath)
			throws CheckedLoggingException {
		AppDataSerializer appDataSerializer = new AppDataSerializer(documentModel, context);
		appDataSerializer.serializeAppData(documentModel);
		appDataSerializer.writeSourceIdInfo();
		appDataSerializer.copyPublisherSourceIds(srcIdInfoJsonPath, context.getSdk()
				.getSession());
	}

	/**
	 * Order matters: anchors first for bundle ids, then items before indexes, and source ids last
	 * after the app data containers are set up.
	 */
	public void serializeDocument(DocumentModel documentModel, SerializationContext context, String srcIdInfoJsonPath)
			throws CheckedLoggingException, KafException {
		serializeAnchors(context, documentModel);

		serializeItems(context, documentModel);

		serializeTargets(context, documentModel);

		serializeContentFeatures(context, documentModel);

		serializeIndexes(context);

		serializeProperties(context, documentModel);

		// The returned flag is not used here.
		serializeMetadata(context, documentModel);

		serializeImages(context, documentModel);

		serializeSourceIds(context, documentModel, srcIdInfoJsonPath);
	}

	@lombok.Generated
	public com.amazon.kaf.kfx.DocumentModel getContainer() {
		return this.container;
	}

	@lombok.Generated
	public void setContainer(com.amazon.kaf.kfx.DocumentModel kfxBook) {
		this.container = kfxBook;
	}
}
