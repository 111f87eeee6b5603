/*
 * Creates an image container for an image element, writes the Image type and attaches the
 * serialized image resource. Style, property and link handling happen afterwards in the shared
 * serialize flow, which also records images with internal links.
 */
package com.amazon.content.serializer;

import com.amazon.B.c.c.serialization.ExternalResourceSerializer;
import com.amazon.B.c.c.serialization.SerializationContext;
import com.amazon.B.d.e.elements.Container2;
import com.amazon.B.d.e.elements.ImageContainer;
import com.amazon.content.resource.Resource;
import com.amazon.conversion.errors.MessageCode;
import com.amazon.error.CheckedLoggingException;
import com.amazon.kaf.kfx.ImageContainerApi;
import com.amazon.kaf.kfx.ResourceApi;
import com.amazon.kaf.kfx.Page;
import com.amazon.kaf.kfx.StyleEnums;
import com.amazon.logging.Logger2;
import com.amazon.logging.MessageLoaderFactory;

/**
 * Element serializer to handle serialization creation for a image element
 *
 */
public class ImageSerializer extends ElementSerializer {
	private static final Logger2 logger = MessageLoaderFactory.getInstance();

	public ImageSerializer(SerializationContext context, Container2 container) {
		super(context, container);
	}

	public Page buildContainer() throws CheckedLoggingException  {
		ImageContainerApi v_ContainerObj = null;
		try{
			// The container must be an ImageContainer; a failed cast is wrapped by the generic
			// catch below.
			ImageContainer v_YJcontainer_temp = (ImageContainer) container;
			long v_st = System.nanoTime();
			v_ContainerObj = context.getObjectFactory().getImageContainer();
			if(v_ContainerObj == null)
			{
				throw new CheckedLoggingException(MessageCode.KCFUNIFIEDSDKSERDES_SERIALIZER_CONTAINER_SDK_FAILURE,
						String.valueOf(v_YJcontainer_temp.getId()),v_YJcontainer_temp.getContainerType().toString());
			}	
			setType(v_ContainerObj, getType());

			// The element's single resource is serialized with a fresh ExternalResourceSerializer
			// and set on the image container.
			final Resource image = v_YJcontainer_temp.getResource();
			ResourceApi sdkResource = new ExternalResourceSerializer(context).serialize(image);
			v_ContainerObj.setResource(sdkResource);
			long v_end = System.nanoTime();
			// The timing covers creation, type and resource serialization.
			timer.accumulate(v_end - v_st, getClass(), "totalTime");
		} catch(CheckedLoggingException e) {
			// Coded errors are rethrown as they are; anything else is wrapped with the container
			// id and type.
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
		return StyleEnums.ElementType2.Image;
	}

}
