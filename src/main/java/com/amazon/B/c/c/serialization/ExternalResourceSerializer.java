/*
 * Turns a content Resource into a ResourceApi object in the book store, filling in its format,
 * imported file location, MIME type, copied properties and the ids of the resources it refers to.
 * serialize is the entry point and recurses through addReferredResources for child resources, so a
 * whole resource tree is emitted depth first. Two maps held by the shared SerializationContext
 * keep repeated work down: the style map caches the finished ResourceApi per Resource, and the
 * string map remembers the location id returned for each imported file path.
 */
package com.amazon.B.c.c.serialization;

import com.amazon.error.CheckedLoggingException;
import com.amazon.kaf.kfx.ResourceApi;
import com.amazon.kaf.kfx.KafRegistry;
import com.amazon.kaf.kfx.KfxProperty;
import com.amazon.kaf.kfx.PropertyListApi;
import com.amazon.kaf.kfx.PropertyValueApi;
import com.amazon.kaf.error.KafException;
import com.amazon.logging.Logger2;
import com.amazon.logging.MessageLoaderFactory;
import com.amazon.conversion.errors.MessageCode;
import com.amazon.document.model.enums.ResourceFormat;
import com.amazon.content.resource.Resource;
import com.amazon.document.model.value.PropertyMap;
import com.amazon.B.document.options.EnumMappings;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.apache.commons.lang.Validate;

public class ExternalResourceSerializer {
	private static final Logger2 logger = MessageLoaderFactory.getInstance();
	private final SerializationContext context;

	public ExternalResourceSerializer(SerializationContext context) {
		this.context = context;
	}

	/**
	 * Returns null for a null resource. A KafException from the SDK is wrapped with the
	 * external-resource failure code, while a CheckedLoggingException raised inside passes through
	 * unchanged.
	 */
	public ResourceApi serialize(Resource resource) throws CheckedLoggingException {
		if (resource == null) {
			return null;
		}
		try {
			// Resources already serialized are reused from the cache.
			ResourceApi resourceApi = context.getStyleMap().get(resource);
			if (resourceApi != null) {
				return resourceApi;
			}
			String resourceId = resource.getName();
			// Validate.notNull throws IllegalArgumentException for a missing path; this is not
			// caught here and reaches the caller unwrapped.
			Validate.notNull(resource.getAbsolutePath(), "External Resource Failed");
			String location = resource.getAbsolutePath();
			ResourceFormat format = resource.getFormat();
			KfxProperty formatValue = EnumMappings.imageFormats.get(format);
			resourceApi = context.getObjectFactory().getResource();
			if (resourceApi == null) {
				throw new CheckedLoggingException(MessageCode.KCFUNIFIEDSDKSERDES_SERIALIZER_EXTERNALRESOURCE_SDK_FAILURE,
						new String[] { resourceId });
			}
			// The mapped format's value is turned into a symbol id by the book store, and that id
			// is stored as the Format symbol.
			long formatCode = context.getBookStore().getSymbolId(formatValue.getValue());
			resourceApi.setProperty(context.getProperty(KfxProperty.Format),
					context.getValueFactory().createSymbolValue(formatCode));

			// Each file location is imported only once.
			HashMap stringMap = context.getStringMap();
			String locationId = null;
			// Two resources with the same absolute path share one imported stream and therefore
			// one location id.
			if (stringMap.containsKey(location)) {
				locationId = (String) stringMap.get(location);
			} else {
				locationId = context.getObjectFactory().insertResourceStream(location);
				context.putString(location, locationId);
			}
			resourceApi.setProperty(context.getProperty(KfxProperty.Location),
					context.getValueFactory().createString(locationId, context.getBookStore()));
			String mime = resource.getMime();
			if (mime != null) {
				resourceApi.setProperty(context.getProperty(KfxProperty.MIME),
						context.getValueFactory().createString(mime, context.getBookStore()));
			}
			PropertyMap properties = resource.getProperties();
			PropertyListApi propertyList = new PropertySerializer(context).serializeProperties(properties);
			for (Iterator keyIterator = propertyList.getPropertyKeys().iterator(); keyIterator.hasNext();) {
				KafRegistry property = (KafRegistry) keyIterator.next();
				try {
					// ResourceName entries from the property map are never copied onto the
					// resource; the check compares element names by reference.
					if (property.getElementName() == KfxProperty.ResourceName) {
						continue;
					}
					resourceApi.setProperty(property, propertyList.getProperty(property));
				} catch (KafException ke) {
					throw new CheckedLoggingException(MessageCode.KCFUNIFIEDSDKSERDES_SERIALIZER_PROPERTYADD_FAILURE,
							ke);
				}
			}
			addReferredResources(resource, resourceApi);
			// The cache entry is written only after the children are serialized, so any later
			// request for this Resource returns this same object.
			context.getStyleMap().put(resource, resourceApi);
			return resourceApi;
		} catch (KafException ke) {
			throw new CheckedLoggingException(MessageCode.KCFUNIFIEDSDKSERDES_SERIALIZER_EXTERNALRESOURCE_FAILURE,
					ke);
		}
	}

	private void addReferredResources(Resource resource, ResourceApi parentApi)
			throws CheckedLoggingException, KafException {
		List<Resource> referredResources = resource.getChildren();
		// With no children the ReferredResources property is left unset rather than set to an
		// empty list.
		if (referredResources.isEmpty()) {
			return;
		}
		List<PropertyValueApi> propertyList = new ArrayList();
		// Each child goes through serialize, so a cached child contributes its existing id; ids
		// keep the order of getChildren.
		for (Resource referredResource : referredResources) {
			ResourceApi referredApi = serialize(referredResource);
			propertyList.add(context.getValueFactory().createSymbolValue(referredApi.getId()));
		}
		parentApi.setProperty(context.getProperty(KfxProperty.ReferredResources),
				context.getValueFactory().createList(propertyList));
	}
}
