/*
 * Copies book metadata from the KFX model into the SDK's metadata store. deserializeMetadata pairs
 * four metadata categories with key lists from KfxConstants. For each key,
 * deserializeMetadataProperty looks up the value under that category, converts it with
 * PropertyDeserializer and adds it to the MetadataStore. TITLE values are also written to the
 * SDK's metadata PropertyMap, and the cover image there is resolved to a deserialized Resource.
 * Keys with no value are skipped, and failures are rethrown as CheckedLoggingException with the
 * metadata failure code.
 */
package com.amazon.sdk.deserializer;

import com.amazon.sdk.serdes.reader.deserializers.ExternalResourceDeserializer;
import com.amazon.book.model.MetadataStore;
import com.amazon.conversion.errors.MessageCode;
import com.amazon.content.resource.Resource;
import com.amazon.document.model.enums.MetadataType;
import com.amazon.document.model.enums.PropertyKey;
import com.amazon.document.model.value.PropertyMap;
import com.amazon.document.model.value.PropertyValue2;
import com.amazon.error.CheckedLoggingException;
import com.amazon.kaf.error.KafException;
import com.amazon.kaf.kfx.KafRegistry;
import com.amazon.kaf.kfx.PropertyFactory;
import com.amazon.kaf.kfx.PropertyValueApi;
import com.amazon.kaf.kfx.ResourceApi;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import com.amazon.B.document.options.PropertyLookup;
import com.amazon.kfx.serdes.KfxConstants;

public class MetadataDeserializer {

	private final DeserializationContext context;
	/**
	 * Turns property-name strings into KafRegistry keys; it is taken from the book's backup once,
	 * at construction.
	 */
	private final PropertyFactory reader;

	protected MetadataDeserializer(final DeserializationContext context) {
		this.context = context;
		reader = this.context.getYjBook().getBackup();
	}

	public void deserializeMetadata() throws CheckedLoggingException {
		try {
			// A HashMap gives no fixed order, so the categories are not processed in a set
			// sequence.
			Map<MetadataType, List<String>> metaDataMap = new HashMap<>();
			metaDataMap.put(MetadataType.CAPABILITY, KfxConstants.getFeatureKeys());
			metaDataMap.put(MetadataType.AUDIT, KfxConstants.getMetadataKeys());
			metaDataMap.put(MetadataType.EBOOK, KfxConstants.getSelectionKeys());
			metaDataMap.put(MetadataType.TITLE, KfxConstants.getBookKeys());

			MetadataStore metaData = context.getSdk().getMetadataStore();

			for (Map.Entry<MetadataType, List<String>> metaDataEntry : metaDataMap.entrySet()) {
				final MetadataType metaDataType = metaDataEntry.getKey();

				for (String propertyName : metaDataEntry.getValue()) {
					deserializeMetadataProperty(metaDataType, propertyName, metaData);
				}
			}
		} catch (CheckedLoggingException cle) {
			throw new CheckedLoggingException(MessageCode.KCFUNIFIEDSDKSERDES_DESERIALIZER_METADATA_FAILURE, cle);
		} catch (Exception e) {
			throw new CheckedLoggingException(MessageCode.KCFUNIFIEDSDKSERDES_DESERIALIZER_METADATA_FAILURE, e);
		}
	}

	private void deserializeMetadataProperty(final MetadataType metaDataType, final String propertyName, MetadataStore metaData)
			throws CheckedLoggingException {

		// A new PropertyDeserializer is built for each property; it holds only the context and its
		// value factory.
		final PropertyDeserializer propertyDeserializer = new PropertyDeserializer(context);

		KafRegistry keyRegistry = reader.getRegistry(propertyName);

		try {
			// The category value selects the parent node and the registry key selects the child. A
			// null result means the book lacks this key, and nothing is recorded.
			PropertyValueApi value = context.getYjBook().getChildOf(metaDataType.getValue(), keyRegistry);

			if (value == null) {
				return;
			}

			// Title keys go into the SDK metadata map here and also, below, into the metadata
			// store like keys of every other category.
			if (metaDataType == MetadataType.TITLE) {
				PropertyKey propertyKey = PropertyLookup.getPropertyKey(keyRegistry);
				PropertyMap propertyMap = context.getSdk().getMetadata();

				PropertyValue2 propertyValue = null;

				// cover image requires special processing.
				if (propertyKey == PropertyKey.COVER_IMAGE) {
					final ExternalResourceDeserializer resourceDeserializer = new ExternalResourceDeserializer(
							context);
					final Resource resource;

					String resourceName = null;
					// The cover image comes either as a list holding one symbol or as a string
					// naming the resource; either way it yields a resource name that is looked up
					// in the symbol table.
					switch (value.getType()) {

					case kList:
						final List<PropertyValueApi> coverImages = value.getList();
						// A list with two or more entries is rejected. An empty list fails at
						// get(0) with an index exception, which deserializeMetadata wraps.
						if (coverImages.size() > 1) {
							throw new CheckedLoggingException(
									MessageCode.KCFUNIFIEDSDKSERDES_DESERIALIZER_METADATA_FAILURE,
									"CoverImage list has more than one value");
						}
						final PropertyValueApi resourceValue = coverImages.get(0);
						resourceName = this.context.getYjBook().getSymbolName(resourceValue.getSymbol());
						break;
					case kString:
						resourceName = value.getString(this.context.getYjBook());
						break;
					default:
						throw new CheckedLoggingException(
								MessageCode.KCFUNIFIEDSDKSERDES_DESERIALIZER_METADATA_FAILURE,
								"CoverImage property should be list for DB or string for text YJ. Unsupported "
										+ value.getType());
					}

					// The name resolves to a symbol id and then to the resource entry, which
					// ExternalResourceDeserializer turns into a Resource wrapped as an item value.
					long resourceEntryId = context.getYjBook().getSymbolId(resourceName);
					final ResourceApi resourceEntry = context.getYjBook().getSymbolTable().getEntryById(resourceEntryId);

					resource = resourceDeserializer.deserializeResource(resourceEntry);
					propertyValue = context.getDocumentData().createValueFromItem(resource);
					propertyMap.setProperty(PropertyKey.COVER_IMAGE, propertyValue);
				} else {
					propertyValue = propertyDeserializer.deserializeValue(value);
				}

				if (propertyValue != null) {
					propertyMap.setProperty(propertyKey, propertyValue);
				}
			}

			// Title keys, the cover image included, are deserialized again here. The store
			// therefore receives the generic conversion, while the metadata map holds the special
			// one.
			final PropertyValue2 metaDataValue = propertyDeserializer.deserializeValue(value);

			if (metaDataValue != null) {
				metaData.addProperty(metaDataType, PropertyLookup.getPropertyKey(keyRegistry), metaDataValue);
			}
		} catch (KafException kafException) {
			throw new CheckedLoggingException(MessageCode.KCFUNIFIEDSDKSERDES_DESERIALIZER_METADATA_FAILURE,
					kafException);
		}
	}
}
