/*
 * Records which text spans were added to and removed from a page as a struct attached to that Page
 * under the modified-content-info key. serialize builds the outer struct, and serializeChanges
 * turns each span into a nested struct through serializeChange, holding type, length, offset and
 * either the text or the non-text subtype. The constructor copies the session, value factory and
 * book store out of the SerializationContext, so one instance serves one page and one
 * EntryChanges.
 */
package com.amazon.B.c.c.serialization;

import com.amazon.error.CheckedLoggingException;
import com.amazon.kaf.kfx.DocumentModel;
import com.amazon.kaf.kfx.DocumentSession;
import com.amazon.kaf.kfx.KafRegistry;
import com.amazon.kaf.kfx.Page;
import com.amazon.kaf.kfx.PropertyFactory;
import com.amazon.kaf.kfx.PropertyListApi;
import com.amazon.kaf.kfx.PropertyValueApi;
import com.amazon.kaf.error.KafException;
import com.amazon.conversion.errors.MessageCode;
import com.amazon.book.model.EntryChanges;
import com.amazon.book.model.NonTextSpan;
import com.amazon.book.model.TextContentSpan;
import com.amazon.book.model.TextSpan;
import com.amazon.document.model.enums.PropertyKey;
import com.amazon.document.model.enums.TextClass;
import com.amazon.kfx.serdes.style.StyleValueConverter;

import java.util.ArrayList;
import java.util.List;

public class ModifiedContentSerializer {
	private final Page page;
	private final PropertyFactory factory;
	private final DocumentModel builder;
	private final EntryChanges content;
	private final DocumentSession namespace;

	public ModifiedContentSerializer(Page page, EntryChanges content, SerializationContext context) {
		this.page = page;
		this.content = content;
		this.namespace = context.getSdk().getSession();
		this.factory = context.getValueFactory();
		this.builder = context.getBookStore();
	}

	public void serialize() throws CheckedLoggingException {
		List<TextSpan> added = this.content.getAddedEntries();
		List<TextSpan> removed = this.content.getRemovedEntries();
		try {
			PropertyListApi infoObject = this.factory.createStruct(this.builder);
			// An empty list leaves its key out; with neither additions nor removals an empty
			// struct is still attached.
			if (added.size() != 0) {
				List<PropertyValueApi> serializedAdditions = serializeChanges(added);
				infoObject.setProperty(
						StyleValueConverter.getProperty(this.namespace, PropertyKey.ADDED_CONTENT),
						this.factory.createList(serializedAdditions));
			}
			if (removed.size() != 0) {
				List<PropertyValueApi> serializedRemovals = serializeChanges(removed);
				infoObject.setProperty(
						StyleValueConverter.getProperty(this.namespace, PropertyKey.REMOVED_CONTENT),
						this.factory.createList(serializedRemovals));
			}
			KafRegistry infoKey = StyleValueConverter.getProperty(this.namespace, PropertyKey.MODIFIED_CONTENT_INFO);

			PropertyValueApi infoValue = this.factory.createStructValue(infoObject);

			this.page.canAttach(infoKey, infoValue);
		} catch (KafException ke) {
			throw new CheckedLoggingException(MessageCode.KCFUNIFIEDSDKSERDES_COMMON_SDK_BOOKFACTORY_FAILURE, ke);
		}
	}

	private List<PropertyValueApi> serializeChanges(List<TextSpan> changes) throws KafException {
		List<PropertyValueApi> propertyValues = new ArrayList();
		for (TextSpan change : changes) {
			propertyValues.add(serializeChange(change));
		}
		return propertyValues;
	}

	private PropertyValueApi serializeChange(TextSpan change) throws KafException {
		PropertyListApi changeObject = this.factory.createStruct(this.builder);
		KafRegistry typeProperty = StyleValueConverter.getProperty(this.namespace, PropertyKey.MODIFIED_CONTENT_TYPE);

		// The span type's toString text is stored as a plain string, not as a symbol.
		PropertyValueApi typeValue = this.factory.createString(change.getSpanType().toString(), this.builder);

		KafRegistry lengthProperty = StyleValueConverter.getProperty(this.namespace, PropertyKey.MODIFIED_CONTENT_LENGTH);

		PropertyValueApi lengthValue = this.factory.createInt(change.getLength());

		KafRegistry offsetProperty = StyleValueConverter.getProperty(this.namespace, PropertyKey.MODIFIED_CONTENT_OFFSET);

		PropertyValueApi offsetValue = this.factory.createInt(change.getOffset());

		changeObject.setProperty(typeProperty, typeValue);
		changeObject.setProperty(lengthProperty, lengthValue);
		changeObject.setProperty(offsetProperty, offsetValue);
		TextClass spanClass = change.getSpanType();
		// The casts depend on the span type: a TEXT span must be a TextContentSpan and any other
		// type a NonTextSpan. Example: a TEXT span at offset 10 of length 5 yields type TEXT,
		// length 5, offset 10 and its content string.
		if (TextClass.TEXT.equals(spanClass)) {
			changeObject.setProperty(
					StyleValueConverter.getProperty(this.namespace, PropertyKey.MODIFIED_CONTENT),
					this.factory.createString(((TextContentSpan) change).getContent(), this.builder));
		} else {
			changeObject.setProperty(
					StyleValueConverter.getProperty(this.namespace, PropertyKey.MODIFIED_CONTENT_SUBTYPE),
					this.factory.createString(((NonTextSpan) change).getSubtype().toString(), this.builder));
		}
		return this.factory.createStructValue(changeObject);
	}
}
