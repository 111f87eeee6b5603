/*
 * Converts a style entity into a view source and memoises it in the context by style id, so each
 * style is built once. On a miss it copies the style's typed properties into a fresh property
 * list, creates a named style from the book factory, decodes the list into that style's property
 * map, and stores the result.
 */
package com.amazon.sdk.deserializer;

import com.amazon.error.CheckedLoggingException;
import com.amazon.kaf.error.KafException;
import com.amazon.kaf.kfx.KafRegistry;
import com.amazon.kaf.kfx.KfxProperty;
import com.amazon.kaf.kfx.PropertyListApi;
import com.amazon.kaf.kfx.PropertyValueApi;
import com.amazon.kaf.kfx.StyleApi;
import com.amazon.conversion.errors.MessageCode;
import com.amazon.book.factory.BookFactory;
import com.amazon.book.document.model.view.ViewSource;
import com.amazon.document.model.value.PropertyMap;

/**
 * This class deserializes the Style Entities to ViewSource objects
 */
public class StyleDeserializer {
	private final DeserializationContext context;
	private final BookFactory sectionFactory;


	public StyleDeserializer(final DeserializationContext context) {
		this.context = context;
		sectionFactory = context.getDocumentDataFactory();
	}

	/** Deserialize Style Entity to ViewSource */
	public ViewSource deserializeStyle(final StyleApi style)
			throws CheckedLoggingException {
		try {
			final ViewSource viewSource;
		// A null style yields null, which callers check for before applying a source.
		if (style == null) {
				return null;
			}
			final PropertyValueApi name = style.getProperty(context
					.lookupProperty(KfxProperty.StyleName));
			final String styleName = context.getYjBook().getSymbolName(name.getSymbol());
			// The cache check comes after the name lookup, so the style-name property is read even
			// when a cached view source is returned.
			if (context.getViewSources().containsKey(style.getId())) {
				return context.getViewSources().get(style.getId());
			}
			final PropertyListApi propertyList = context.getYjBook().getBackup()
					.createPropertyList(context.getYjBook());
			try{
			for (final KafRegistry propertyName : style.getPropertyNames()) {
				// Properties without a type are skipped and never reach the property deserializer.
				if (propertyName.getType() == null)
					continue;
				propertyList.addProperty(propertyName,
						style.getProperty(propertyName));
				}
			} catch (final KafException e) {
				throw new CheckedLoggingException(
						MessageCode.KCFUNIFIEDSDKSERDES_DESERIALIZER_PROPERTYADD_FAILURE, e);
			}
			viewSource = sectionFactory.createStyle(styleName);
			final PropertyMap map = viewSource.getProperties();
			final PropertyDeserializer propertyDeserializer = new PropertyDeserializer(
					context);

			propertyDeserializer.deserializeProperties(propertyList, map);
			// The view source is cached only after its properties are decoded, so a failed decode
			// leaves nothing in the cache.
			context.putViewSource(style.getId(), viewSource);
			return viewSource;
		} catch (CheckedLoggingException e) {
			throw e;
		} catch (final Exception ex) {
			throw new CheckedLoggingException(
					MessageCode.KCFUNIFIEDSDKSERDES_DESERIALIZER_STYLE_FAILURE,
					ex);
		}
	}
}
