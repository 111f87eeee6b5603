/*
 * Creates the container for a horizontal rule marker and gives it the HorizontalRule type. Its
 * styles and properties are applied afterwards by the shared serialize flow.
 */
package com.amazon.content.serializer;

import com.amazon.B.c.c.serialization.SerializationContext;
import com.amazon.B.d.e.elements.Container2;
import com.amazon.B.d.e.elements.MarkerContainer;
import com.amazon.conversion.errors.MessageCode;
import com.amazon.error.CheckedLoggingException;
import com.amazon.kaf.kfx.Page;
import com.amazon.kaf.kfx.StyleEnums;
import com.amazon.logging.Logger2;
import com.amazon.logging.MessageLoaderFactory;

/**
 * Element serializer to handle serialization creation for a horizontal rule element
 *
 */
public class HorizontalRuleSerializer extends ElementSerializer {
	private static final Logger2 logger = MessageLoaderFactory.getInstance();

	public HorizontalRuleSerializer(SerializationContext context, Container2 container) {
		super(context, container);
	}

	public Page buildContainer() throws CheckedLoggingException  {
		Page v_ContainerObj = null;
		try{
			// The cast requires a MarkerContainer; any other container fails here and is wrapped
			// by the generic catch below.
			MarkerContainer v_YJcontainer_temp = (MarkerContainer) container;
			long v_st = System.nanoTime();

			v_ContainerObj = context.getObjectFactory().getContainer();
			if(v_ContainerObj == null)
			{
				// A null container from the object factory is reported with the marker's id and
				// type.
				throw new CheckedLoggingException(MessageCode.KCFUNIFIEDSDKSERDES_SERIALIZER_CONTAINER_SDK_FAILURE,
						String.valueOf(v_YJcontainer_temp.getId()),v_YJcontainer_temp.getContainerType().toString());
			}	
			setType(v_ContainerObj, getType());
			long v_end = System.nanoTime();
			timer.accumulate(v_end - v_st, getClass(), "totalTime");
		} catch(CheckedLoggingException e) {
			// Coded errors pass through unchanged so they are not wrapped twice.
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
		return StyleEnums.ElementType2.HorizontalRule;
	}

}
