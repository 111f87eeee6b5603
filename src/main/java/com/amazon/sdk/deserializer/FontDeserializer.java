/*
 * Reads the embedded font entries from the book's symbol table and turns each one into a
 * FontDescriptor. loadFonts lists the Font-typed keys, resolves each key to a symbol id and then
 * to its asset. deserializeFont reads the family and location strings to create the descriptor,
 * then sets stretch, style and weight when they are present. Library errors are rethrown as
 * CheckedLoggingException with the font-resource failure code.
 */
package com.amazon.sdk.deserializer;

import com.amazon.book.factory.BookFactory;
import com.amazon.content.resource.FontDescriptor;
import com.amazon.conversion.errors.MessageCode;
import com.amazon.B.document.options.EnumMappings;
import com.amazon.error.CheckedLoggingException;
import com.amazon.kaf.kfx.EmbeddedFontApi;
import com.amazon.kaf.error.KafException;
import com.amazon.kaf.kfx.KafRegistry;
import com.amazon.kaf.kfx.KfxProperty;
import com.amazon.kaf.kfx.PropertyValueApi;
import com.amazon.kaf.kfx.StyleEnums;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class FontDeserializer {
	
	private final DeserializationContext context;
	private final BookFactory fontFactory;
	
	protected FontDeserializer(DeserializationContext context) throws CheckedLoggingException {
		this.context = context;
		
		this.fontFactory = this.context.getDocumentDataFactory();
	}
	
	public List<EmbeddedFontApi> loadFonts() throws CheckedLoggingException {
		try {
			List<EmbeddedFontApi> fonts = new ArrayList<>();
			// Keys are listed by element type, so only entries registered as fonts are visited, in
			// the order the key list gives.
			List<String> fontEntries = context.getYjBook() 
					.getSymbolTable()
					.listKeys(StyleEnums.ElementType2.Font);
			
			for(String fontEntry : fontEntries) {
				long fontId = context.getYjBook().getSymbolId(fontEntry);
				EmbeddedFontApi fontEntity = context.getYjBook().getSymbolTable().getAsset(fontId);
				fonts.add(fontEntity);
			}
			
			return fonts;
		} catch(Exception e) {
			throw new CheckedLoggingException(MessageCode.KCFUNIFIEDSDKSERDES_DESERIALIZER_FONTRESOURCE_FAILURE, e);
		}	
	}
	
	public FontDescriptor deserializeFont(EmbeddedFontApi fontEntity) throws CheckedLoggingException {
		final FontDescriptor fontDescriptor;
		
		try {
			KafRegistry fontFamilyProp = context.lookupProperty(KfxProperty.FontFamily);
			PropertyValueApi fontFamilyVal = fontEntity.getProperty(fontFamilyProp);
			
			KafRegistry locationProp = context.lookupProperty(KfxProperty.Location);
			PropertyValueApi locationVal = fontEntity.getProperty(locationProp);
			
			// The location string is passed twice: once as stored and once resolved against the
			// working directory, so "fonts/a.ttf" becomes an absolute path under it.
			fontDescriptor = fontFactory.createFontDescriptor(fontFamilyVal.getString(context.getYjBook()), locationVal.getString(context.getYjBook()), new File(locationVal.getString(context.getYjBook())).getAbsolutePath());
		} catch(Exception e) {
			throw new CheckedLoggingException(MessageCode.KCFUNIFIEDSDKSERDES_DESERIALIZER_FONTRESOURCE_FAILURE, e);
		}
		
		// Each optional attribute is read as a symbol name, parsed to the library enum, then
		// mapped back to the SDK value through the EnumMappings reverse tables.
		String fontStretchStr = getStringProperty(fontEntity, KfxProperty.FontStretch);
		
		if(fontStretchStr != null) {
			fontDescriptor.setStretch(EnumMappings.reverseFontStretches.get(com.amazon.kaf.kfx.StyleEnums.FontStretch.getValueOf(fontStretchStr)));
		}
		
		String fontStyleStr = getStringProperty(fontEntity, KfxProperty.FontStyle);
		
		if(fontStyleStr != null) {
			fontDescriptor.setStyle(EnumMappings.reverseFontStyles.get(com.amazon.kaf.kfx.StyleEnums.FontStyle.getValueOf(fontStyleStr)));
		}
		
		String fontWeightStr = getStringProperty(fontEntity, KfxProperty.FontWeight);
		
		if(fontWeightStr != null) {
			fontDescriptor.setWeight(EnumMappings.reverseFontWeights.get(com.amazon.kaf.kfx.StyleEnums.FontWeight.getValueOf(fontWeightStr)));
		}

		return fontDescriptor;
	}
	
	/**
	 * Returns the name of the symbol stored in the property, or null when the entity has no such
	 * property, so the caller skips that attribute.
	 */
	private String getStringProperty(EmbeddedFontApi fontEntity, KfxProperty property) throws CheckedLoggingException {
		KafRegistry propName = context.lookupProperty(property);
		PropertyValueApi propValue = fontEntity.getProperty(propName);
		
		if(propValue != null) {
			try {
				long val = propValue.getSymbol();
				return context.getYjBook().getSymbolName(val);
			} catch(KafException ke) {
				throw new CheckedLoggingException(MessageCode.KCFUNIFIEDSDKSERDES_DESERIALIZER_FONTRESOURCE_FAILURE, ke);
			}
		} else {
			return null;
		}
	}
}
