/*
 * Builds one embedded-font object per font descriptor whose file exists and is not empty, setting
 * its family and the imported file location, plus stretch, style and weight where the descriptor
 * has them. Missing or empty files are logged with their path and skipped instead of failing the
 * run. Each usable font file is inserted as a new resource stream on every call; unlike external
 * resources there is no location cache here.
 */
package com.amazon.B.c.c.serialization;

import com.amazon.error.CheckedLoggingException;
import com.amazon.error.LogUtil;
import com.amazon.kaf.kfx.EmbeddedFontApi;
import com.amazon.kaf.kfx.KfxProperty;
import com.amazon.kaf.kfx.StyleEnums;
import com.amazon.logging.Logger2;
import com.amazon.logging.MessageLoaderFactory;
import com.amazon.conversion.errors.MessageCode;
import com.amazon.document.model.enums.FontStretch;
import com.amazon.document.model.enums.FontStyle;
import com.amazon.document.model.enums.FontWeight;
import com.amazon.content.resource.FontDescriptor;
import com.amazon.B.document.options.EnumMappings;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class FontResourceSerializer {
	private static final Logger2 logger = MessageLoaderFactory.getInstance();
	private final SerializationContext context;

	public FontResourceSerializer(SerializationContext context) {
		this.context = context;
	}

	/**
	 * Returns null for a null list; otherwise returns one EmbeddedFontApi per usable descriptor,
	 * in input order.
	 */
	public List<EmbeddedFontApi> serialize(List<FontDescriptor> fontDescriptors) throws CheckedLoggingException {
		try {
			if (fontDescriptors == null) {
				return null;
			}
			List<EmbeddedFontApi> fontResources = new ArrayList();
			for (FontDescriptor fontDescriptor : fontDescriptors) {
				// A null entry ends the loop: descriptors after it are not serialized and the list
				// built so far is returned.
				if (fontDescriptor == null) {
					break;
				}
				String path = fontDescriptor.getAbsolutePath();
				File file = new File(path);
				// Example: a descriptor whose path points at a zero-byte file logs the unavailable
				// code with that path and adds nothing to the result.
				if ((!file.exists()) || (file.length() == 0L)) {
					LogUtil.log(MessageCode.KCFUNIFIEDSDKSERDES_SERIALIZER_FONTRESOURCE_UNAVAILABLE,
							new String[] { path });
				} else {
					EmbeddedFontApi fontApi = context.getObjectFactory().getFont();
					if (fontApi == null) {
						throw new CheckedLoggingException(MessageCode.KCFUNIFIEDSDKSERDES_SERIALIZER_FONTRESOURCE_SDK_FAILURE,
								new String[] { fontDescriptor.getFamily() });
					}
					fontApi.setProperty(context.getProperty(KfxProperty.FontFamily),
							context.getValueFactory().createString(fontDescriptor.getFamily(), context.getBookStore()));
					String location = context.getObjectFactory().insertResourceStream(path);
					fontApi.setProperty(context.getProperty(KfxProperty.Location),
							context.getValueFactory().createString(location, context.getBookStore()));
					FontStretch fontStretch = fontDescriptor.getStretch();
					if (fontStretch != null) {
						// Each present enum is translated through EnumMappings into the SDK's
						// style enum, whose value is stored as a symbol.
						StyleEnums.FontStretch stretch = EnumMappings.fontStretches.get(fontStretch);
						fontApi.setProperty(context.getProperty(KfxProperty.FontStretch),
								context.getValueFactory().createSymbolValue(stretch.getValue()));
					}
					FontStyle fontStyle = fontDescriptor.getStyle();
					if (fontStyle != null) {
						StyleEnums.FontStyle style = EnumMappings.fontStyles.get(fontStyle);
						fontApi.setProperty(context.getProperty(KfxProperty.FontStyle),
								context.getValueFactory().createSymbolValue(style.getValue()));
					}
					FontWeight fontWeight = fontDescriptor.getWeight();
					if (fontWeight != null) {
						StyleEnums.FontWeight weight = EnumMappings.fontWeights.get(fontWeight);
						fontApi.setProperty(context.getProperty(KfxProperty.FontWeight),
								context.getValueFactory().createSymbolValue(weight.getValue()));
					}
					fontResources.add(fontApi);
				}
			}
			return fontResources;
		} catch (CheckedLoggingException loggingException) {
			throw loggingException;
		} catch (Exception ex) {
			throw new CheckedLoggingException(MessageCode.KCFUNIFIEDSDKSERDES_SERIALIZER_FONTRESOURCE_FAILURE, ex);
		}
	}
}
