/*
 * Builds an image container for an IMAGE node. The node's theme provides the external resource,
 * which ExternalResourceDeserializer converts and attaches to the container. A node carrying a
 * LinkTo item is also added to the context's reading-order list. Other exceptions are wrapped as a
 * container failure.
 */
package com.amazon.B.document.deserializer;

import com.amazon.error.CheckedLoggingException;
import com.amazon.kaf.kfx.ResourceApi;
import com.amazon.kaf.kfx.KfxProperty;
import com.amazon.kaf.kfx.Page;
import com.amazon.kaf.kfx.PropertyValueApi;
import com.amazon.kaf.kfx.ImageContainerApi;
import com.amazon.kaf.kfx.StyleEnums;
import com.amazon.conversion.errors.MessageCode;
import com.amazon.B.d.e.elements.Container2;
import com.amazon.B.d.e.elements.ImageContainer;
import com.amazon.sdk.serdes.reader.deserializers.ExternalResourceDeserializer;
import com.amazon.sdk.deserializer.DeserializationContext;

/**
 * The image container deserializer.
 */
public class ImageDeserializer extends ContainerDeserializer {

    public ImageDeserializer(DeserializationContext context, Page node) throws CheckedLoggingException {
        super(context, node);
    }

    @Override
    public Container2 createContainer() throws CheckedLoggingException {
        try {
            // A null node, or any layout other than IMAGE, returns null.
            if (node == null || node.getLayout() != StyleEnums.RenderType.IMAGE) {
                return null;
            }
            ImageContainerApi resource = node.getTheme();
            ImageContainer imageContainer = (factory.createFeatureSet());
            ResourceApi externalResourceObject = resource.getResource();
            // A missing resource stops deserialization with an error that names the resource's id.
            if (externalResourceObject == null) {
                throw new CheckedLoggingException(MessageCode.KCFUNIFIEDSDKSERDES_DESERIALIZER_EXTERNALRESOURCE_SDK_FAILURE,
                        String.valueOf(resource.getId()));
            }
            ExternalResourceDeserializer deserializer = new ExternalResourceDeserializer(bookContext);
            imageContainer.setResource(deserializer.deserializeResource(externalResourceObject));

            // nodes that carry a link are collected in the context
            PropertyValueApi item = node.getItem(bookContext.getYjBook().getBackup().propertyOf(KfxProperty.LinkTo));
            if (item != null) {
                bookContext.getReadingOrders().add(node);
            }

            return imageContainer;
        } catch (CheckedLoggingException e) {
            // A CheckedLoggingException passes through unchanged; any other exception is wrapped
            // with the node type's name.
            throw e;
        } catch (Exception e) {
            throw new CheckedLoggingException(MessageCode.KCFUNIFIEDSDKSERDES_DESERIALIZER_CONTAINER_FAILURE, e, node.getType()
                    .name());
        }

    }

}
