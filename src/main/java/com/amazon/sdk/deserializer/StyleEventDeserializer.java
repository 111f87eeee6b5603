/*
 * Applies a page's style events to a text holder as style ranges. For each event it takes the view
 * state spanning the event's start and end offsets and sets its source from the named style, if
 * there is one. The event's properties are split into those whose type is one of the context's
 * categories and the rest. The category group is decoded into a base style that becomes the
 * range's source, and the rest into the range's page-level map. Link targets are queued in the
 * context as pending bindings, and ruby data is read last for each event.
 */
package com.amazon.sdk.deserializer;

import com.amazon.error.CheckedLoggingException;
import com.amazon.kaf.error.KafException;
import com.amazon.kaf.kfx.ContentContainer;
import com.amazon.kaf.kfx.KafRegistry;
import com.amazon.kaf.kfx.KfxProperty;
import com.amazon.kaf.kfx.OffsetType;
import com.amazon.kaf.kfx.Page;
import com.amazon.kaf.kfx.PropertyListApi;
import com.amazon.kaf.kfx.PropertyValueApi;
import com.amazon.kaf.kfx.StyleEventApi;
import com.amazon.conversion.errors.MessageCode;
import com.amazon.B.d.e.elements.TextHolder;
import com.amazon.book.document.model.view.ViewSource;
import com.amazon.book.document.model.view.ViewState;
import com.amazon.document.model.value.PropertyMap;
import com.amazon.sdk.serdes.reader.model.ContentBinding;
import com.amazon.style.IdGenerator;
import com.amazon.style.YjStyleUtils;
import com.amazon.yj.style.util.ContentKind;

/**
 * This class deserializes the StyleEvents to ViewStates
 */
public class StyleEventDeserializer {
	/**
	 * Reads ruby data from each style event into its view state after the other properties have
	 * been applied.
	 */
	private final RubyDeserializer styleDeserializer;

	private final DeserializationContext context;

	public StyleEventDeserializer(final DeserializationContext context) {
		this.context = context;
		styleDeserializer = new RubyDeserializer(context);
	}

	/**
	 * Deserialize the StyleEvents of a page to ViewStates of the text holder
	 */
	public void deserializeStyleEvents(final Page src,
			final TextHolder navElement) throws CheckedLoggingException {
		ViewState node = null;

		try {
			for (final StyleEventApi styleEvent : src.getStyleEvents()) {
				final OffsetType end = styleEvent.getEnd();
				final OffsetType start = styleEvent.getStart();
				node = navElement.getStyleRange((int) start.getValue(),
						(int) end.getValue(), true);
				final StyleDeserializer styleReader = new StyleDeserializer(
						context);
				final PropertyValueApi styleNameValue = styleEvent.getProperties()
						.getProperty(context.lookupProperty(KfxProperty.Style));
				ViewSource source = null;
				if (styleNameValue != null) {
					source = styleReader
							.deserializeStyle(context.getYjBook().getSymbolTable()
									.getProfile(styleNameValue.getSymbol()));
					if (source != null) {
						// The view source goes through the metadata registry's style cache before
						// it is set, so the range holds the cached instance.
						node.setSource(context.getMetadataRegistry().getCachedStyle(source));
					}
				}

				// add only move properties to temporary anchor
				boolean isMove = false;
				final PropertyListApi originalPropertyList = styleEvent.getProperties();
				final PropertyListApi nodePropertyList = context.getYjBook()
						.getBackup().createPropertyList(context.getYjBook());

				final PropertyListApi anchorPropertyList = context.getYjBook()
						.getBackup().createPropertyList(context.getYjBook());

				try{
				for (final KafRegistry propertyName : originalPropertyList.getPropertyNames()) {
					if (propertyName.getType() == null)
						continue;
					// Example: when the context's categories contain a property's type, that
					// property goes to the anchor list and sets isMove; a property of any other
					// type goes to the node list.
					if (context.getCategories().contains(
							propertyName.getType())) {
						isMove = true;
						anchorPropertyList.addProperty(propertyName,
								originalPropertyList.getProperty(propertyName));
					} else {
						nodePropertyList.addProperty(propertyName,
								originalPropertyList.getProperty(propertyName));
					}
				}
		    } catch (final KafException e) {
					throw new CheckedLoggingException(
							MessageCode.KCFUNIFIEDSDKSERDES_DESERIALIZER_PROPERTYADD_FAILURE, e);
				}
				if (isMove) {
					// If a named style is already set on the range, a derived named style built
					// from it becomes the base; otherwise a new style with a generated id is
					// created, so category properties always have a style to land in.
					ViewSource baseStyle = node.getSource();
					if (baseStyle != null) {
						baseStyle = YjStyleUtils.createNamedStyle(baseStyle,
							context.getSdk(), ContentKind.PARA, "move-properties-" + "deser");
					} else {
						final String anchorName = IdGenerator.generateId();
						baseStyle = context.getDocumentDataFactory().createStyle(anchorName);
					}
					final PropertyMap map = baseStyle.getProperties();
					final PropertyDeserializer propertyDeserializer 
											= new PropertyDeserializer(context);
					propertyDeserializer.deserializeProperties(anchorPropertyList,
							map);
					node.setSource(context.getMetadataRegistry().getCachedStyle(baseStyle));
				}
				// Non-category properties are decoded into the range's page source map, which is
				// separate from its style source.
				final PropertyMap nodeStyles = node.getPageSource();
				final PropertyDeserializer propertyDeserializer = new PropertyDeserializer(context);
				propertyDeserializer.deserializeProperties(nodePropertyList,
						nodeStyles);

				final PropertyValueApi linkToValue = originalPropertyList.getProperty(context.lookupProperty(KfxProperty.LinkTo));
				if (linkToValue != null) {
					final long symbol = linkToValue.getSymbol();
					final ContentContainer contentContainer = context.getYjBook().getIndex().getContainer(symbol);

					// A link to a symbol with no container in the index fails the whole call with
					// the style-event error.
					if (contentContainer == null)
						throw new CheckedLoggingException(
							MessageCode.KCFUNIFIEDSDKSERDES_DESERIALIZER_STYLEEVENT_FAILURE);
					// The binding is only queued here: the context's pending features list holds
					// it, together with the page and the range, for later handling.
					final ContentBinding action = new ContentBinding(
							contentContainer, src, node);
					context.getPendingFeatures().add(action);
				}
				styleDeserializer.deserializeRuby(styleEvent, node);
			}
		} catch (CheckedLoggingException e) {
			throw e;
		} catch (final Exception ex) {
			throw new CheckedLoggingException(
				MessageCode.KCFUNIFIEDSDKSERDES_DESERIALIZER_STYLEEVENT_FAILURE, ex);
		}
	}

}
