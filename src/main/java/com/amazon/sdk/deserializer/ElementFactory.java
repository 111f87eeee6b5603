/*
 * Maps a page's render type to the container deserializer that handles it, so the section and
 * storyline readers can turn any page into a container without knowing its kind. Each supported
 * render type gets a new deserializer built from the shared context and the page. Any other type,
 * or any unchecked failure while choosing or building one, surfaces as a container-failure
 * CheckedLoggingException that carries the render type.
 */
package com.amazon.sdk.deserializer;

import com.amazon.error.CheckedLoggingException;
import com.amazon.kaf.kfx.Page;
import com.amazon.kaf.kfx.StyleEnums;
import com.amazon.conversion.errors.MessageCode;
import com.amazon.B.document.deserializer.BodyDeserializer;
import com.amazon.B.document.deserializer.CaptionDeserializer;
import com.amazon.B.document.deserializer.ContainerDeserializer;
import com.amazon.B.document.deserializer.ContentDeserializer;
import com.amazon.B.document.deserializer.FillTypeDeserializer;
import com.amazon.B.document.deserializer.FooterDeserializer;
import com.amazon.B.document.deserializer.FormatDeserializer;
import com.amazon.B.document.deserializer.HeaderDeserializer;
import com.amazon.sdk.serdes.kfx.elements.HorizontalRuleDeserializer;
import com.amazon.B.document.deserializer.ImageDeserializer;
import com.amazon.B.document.deserializer.ListDeserializer;
import com.amazon.B.document.deserializer.PluginDeserializer;
import com.amazon.B.document.deserializer.TableDeserializer;
import com.amazon.B.document.deserializer.TableRowDeserializer;
import com.amazon.B.document.deserializer.TextDeserializer;
import com.amazon.kvg.deserializer.path.ShapeListDeserializer;

/**
 * Has no state, and its only method is static, so callers never need an instance.
 */
public class ElementFactory {
	/** Class constructor */
	protected ElementFactory() {
	}

	/**
	 * This method creates and returns container deserializer based on the
	 * render type defined in Page element
	 */
	public static ContainerDeserializer createElement(final Page element,
			final DeserializationContext request)
					throws CheckedLoggingException {
		try {
			// A null render type makes the switch throw a NullPointerException, which the generic
			// catch below turns into a container failure reporting the text null.
			final StyleEnums.RenderType type = element.getRenderType();

			switch (type) {
			case TEXT:
				return new TextDeserializer(request, element);

			case IMAGE:
				return new ImageDeserializer(request, element);

			case LIST:
				return new ContentDeserializer(request, element);

			case LIST_ITEM:
				return new ListDeserializer(request, element);

			case CONTAINER:
				return new FormatDeserializer(request, element);

			case TABLE:
				return new TableDeserializer(request, element);

			case ZOOM_TARGET:
				return new FillTypeDeserializer(request, element);

			case BODY:
				return new BodyDeserializer(request, element);

			case HORIZONTAL_RULE:
				return new HorizontalRuleDeserializer(request, element);

			case TABLE_ROW:
				return new TableRowDeserializer(request, element);

			case HEADER:
				return new HeaderDeserializer(request, element);

			case CAPTION:
				return new CaptionDeserializer(request, element);

			case FOOTER:
				return new FooterDeserializer(request, element);

			case PLUGIN:
				return new PluginDeserializer(request, element);

			case KVG:
				return new ShapeListDeserializer(request, element);

			// Reached for render types with no case here; the message carries the type's value
			// string rather than its enum name.
			default:
				throw new CheckedLoggingException(MessageCode.KCFUNIFIEDSDKSERDES_DESERIALIZER_CONTAINER_FAILURE,
						element.getRenderType().getValueStr());
			}
		} catch (CheckedLoggingException e) {
			throw e;
		} catch (final Exception ex) {
			final StyleEnums.RenderType renderType = element.getRenderType();
			throw new CheckedLoggingException(
					MessageCode.KCFUNIFIEDSDKSERDES_DESERIALIZER_CONTAINER_FAILURE, ex,
					renderType == null ? "null" : renderType.name());
		}

	}

}
