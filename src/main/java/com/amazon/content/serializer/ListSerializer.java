/*
 * Creates an empty container typed List for a list element. Unlike the other element serializers
 * here, it does not cast the container, so any container type is accepted.
 */
package com.amazon.content.serializer;

import com.amazon.B.c.c.serialization.SerializationContext;
import com.amazon.B.d.e.elements.Container2;
import com.amazon.conversion.errors.MessageCode;
import com.amazon.error.CheckedLoggingException;
import com.amazon.kaf.kfx.Page;
import com.amazon.kaf.kfx.StyleEnums;
import com.amazon.logging.Logger2;
import com.amazon.logging.MessageLoaderFactory;

/**
 * Element serializer to handle serialization creation for a list
 *
 */
public class ListSerializer extends ElementSerializer {
	private static final Logger2 logger = MessageLoaderFactory.getInstance();

	public ListSerializer(SerializationContext context, Container2 container) {
		super(context, container);
	}

	public Page buildContainer() throws CheckedLoggingException  {
		Page v_ContainerObj = null;
		try{

			long v_st = System.nanoTime();
			v_ContainerObj = context.getObjectFactory().getContainer();
			// A null container from the object factory is reported with the element's id and type.
			if(v_ContainerObj == null)
			{
				throw new CheckedLoggingException(MessageCode.KCFUNIFIEDSDKSERDES_SERIALIZER_CONTAINER_SDK_FAILURE,
						String.valueOf(container.getId()),container.getContainerType().toString());
			}	
			setType(v_ContainerObj, getType());
			long v_end = System.nanoTime();
			// Only container creation and type writing are timed.
			timer.accumulate(v_end - v_st, getClass(), "totalTime");
		} catch(CheckedLoggingException e) {
			// Coded errors pass through; any other exception is wrapped with the container id and
			// type.
			throw e;
		} catch(Exception e) {
			throw new CheckedLoggingException(MessageCode.KCFUNIFIEDSDKSERDES_SERIALIZER_CONTAINER_FAILURE,e,
					String.valueOf(container.getId()),container.getContainerType().toString());
		}
		return v_ContainerObj;
	}
	
	@Override
	public Page createContainer() throws CheckedLoggingException {
		return buildContainer();
	}

	@Override
	public StyleEnums.ElementType2 getType() {
		return StyleEnums.ElementType2.List;
	}

}
