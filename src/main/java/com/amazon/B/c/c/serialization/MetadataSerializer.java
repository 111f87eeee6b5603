/*
 * Writes every entry of a MetadataStore into the book store as metadata, one category at a time.
 * For each category, each property key is translated into an SDK registry key and each of its
 * values is serialized through ReferencePropertySerializer.serializeMeasure before being added
 * under the category's value.
 */
package com.amazon.B.c.c.serialization;

import com.amazon.error.CheckedLoggingException;
import com.amazon.kaf.kfx.KafRegistry;
import com.amazon.kaf.kfx.PropertyValueApi;
import com.amazon.kaf.error.KafException;
import com.amazon.conversion.errors.MessageCode;
import com.amazon.book.model.MetadataStore;
import com.amazon.document.model.enums.MetadataType;
import com.amazon.document.model.enums.PropertyKey;
import com.amazon.document.model.value.PropertyValue2;
import com.amazon.B.document.options.PropertyLookup;

import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class MetadataSerializer {
	private final SerializationContext context;

	MetadataSerializer(SerializationContext context) {
		this.context = context;
	}

	public void serialize(MetadataStore metadataStore) throws CheckedLoggingException, KafException {
		for (MetadataType type : metadataStore.getCategories()) {
			serializeEntries(type, metadataStore.getPropertyEntries(type));
		}
	}

	private void serializeEntries(MetadataType type,
			Iterator<Map.Entry<PropertyKey, List<PropertyValue2>>> entries)
			throws CheckedLoggingException, KafException {
		// One serializer instance is shared by all entries of a category.
		ReferencePropertySerializer serializer = new ReferencePropertySerializer(this.context);
		while (entries.hasNext()) {
			Map.Entry<PropertyKey, List<PropertyValue2>> entry = (Map.Entry) entries.next();
			PropertyKey contentKey = entry.getKey();
			List<PropertyValue2> contentValues = (List) entry.getValue();

			KafRegistry metadataKey = PropertyLookup.lookupProperty(this.context.getValueFactory(), contentKey,
					this.context.getSdk().getSession());
			// A key with several values yields several addMetadata calls with the same key; an
			// empty value list adds nothing.
			for (PropertyValue2 contentValue : contentValues) {
				PropertyValueApi valueApi = serializer.serializeMeasure(contentValue);
				try {
					// Only addMetadata failures are wrapped here; a KafException from key lookup
					// or value serialization reaches the caller as declared.
					this.context.getBookStore().addMetadata(type.getValue(), metadataKey, valueApi);
				} catch (KafException ke) {
					throw new CheckedLoggingException(MessageCode.KCFUNIFIEDSDKSERDES_SERIALIZER_METADATA_FAILURE, ke);
				}
			}
		}
	}
}
