/*
 * Selects the element serializer for a container by its element type;
 * ElementSerializer.serializeAll calls it for every container and then runs the returned
 * serializer's serialize. It is a static-only utility whose private constructor prevents
 * instances.
 */
package com.amazon.content.serializer;

import com.amazon.B.c.c.serialization.SerializationContext;
import com.amazon.B.d.e.elements.Container2;
import com.amazon.conversion.errors.MessageCode;
import com.amazon.error.CheckedLoggingException;
import com.amazon.logging.Logger2;
import com.amazon.logging.MessageLoaderFactory;

public final class SerializerFactory {
	// Logger
	private static final Logger2 logger = MessageLoaderFactory.getInstance();
	private SerializerFactory() {}

	public static ElementSerializer createSerializer(SerializationContext v_SerObj, Container2 v_YJcontainer) throws CheckedLoggingException {

		ElementSerializer v_serializer = null;
		try{
			// Each case creates a new serializer for the given context and container, so no
			// serializer is shared between containers.
			switch (v_YJcontainer.getContainerType()) {
	
			case BOX:
				v_serializer = new BoxSerializer(v_SerObj, v_YJcontainer);
				break;
			case IMAGE:
				v_serializer = new ImageSerializer(v_SerObj, v_YJcontainer);
				break;
			case TABLE:
				v_serializer = new TableSerializer(v_SerObj, v_YJcontainer);
				break;
			case TABLE_BODY:
				v_serializer = new BodySerializer(v_SerObj, v_YJcontainer);
				break;
			case TABLE_HEADER:
				v_serializer = new TableHeaderSerializer(v_SerObj, v_YJcontainer);
				break;
			case TABLE_FOOTER:
				v_serializer = new TableFooterSerializer(v_SerObj, v_YJcontainer);
				break;
			case TABLE_ROW:
				v_serializer = new TableRowSerializer(v_SerObj, v_YJcontainer);
				break;
			case TEXT:
				v_serializer = new TextSerializer(v_SerObj, v_YJcontainer);
				break;
			case LIST:
				v_serializer = new ListSerializer(v_SerObj, v_YJcontainer);
				break;
			case LIST_ITEM:
				v_serializer = new ListItemSerializer(v_SerObj, v_YJcontainer);
				break;
			case HR:
				v_serializer = new HorizontalRuleSerializer(v_SerObj, v_YJcontainer);
				break;
			case VIDEO:
				v_serializer = new VideoSerializer(v_SerObj, v_YJcontainer);
				break;
			case AUDIO:
				v_serializer = new AudioSerializer(v_SerObj, v_YJcontainer);
				break;
			// Zoom targets reuse BoxSerializer, whose getType returns ZoomTarget for them instead
			// of Container.
			case ZOOM_TARGET:
				v_serializer = new BoxSerializer(v_SerObj, v_YJcontainer);
				break;
			case KVG:
				// The KVG serializer comes from its own package and is named in full.
				v_serializer = new com.amazon.B.c.c.kvg.ContainerSerializer(v_SerObj,v_YJcontainer);
				break;
			// Any type without a case is rejected with a coded error naming the type, so a normal
			// return is never null.
			default:
				throw new CheckedLoggingException(MessageCode.KCFUNIFIEDSDKSERDES_SERIALIZER_CONTAINER_FAILURE,
						"No support for YJ Container of type: ", v_YJcontainer.getContainerType().toString());
			}
		} catch (CheckedLoggingException e){
			throw e;
		} catch (Exception e) {
			// Other exceptions, such as ones thrown by a serializer constructor, are wrapped with
			// the container type.
			throw new CheckedLoggingException(MessageCode.KCFUNIFIEDSDKSERDES_SERIALIZER_CONTAINER_FAILURE,e, v_YJcontainer.getContainerType().toString());
		}
		return v_serializer;
	}
}
