/*
 * Specialises PropertySerializer for values that may point at other content: strings are written
 * as book-store strings, and references to external resources are serialized through
 * ExternalResourceSerializer and stored as a string built from the resulting resource id.
 * serializeMeasure exposes serializeValue with no value type for callers such as
 * MetadataSerializer.
 */
package com.amazon.B.c.c.serialization;

import com.amazon.error.CheckedLoggingException;
import com.amazon.kaf.kfx.ResourceApi;
import com.amazon.kaf.kfx.PropertyValueApi;
import com.amazon.kaf.kfx.StyleEnums;
import com.amazon.kaf.error.KafException;
import com.amazon.conversion.errors.MessageCode;
import com.amazon.book.model.ContentItem;
import com.amazon.content.resource.Resource;
import com.amazon.document.model.value.PropertyValue2;

public class ReferencePropertySerializer extends PropertySerializer {
	public ReferencePropertySerializer(SerializationContext context) {
		super(context);
	}

	@Override
	protected PropertyValueApi serializeString(PropertyValue2 propertyValue, StyleEnums.ValueType valueType)
			throws CheckedLoggingException {
		return this.builder.createString(propertyValue.getString(), this.context.getBookStore());
	}

	@Override
	protected PropertyValueApi serializeReference(PropertyValue2 propertyValue) throws CheckedLoggingException {
		ContentItem ref = propertyValue.getReference();
		// Only EXTERNAL_RESOURCE is handled; every other reference type ends in the property
		// failure exception.
		switch (ref.getType()) {
		case EXTERNAL_RESOURCE:
			// Serializing through ExternalResourceSerializer reuses the context's resource cache,
			// so a resource referenced many times is emitted once.
			ResourceApi exRes = new ExternalResourceSerializer(this.context).serialize((Resource) ref);

			return this.builder.createString(symbolToString(exRes.getId()), this.context.getBookStore());
		}
		throw new CheckedLoggingException(MessageCode.KCFUNIFIEDSDKSERDES_SERIALIZER_PROPERTY_FAILURE,
				new String[] { "Error when serializing referenced property value" });
	}

	public PropertyValueApi serializeMeasure(PropertyValue2 propertyValue)
			throws CheckedLoggingException, KafException {
		return serializeValue(propertyValue, null);
	}
}
