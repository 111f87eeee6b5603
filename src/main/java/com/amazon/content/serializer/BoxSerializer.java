/*
 * Creates the container for a box or zoom target. It obtains an empty container, writes its type,
 * maps the layout to a page-flow value and, for storyline containers, attaches the serialized
 * storyline as settings. The shared ElementSerializer.serialize flow calls createContainer and
 * then applies styles and properties to the result.
 */
package com.amazon.content.serializer;

import com.amazon.B.document.options.EnumMappings;
import com.amazon.B.c.c.serialization.StorylineSerializer;
import com.amazon.B.c.c.serialization.SerializationContext;
import com.amazon.B.d.e.elements.Container2;
import com.amazon.B.d.e.elements.LayoutContainer;
import com.amazon.B.d.e.elements.StoryLineHolder2;
import com.amazon.conversion.errors.MessageCode;
import com.amazon.document.model.enums.ElementType2;
import com.amazon.document.model.enums.ContentKind;
import com.amazon.document.model.enums.PageLayout;
import com.amazon.error.CheckedLoggingException;
import com.amazon.kaf.kfx.Page;
import com.amazon.kaf.kfx.PropertyValueApi;
import com.amazon.kaf.kfx.StorylineApi;
import com.amazon.kaf.kfx.StyleEnums;
import com.amazon.logging.Logger2;
import com.amazon.logging.MessageLoaderFactory;

/**
 * Serializes a YJ box or zoom target container into an SDK container.
 *
 */
public class BoxSerializer extends ElementSerializer {
	private static final Logger2 logger = MessageLoaderFactory.getInstance();

	public BoxSerializer(SerializationContext context, Container2 container) {
		super(context, container);
	}

	/* (non-Javadoc)
	 * @see ElementSerializer#createContainer()
	 */
	@Override
	public Page createContainer() throws CheckedLoggingException  {
		return buildContainer();
	}
	
	public Page buildContainer() throws CheckedLoggingException{
		Page v_ContainerObj = null;
		try{
			LayoutContainer v_YJcontainer_temp = (LayoutContainer) container;
			long v_st = System.nanoTime();
			v_ContainerObj = context.getObjectFactory().getContainer();
			// A null container from the object factory is reported with the container's id and
			// type.
			if(v_ContainerObj == null)
			{
				throw new CheckedLoggingException(MessageCode.KCFUNIFIEDSDKSERDES_SERIALIZER_CONTAINER_SDK_FAILURE,
						String.valueOf(v_YJcontainer_temp.getId()),v_YJcontainer_temp.getContainerType().toString());
			}	
			setType(v_ContainerObj, getType());
			long v_end = System.nanoTime();
			// Only creating the container and writing its type are timed.
			timer.accumulate(v_end - v_st, getClass(), "totalTime");
			
			final PageLayout v_layoutProp = v_YJcontainer_temp.getLayoutType();
			if( v_layoutProp != null) {
				// The layout is translated through the page-flow table and stored as its integer
				// value on the container item.
				StyleEnums.PageLayout v_pageLayout = EnumMappings.pageFlows.get(v_layoutProp);
				v_ContainerObj.setItem(context.getValueFactory().newInt( (int) v_pageLayout.getValue()));
			}
			// Storyline containers also get their serialized storyline
			if(container.getContainerId() == ContentKind.STORYLINE) {
				final StoryLineHolder2 v_slContainer = (StoryLineHolder2) container;
				final StorylineSerializer serializer = new StorylineSerializer(context);
				StorylineApi v_ContType = serializer.getStoryline(v_slContainer);
				v_ContainerObj.setSettings(v_ContType);
			}
		} catch(CheckedLoggingException e) {
			// Errors already coded are rethrown unchanged; any other exception, including a failed
			// cast, is wrapped with the container id and type.
			throw e;
		} catch(Exception e) {
			throw new CheckedLoggingException(MessageCode.KCFUNIFIEDSDKSERDES_SERIALIZER_CONTAINER_FAILURE,e,
					String.valueOf(container.getId()),container.getContainerType().toString());
		}
		return v_ContainerObj;
	}

	/* (non-Javadoc)
	 * @see ElementSerializer#getType()
	 */
	@Override
	public StyleEnums.ElementType2 getType() {
		// ZOOM_TARGET maps to ZoomTarget; every other type, such as BOX, becomes a plain
		// Container.
		if(container.getContainerType() == ElementType2.ZOOM_TARGET)
			return StyleEnums.ElementType2.ZoomTarget;
		else
			return StyleEnums.ElementType2.Container;
	}
	

}
